/*
 * Models an update-check response: a status code and message wrapping an UpdateinfoBean.
 */
package com.dorvelio.xqwk.bean

data class UpdateBean(
    val code: Int,
    val msg: String,
    val updateinfo: UpdateinfoBean
) {
    /**
     * updateStatus and mustUpdate are Int flags, not Booleans.
     */
    data class UpdateinfoBean(
        val updateStatus: Int,// 是否更新
        val lastVersion: String,// app新版本号
        val mustUpdate: Int,// 是否强制更新
        val appUrl: String,// app应用包下载地址
        val updateInfo: String// app更新提示信息
    )
}
