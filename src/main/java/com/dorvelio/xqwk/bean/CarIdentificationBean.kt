/*
 * Serializable response listing cars, each with an id, number and status.
 */
package com.dorvelio.xqwk.bean

import java.io.Serializable

data class CarIdentificationBean(val code: Int,
                                 val data: DataBean,
                                 val datacode: Int,
                                 val msg: String): Serializable {
    /**
     * Nested beans are also Serializable so the whole response can be serialized.
     */
    data class DataBean(val carlist: List<CarlistBean>): Serializable {
        data class CarlistBean(val carid: Int,
                               val carno: String,
                               val status: Int): Serializable
    }
}
