/*
 * Data class holding a code, message, machine_online value and offline device UUIDs; the list
 * stays mutable despite val.
 */
package com.dorvelio.xqwk.bean

data class OpenDoorSuccessBean(
    val code:Int,
    val msg:String,
    val machine_online:Int,
    val outline_device_uuid:MutableList<String>, //离线设备
)
