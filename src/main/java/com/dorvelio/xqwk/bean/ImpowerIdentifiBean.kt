/*
 * Result code and message with a mutable list of room uuid and name pairs.
 */
package com.dorvelio.xqwk.bean

//代客认证
data class ImpowerIdentifiBean(
    val code: Int,
    val msg: String,
    val myroomlist: MutableList<MyroomlistBean>
) {
    data class MyroomlistBean(
        val roomuuid: String,
        val roomname: String
    )
}
