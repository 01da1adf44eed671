/*
 * Holds a response with a numeric code, a message and a list of housing listings; as data classes,
 * both levels get value-based equals, hashCode, copy and toString.
 */
package com.dorvelio.xqwk.bean

data class RentingMessageBean(
    val code: Int,
    val houseinfolist: List<HouseinfolistBean>,
    val msg: String
) {
    /**
     * Status is the only var here, so it can be changed in place on an existing listing without
     * copying.
     */
    data class HouseinfolistBean(
        val id: Int,
        val title: String,
        val roomUuid: String,
        val roomName: String,
        val district: String,
        val address: String,
        val housetype: Int,
        val dealtype: Int,
        val cost: Double,
        val acreage: Double,
        val orientation: String,
        val floor: String,
        val room: String,
        val hall: String,
        val toilet: String,
        val description: String,
        val contacts: String,
        val mobile: String,
        var status: Int,
        val imagesurl: List<String>,
        val createtime: String
    )
}
