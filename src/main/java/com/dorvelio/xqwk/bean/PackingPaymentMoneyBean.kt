/*
 * Holds a response whose payload wraps one fee record; its six string fields match a
 * certified-list entry's.
 */
package com.dorvelio.xqwk.bean

class PackingPaymentMoneyBean(val code: Int, val data: DataBean, val msg: String) {


    data class DataBean(val parkingfee: ParkingfeeBean) {

        data class ParkingfeeBean(val orderid: String, val carno: String, val cost: String, val duration: String, val intime: String, val parkingname: String)
    }
}
