/*
 * Binds certified parking-payment entries, showing the car number, the cost in 元, the entry time
 * ("入场时间：") and the parking lot name ("车场名称："). The row's pay button is registered as a child
 * click.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.PackingPaymentBean

class PackingPaymentAdapter(
    private val context: Context,
    datas: MutableList<PackingPaymentBean.DataBean.CertifiedlistBean>
) : BaseQuickAdapter<PackingPaymentBean.DataBean.CertifiedlistBean, BaseViewHolder>(R.layout.recycle_identifi_parking_payment, datas) {

    override fun convert(helper: BaseViewHolder?, item: PackingPaymentBean.DataBean.CertifiedlistBean?) {
        // Each label prefix is joined with the possibly-null field through string concatenation,
        // so every row always receives some text.
        helper?.setText(R.id.item_tv_park_payment_carno,item?.carno)
            ?.setText(R.id.item_tv_park_payment_number,item?.cost+ "元")
            ?.setText(R.id.item_tv_park_payment_parking_time,"入场时间："+item?.intime)
            ?.setText(R.id.item_tv_park_payment_parking_name,"车场名称："+item?.parkingname)
            ?.addOnClickListener(R.id.item_btn_park_payment_parking_money)
    }
}
