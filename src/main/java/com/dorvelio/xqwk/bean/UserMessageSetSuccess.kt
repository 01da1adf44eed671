/*
 * Result code plus a nullable message; both fields can be reassigned.
 */
package com.dorvelio.xqwk.bean

data class UserMessageSetSuccess(
    var code: Int,
    var msg: String?
)
