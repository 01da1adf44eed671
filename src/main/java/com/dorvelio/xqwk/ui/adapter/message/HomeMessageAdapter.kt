package com.dorvelio.xqwk.ui.adapter.message

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.squareup.picasso.Picasso
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.HomeMessageBean

class HomeMessageAdapter(private val context: Context, datas: MutableList<HomeMessageBean.BannerlistBean>) : BaseQuickAdapter<HomeMessageBean.BannerlistBean, BaseViewHolder>(R.layout.recycle_home_new, datas) {
    override fun convert(holder: BaseViewHolder?, bean: HomeMessageBean.BannerlistBean?) {

        // bean is asserted non-null. A load starts only for a non-empty URL, and the same drawable
        // is shown while loading, on failure and for an empty URL.
        if (bean!!.imageurl.length > 0) {
            Picasso.get()
                .load(bean.imageurl)
                .placeholder(R.drawable.dw_empty_image)
                .error(R.drawable.dw_empty_image).noFade()
                .into(holder?.getView<ImageView>(R.id.img_home_item) as ImageView)
        } else {
            Picasso.get().load(R.drawable.dw_empty_image).noFade()
                .into(holder?.getView<ImageView>(R.id.img_home_item) as ImageView)
        }
        holder?.setText(R.id.tv_home_item1, bean.title)
        holder?.setText(R.id.tv_home_item_time1, bean.createtime)
    }
}
