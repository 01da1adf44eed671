/*
 * Pairs a code and msg with data listing IdentificationGetFoorsBean floors.
 */
package com.dorvelio.xqwk.bean

data class IdentificationGetFoors(
    val code: Int,
    val `data`: DataBean,
    val msg: String
){
    data class DataBean(
        val floors: List<IdentificationGetFoorsBean>
    )
}
