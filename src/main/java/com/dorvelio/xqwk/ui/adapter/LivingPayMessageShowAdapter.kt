/*
 * Binds a flat list of bill detail entries, each showing its item name after a bullet and its cost
 * after "￥". Entries with status 0 also get a second line reading "待缴金额" (amount due), with
 * reduced proportion and the R.color.coolor_red_rde colour applied through the span builder.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.util.SpannableStringUtils

/**
 * 生活缴费信息展示Adapter
 */
class LivingPayMessageShowAdapter(
    private val context: Context,
    datas: List<LivingPayBean.BillhouseBean.MonthListBean.DetailBean>): BaseQuickAdapter<LivingPayBean.BillhouseBean.MonthListBean.DetailBean, BaseViewHolder>(R.layout.recycle_living_pay_message_show,datas){
    override fun convert(helper: BaseViewHolder?, item: LivingPayBean.BillhouseBean.MonthListBean.DetailBean?) {

        var nomey: SpannableStringBuilder

        // A null item, or any status other than 0, falls to the plain single-line amount.
        if(item?.status == 0){
            // The trailing newline puts the "待缴金额" caption on its own line beneath the amount.
            nomey = SpannableStringUtils.getBuilder("￥"+item.cost + "\n").append("待缴金额").setProportion(0.8f)
                .setForegroundColor(context.resources.getColor(R.color.coolor_red_rde))
                .create()
        }else{
            nomey = SpannableStringUtils.getBuilder("" + '￥' +item?.cost).create()
        }

        helper?.setText(R.id.item_living_name,"•"+item?.itemName)
                            ?.setText(R.id.item_living_nomey,nomey)
    }
}
