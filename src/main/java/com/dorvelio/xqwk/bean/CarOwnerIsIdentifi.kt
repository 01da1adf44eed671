/*
 * Response holding a string code, numeric datacode and message.
 */
package com.dorvelio.xqwk.bean

class CarOwnerIsIdentifi(val code: String,
                         val datacode: Int,
                         val msg: String)
