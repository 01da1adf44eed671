/*
 * Result code and message plus a data object holding a mutable identification record list.
 */
package com.dorvelio.xqwk.bean

data class IdentificationRecordResulBean(
    val code: Int,
    val `data`: DataBean,
    val msg: String
) {
    data class DataBean(
        val identificationrecord: MutableList<IdentificationrecordBean>
    )
}
