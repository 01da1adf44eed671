/*
 * Ordinary class, not a data class, so equals compares identity; implementing Serializable lets
 * instances pass through Java serialization.
 */
package com.dorvelio.xqwk.bean

import java.io.Serializable

class VisitorPassDialogBean2(
    var passportId:String,
    var roomName:String,
    var guestName:String,
    var guestNumber:String,
    var carno:String,
    var passwd:String,
    var endTime:String,
    var createTime:String,
    var zftype:Int,
):Serializable
