/*
 * Flat result of code, message and permit id, with no nested payload.
 */
package com.dorvelio.xqwk.bean

data class PermitRelaseSuccessBean(val code: Int, val msg: String, val permitid: String)
