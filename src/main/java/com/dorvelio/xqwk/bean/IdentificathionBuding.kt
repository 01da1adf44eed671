/*
 * Pairs a code and msg with data listing IdentifaicationBuildingsBean entries.
 */
package com.dorvelio.xqwk.bean

data class IdentificathionBuding(
    val code: Int,
    val `data`: DataBean,
    val msg: String
){
    data class DataBean(
        val buildings: List<IdentifaicationBuildingsBean>
    )
}
