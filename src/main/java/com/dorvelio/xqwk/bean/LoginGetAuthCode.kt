/*
 * Holds a status code and a message that may be null.
 */
package com.dorvelio.xqwk.bean

data class LoginGetAuthCode (
    var code: Int,
    var msg: String?
)
