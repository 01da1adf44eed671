/*
 * Holds one building's name and number with the units it contains.
 */
package com.dorvelio.xqwk.bean

data class IdentifaicationBuildingsBean(
    val name: String,
    val building: Int,
    val units: List<UnitsBean>
){
    data class UnitsBean(
        val id: Int,
        val name: String
    )
}
