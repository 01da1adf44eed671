/*
 * Binds parking-name search results, putting each result's parkingname into a single text view.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.NearbyParkingSearchBean

class NearbyParkingSearchAdapter(
    private val context: Context,
    datas: List<NearbyParkingSearchBean.ParkingnamelistBean>
) : BaseQuickAdapter<NearbyParkingSearchBean.ParkingnamelistBean,BaseViewHolder>(R.layout.recycle_near_parking_search, datas){
    override fun convert(helper: BaseViewHolder?, item: NearbyParkingSearchBean.ParkingnamelistBean?) {
       // A null item skips binding entirely.
       item?.let {
           helper?.setText(R.id.item_tv_near_parking_search,item.parkingname)
       }


    }


}
