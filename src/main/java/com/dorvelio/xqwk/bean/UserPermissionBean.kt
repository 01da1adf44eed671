/*
 * Models a permission response whose code and message wrap one init record with inhabitant status,
 * identifiers and the tab list.
 */
package com.dorvelio.xqwk.bean

data class UserPermissionBean(
    val code: Int,
    val initinfo: InitinfoBean,
    val msg: String
) {
    data class InitinfoBean(
        val inhabitant: InhabitantBean,
        val addcertified: String,
        val ibeacon_uuid: String,
        val username: String,
        val owner_icon_code_list: OwnerIconCodeListBean
    ) {
        /**
         * Its three integer fields are var, so they can be changed in place.
         */
        data class InhabitantBean(
            var status: Int,
            var codetype: Int,
            var typecode: Int
        )

        /**
         * The tabs the home screen shows: one entry per extra tab, by its app_icon_code.
         */
        data class OwnerIconCodeListBean(
            val icon_taskbar: List<IconTaskbarBean>
        ) {
            /**
             * One tab entry, holding only its integer code.
             */
            data class IconTaskbarBean(
                val app_icon_code: Int
            )
        }
    }
}
