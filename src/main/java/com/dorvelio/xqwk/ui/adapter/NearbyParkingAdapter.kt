/*
 * Binds nearby parking lots, writing each lot's name, distance and remaining car count into three
 * text views of the row.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.NearbyParkingBean

class NearbyParkingAdapter(
    private val context: Context,
    datas: List<NearbyParkingBean.ParkinglistBean>
) : BaseQuickAdapter<NearbyParkingBean.ParkinglistBean,BaseViewHolder>(R.layout.recycle_nearby_parking,datas){

    /**
     * The item is declared non-null, while each setText is skipped if the holder is null.
     */
    override fun convert(helper: BaseViewHolder?, item: NearbyParkingBean.ParkinglistBean) {

        helper ?.setText(R.id.tv_near_park_name,item.parkingname)
        helper ?.setText(R.id.tv_naer_park_distance,item.distance)
        helper ?.setText(R.id.tv_near_park_space,item.remaincarnum)

    }
}
