/*
 * Holds one village's ids, contact details and location as read-only strings and ints.
 */
package com.dorvelio.xqwk.bean

 /**
  * Not a data class, so equality is by reference and no copy or toString is generated.
  */
 class IdentificationGetVillagesBean(
  val id: Int,
  val adminid: Int,
  val pmcid: String,
  val name: String,
  val personname: String,
  val mobile: String,
  val email: String,
  val telephone: String,
  val province: String,
  val city: String,
  val address: String,
  val notes: String
)
