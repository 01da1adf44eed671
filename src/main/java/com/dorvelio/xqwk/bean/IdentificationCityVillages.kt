/*
 * Pairs a code and nullable msg with a list of villages, all reassignable.
 */
package com.dorvelio.xqwk.bean

data class IdentificationCityVillages(
  var code: Int,
  var msg: String?,
  var data: Data
){
  data class Data(
    var villages: List<IdentificationGetVillagesBean>
  )
}
