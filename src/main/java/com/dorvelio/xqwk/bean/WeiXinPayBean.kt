/*
 * Gson-mapped payment response with a status code, message, order id and nested payment fields.
 * The JSON key "package" is read into pck because package is a Kotlin keyword.
 */
package com.dorvelio.xqwk.bean

import com.google.gson.annotations.SerializedName

/**
 * 微信支付数据
 */
data class WeiXinPayBean(
    val code: Int,
    val msg: String,
    val orderid: String,
    val payjsondata: PayjsondataBean
) {
    data class PayjsondataBean(
        val appid: String,
        val noncestr: String,
        @SerializedName("package")
        val pck: String,
        val partnerid: String,
        val prepayid: String,
        val sign: String,
        val timestamp: String
    )
}
