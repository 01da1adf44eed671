/*
 * Holds a response code, message and parking names with coordinates kept as strings; the outer
 * class is not a data class.
 */
package com.dorvelio.xqwk.bean

class NearbyParkingSearchBean(
    val code: Int,
    val msg: String,
    val parkingnamelist: List<ParkingnamelistBean>
) {
    data class ParkingnamelistBean(
        val parkingname: String,
        val lat: String,
        val lng: String
    )
}
