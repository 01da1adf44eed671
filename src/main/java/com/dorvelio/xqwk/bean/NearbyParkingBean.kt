/*
 * Holds a response code, message and parking entries whose remaining count and distance are kept
 * as strings.
 */
package com.dorvelio.xqwk.bean

data class NearbyParkingBean(
    val code: Int,
    val msg: String,
    val parkinglist: List<ParkinglistBean>
) {
    data class ParkinglistBean(
        val parkingname: String,
        val remaincarnum: String,
        val distance: String
    )
}
