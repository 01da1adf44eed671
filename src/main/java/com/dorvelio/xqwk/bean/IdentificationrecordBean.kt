/*
 * Immutable identification record; ids are integers, while status and both times stay as strings.
 */
package com.dorvelio.xqwk.bean

data class IdentificationrecordBean(
    val id: Int,
    val userid: Int,
    val uuid: String,
    val roomName: String,
    val mobile: String,
    val type: String,
    val status: String,
    val message: String,
    val createtime: String,
    val endtime: String
)
