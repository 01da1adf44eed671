/*
 * Mutable model for one grid cell: label, image id and visibility flag.
 */
package com.dorvelio.xqwk.bean

class GridViewItemBean(
        var iconName: String,
        var ImgId: Int,
        var isGone: Boolean
)
