package com.dorvelio.xqwk.bean

/**
 * 支付宝支付
 */
data class ZiFuBaoPayBean(
    val alipay: String,
    val code: Int,
    val msg: String
)
