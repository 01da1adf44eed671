package com.dorvelio.xqwk.bean

data class UserPermissionBean(
    val code: Int,
    val initinfo: InitinfoBean,
    val msg: String
) {
    /**
     * inhabitant's status and codetype are var, so they can change after construction.
     */
    data class InitinfoBean(
        val inhabitant: InhabitantBean,
        val addcertified: String
    ) {
        data class InhabitantBean(
            var status: Int,
            var codetype: Int
        )
    }
}
