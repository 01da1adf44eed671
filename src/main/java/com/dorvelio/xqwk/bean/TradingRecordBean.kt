/*
 * Holds a response code and message plus a list of bill records, each with a trade id, type and
 * payment details.
 */
package com.dorvelio.xqwk.bean

data class TradingRecordBean(
    val billlist: List<BilllistBean>,
    val code: Int,
    val msg: String
) {
    data class BilllistBean(
        val tradeId: String,
        val tradeType: Int,
        val duration: String,
        val payTime: String,
        val paidin: String
    )
}
