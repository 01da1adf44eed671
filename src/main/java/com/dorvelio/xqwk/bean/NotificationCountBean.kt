/*
 * Pairs a count with a response code and message, all three declared non-null.
 */
package com.dorvelio.xqwk.bean

data class NotificationCountBean(
    val code: Int,
    val count: Int,
    val msg: String
)
