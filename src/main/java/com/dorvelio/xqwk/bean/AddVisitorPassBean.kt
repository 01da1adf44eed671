/*
 * Response carrying a result code, message, pass id and password.
 */
package com.dorvelio.xqwk.bean

data class AddVisitorPassBean(val code: Int,
                              val msg: String,
                              val passportid: String,
                              val passwd: String)
