/*
 * Holds a response code, message and one content entry with type, title, body text and creation
 * time.
 */
package com.dorvelio.xqwk.bean

class NotifitcationContentBean(
    val code: Int,
    val content: ContentBean,
    val msg: String
) {
    data class ContentBean(
        val messagetype: String,
        val title: String,
        val content: String,
        val createtime: String
    )
}
