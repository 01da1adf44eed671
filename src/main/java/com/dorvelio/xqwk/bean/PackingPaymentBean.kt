/*
 * Holds a response made of a code, a message and a payload with a status and two car lists.
 */
package com.dorvelio.xqwk.bean

/**
 * Not a data class, so equality compares references, unlike the nested types.
 */
class PackingPaymentBean(val code: Int, val data: DataBean, val msg: String) {


    data class DataBean(val certifiedlist: List<CertifiedlistBean>, val status: String, val templist: List<TemporaryCarBean>) {

        data class CertifiedlistBean(val orderid: String, val carno: String, val cost: String, val duration: String, val intime: String, val parkingname: String)
        data class TemporaryCarBean(val id: String, val carno: String)
    }
}
