/*
 * Binds payment records to rows. tradeType 1, 2 or 3 maps to a payment-type label and icon, and
 * the paid amount is shown with a leading minus sign.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xq.base.BaseApplication
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.TradingRecordBean

class TradingRecordAdapter (private val context: Context, datas: List<TradingRecordBean.BilllistBean>) :
BaseQuickAdapter<TradingRecordBean.BilllistBean, BaseViewHolder>(R.layout.recycle_trading_record,datas){
    override fun convert(helper: BaseViewHolder?, item: TradingRecordBean.BilllistBean?) {
        // A null item writes nothing, so the row keeps whatever its view last showed.
        if(item!=null) {
            val resources = BaseApplication.context.resources
            //缴费类型  1.停车缴费 2.月租充值 3.物业缴费
            var tradingIcon = 0
            // Any tradeType outside 1 to 3 keeps this default label together with icon id 0.
            var tradingType : String = "停车缴费"
            when (item.tradeType) {
                1 -> {
                    tradingType = "停车缴费"
                    tradingIcon = R.mipmap.ic_rcy_trading_car
                }
                2 -> {
                    tradingType = "月租充值"
                    tradingIcon = R.mipmap.ic_rcy_trading_month_car
                }
                3 -> {
                    tradingType = "物业缴费"
                    tradingIcon = R.mipmap.ic_rcy_trading_livice
                }
            }


            // The amount is prefixed with "-", so a paidin of 30 shows as "-30".
            helper?.setText(R.id.tv_pay_type, tradingType)
                ?.setText(R.id.tv_pay_time, item.payTime)?.setText(R.id.tv_trading_pay_cost, "-" + item.paidin)?.setImageResource(R.id.img_trading_ic,tradingIcon)

        }
    }
}
