/*
 * Holds one trading record's detail: a status code and message, plus a nested PayDetailBean
 * carrying the payment fields.
 */
package com.dorvelio.xqwk.bean

data class TradingRecordDetailBean(
    val PayDetail: PayDetailBean,
    val code: Int,
    val msg: String
) {
    /**
     * Amounts, durations and times are all held as strings, so any arithmetic or comparison needs
     * parsing first.
     */
    data class PayDetailBean(
        val tradeId: String,// 交易流水号
        val tradeType: String,// 缴费方式
        val parkingName: String,// 停车场名称
        val duration: String,// 停车时间
        val months: String,
        val indate: String,// 月卡有效期
        val payTime: String,// 订单支付时间
        val dues: String,
        val carno: String,// 车牌号码
        val discounts: String,// 优惠金额
        val paidin: String
    )
}
