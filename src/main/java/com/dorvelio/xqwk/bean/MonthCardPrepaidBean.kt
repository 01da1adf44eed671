/*
 * Models a response listing cars, each with a status and per-park entries giving a date, month
 * options and fee text.
 */
package com.dorvelio.xqwk.bean

/**
 * Unlike its nested types, this is a plain class, so equality compares references rather than
 * contents.
 */
class MonthCardPrepaidBean(
    val code: Int,
    val `data`: DataBean,
    val msg: String
) {
    data class DataBean(
        val carlist: List<CarlistBean>
    ) {
        data class CarlistBean(
            val carno: String,
            val status: Int,
            val monthlyinfo: List<MonthlyinfoBean>
        ) {
            data class MonthlyinfoBean(
                val carno: String,
                val parkid: Int,
                val parkingname: String,
                val indate: String,
                val months: List<Int>,
                val fees: String
            )
        }
    }
}
