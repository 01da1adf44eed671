/*
 * A result code and message with a list of village id-name pairs.
 */
package com.dorvelio.xqwk.bean

class VillageBean(
    val code: Int,
    val msg: String,
    val villageName: List<VillageNameBean>
) {
    data class VillageNameBean(
        val villageID: Int,
        val villageName: String
    )
}
