/*
 * Data classes model a response envelope with a code, a message and a list of entries. Each entry
 * carries a name and an id plus floor records, and each floor record lists its devices by two
 * identifier strings.
 */
package com.dorvelio.xqwk.bean

data class MyElevatorListBean(
        var code: Int,
        var data: Data,
        var msg: String
        ) {
    data class Data(
            var my_elevator_list: List<MyElevatorList>
                   ) {
        data class MyElevatorList(
                val vname: String,
                val vid: Int,
                val open_elevator_info_list: List<open_elevator_info_list_bean>
                                 ) {

            data class open_elevator_info_list_bean(
                    val device_info: List<device_info_list>,
                    val unit_name: String,
                    val floor_id: Int,
                    val floor_name: String
                                                   ) {
                /**
                 * Holds one device's two identifier strings; as a data class, it compares equal
                 * only when both fields match.
                 */
                data class device_info_list(
                        val device_uid: String, val device_uuid: String
                                           )
            }
        }
    }
}
