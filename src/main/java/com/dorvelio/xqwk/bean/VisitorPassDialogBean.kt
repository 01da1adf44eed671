/*
 * Serializable pass record like a pass list entry, with guestNumber as String and no status.
 */
package com.dorvelio.xqwk.bean

import java.io.Serializable

class VisitorPassDialogBean(
    var passportId: String,
    var roomName: String,
    var guestName: String,
    var guestNumber: String,
    var carno: String,
    var passwd: String,
    var endTime: String,
    var createTime: String
) : Serializable
