/*
 * Names a floor and lists its rooms, each with a name and uuid.
 */
package com.dorvelio.xqwk.bean

data class IdentificationGetFoorsBean(
    val floorname: String,
    var rooms: List<Rooms>
) {
    data class Rooms(
        var name: String,
        var uuid: String
    )
}
