/*
 * Wraps one row of the authorised-access list. The chosen constructor sets either the verified or
 * the unverified bean, never both, and records the row type and a position. getItemType returns
 * that type, so BaseMultiItemQuickAdapter picks the matching layout.
 */
package com.dorvelio.xqwk.ui.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.bean.ImpowerItemMessageBean

/**
 * 授权访问页面< RecyclerView>的数据类
 * */
class ImpowerItemMessage : MultiItemEntity {

    var type: Int
    private set
    var certified: ImpowerItemMessageBean.CertifiedBean? = null
    private set
    var unImpower: ImpowerItemMessageBean.AuthstrBean? = null
    private set

    override fun getItemType(): Int {
        return type
    }

    var position:Int
    private set


    //服务器回传的user相关信息已认证
    constructor(type: Int, Impower: ImpowerItemMessageBean.CertifiedBean,pos:Int) {
        this.type = type
        this.certified = Impower
        position=pos
    }

    //服务器回传的user相关信息未认证
    constructor(type: Int, unImpower: ImpowerItemMessageBean.AuthstrBean,pos:Int){
        this.type = type
        this.unImpower = unImpower
        position=pos

    }


}
