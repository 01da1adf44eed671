/*
 * Binds each claimed car's plate number into a recycle_car_identifi row of a BaseQuickAdapter
 * list. It registers the delete icon as a child view, so taps on it reach the adapter's
 * child-click listener.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xq.base.BaseApplication
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.CarIdentificationBean

/**
 *车辆认领车辆适配器
 * */
class CarIdentifiAdapter: BaseQuickAdapter<CarIdentificationBean.DataBean.CarlistBean,BaseViewHolder> {
   private  var context:Context?=null
    constructor(context: Context, datas: MutableList<CarIdentificationBean.DataBean.CarlistBean>
    ) : super(R.layout.recycle_car_identifi,datas){
        this.context=context
    }

    /**
     * A null item skips binding, so the row keeps whatever text its view holder last showed.
     */
    override fun convert(helper: BaseViewHolder?,itemdata: CarIdentificationBean.DataBean.CarlistBean?) {
        var res=BaseApplication.context.resources
        itemdata?.apply {
            helper?.setText(R.id.item_tv_car_id,itemdata.carno)
                ?.addOnClickListener(R.id.item_img_car_dele)
        }
    }
}
