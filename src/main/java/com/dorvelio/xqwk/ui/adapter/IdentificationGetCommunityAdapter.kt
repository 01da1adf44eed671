/*
 * Lists the communities found near a location, binding each Community's name into the tv_community
 * view of a recycler_identifitication_get_comunity row.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.greendao.Community

/***
 * 根据地理位置获取小区列表适配器
 * */
class IdentificationGetCommunityAdapter : BaseQuickAdapter<Community, BaseViewHolder> {
    constructor(context: Context, datas: MutableList<Community>)
            : super(R.layout.recycler_identifitication_get_comunity, datas) {
        this.context = context
    }

    private var context:Context? = null


    override fun convert(helper: BaseViewHolder?, item: Community?) {
        // A null item or holder leaves the row unbound, so its previous text stays.
        if (item != null && helper != null){
            helper.apply {
                setText(R.id.tv_community, item?.name)
            }

        }

    }


}
