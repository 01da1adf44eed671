/*
 * Models a response made of a status code, a message and per-room bills, where each room holds
 * monthly bills that are split into itemized cost and fine entries.
 */
package com.dorvelio.xqwk.bean

import java.io.Serializable

data class LivingPayBean(
    val billhouse: List<BillhouseBean>,
    val code: Int,
    val msg: String
):Serializable {
    data class BillhouseBean(
        val roomName: String,
        val monthList: List<MonthListBean>
    ):Serializable {
        /**
         * payable arrives as text but alreadyPay as a Double, so comparing them needs parsing
         * first.
         */
        data class MonthListBean(
            val id: Int,
            val monthly: String,
            val payable: String,
            val alreadyPay: Double,
            val status: Int,
            val detail: List<DetailBean>
        ):Serializable {
            data class DetailBean(
                val itemName: String,
                val cost: Double,
                val fine: Double,
                val status: Int
            ):Serializable
        }
    }
}
