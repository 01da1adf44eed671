/*
 * Response with a banner list and count. Each banner carries id, title, image URL, web URL and
 * creation time.
 */
package com.dorvelio.xqwk.bean

data class HomeMessageBean(val bannerlist: List<BannerlistBean>,
                           val code: Int,
                           val count: Int,
                           val msg: String) {
    data class BannerlistBean(val id: Int,
                              val title: String,
                              val imageurl: String,
                              val weburl: String,
                              val createtime: String)

}
