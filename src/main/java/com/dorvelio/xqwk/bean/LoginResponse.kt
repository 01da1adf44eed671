/*
 * Holds a code, a nullable message and optional data; within data, only userid is non-null.
 */
package com.dorvelio.xqwk.bean

data class LoginResponse(
    var code: Int,
    var data: Data?,
    var msg: String?
) {
    data class Data(
        var token: String?,
        var userid: String
    )
}
