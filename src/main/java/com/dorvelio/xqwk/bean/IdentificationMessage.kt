/*
 * Mutable holder of user, owner and room fields; equality compares all six.
 */
package com.dorvelio.xqwk.bean

data class IdentificationMessage(

    var userid: String,
    var type: String,
    var username: String,
    var ownername: String,
    var ownermobile: String,
    var roomuuid: String

)
