/*
 * Holds a response code, message text and a list of messages.
 */
package com.dorvelio.xqwk.bean

data class NotificationBean(
    val code: Int,
    val messagelist: List<MessagelistBean>,
    val msg: String
) {
    /**
     * Only status is a var, so a message's status can be changed in place after parsing.
     */
    data class MessagelistBean(
        val messageid: Int,
        val messagetype: String,
        val title: String,
        val contentid: Int,
        val createtime: String,
        var status: String
    )
}
