/*
 * Models a response listing visitor passes; each entry carries room, guest, car, password and time
 * strings plus an integer status.
 */
package com.dorvelio.xqwk.bean

data class VisitorPassBean(
    val code: Int,
    val msg: String,
    val passportList: List<PassportListBean>
) {
    data class PassportListBean(
        val passportId: String,
        val roomName: String,
        val guestName: String,
        val guestNumber: Int,
        val carno: String,
        val passwd: String,
        val endTime: String,
        val createTime: String,
        val status: Int
    )
}
