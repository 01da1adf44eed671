/*
 * Binds each house listing to a list row: it picks a rent or sale label and a price unit, loads
 * the first photo through Picasso or resets the image, builds an area-and-layout line with a
 * superscript 2, and then writes every text into the row's views. The three fields are scratch
 * values that each convert call rewrites before reading them, so a row shows only the current
 * item's values.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.squareup.picasso.Picasso
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.RentingMessageBean
import com.dorvelio.xqwk.util.SpannableStringUtils

class RentingAdapter (private val context: Context, datas: List<RentingMessageBean.HouseinfolistBean>) :
BaseQuickAdapter<RentingMessageBean.HouseinfolistBean, BaseViewHolder>(R.layout.recycle_renting_message,datas){
    /**
     * Both branches of the dealtype check assign these lateinit fields before the setter chain
     * reads them.
     */
    private lateinit var typeString: SpannableStringBuilder
    private lateinit var textSquare: SpannableStringBuilder
    private lateinit var typeCostString: String
    override fun convert(helper: BaseViewHolder?, item: RentingMessageBean.HouseinfolistBean?) {
        // Only dealtype 1 gets the rent label and the monthly unit. Every other value takes the
        // sale branch, and so does a null item, which then throws at the non-null assertion below.
        if(item!=null&&item.dealtype == 1){
            typeCostString = "元/月"
            typeString =
                    SpannableStringUtils.getBuilder("出租")
                        .setForegroundColor(context.resources.getColor(R.color.coolor_orangee))
                        .create()
        }else{
            typeCostString = "万"
            typeString =
                    SpannableStringUtils.getBuilder("出售")
                        .setForegroundColor(context.resources.getColor(R.color.coolor_oranger))
                        .create()
        }

        if (item!!.imagesurl.isNotEmpty()) {
            Picasso.get()
                .load(item.imagesurl[0]).resize(500, 500)
                    .placeholder(R.drawable.dw_empty_image)
                .error(R.drawable.dw_empty_image).centerCrop()
                .noFade().into(helper?.getView<ImageView>(R.id.img_renting_item_picture) as ImageView)
        } else {
            // A recycled row drops the earlier listing's photo, and any load still on its way.
            val image = helper?.getView<ImageView>(R.id.img_renting_item_picture) as ImageView
            Picasso.get().cancelRequest(image)
            image.setImageResource(R.drawable.dw_empty_image)
        }
        // For acreage 89, room 3, hall 2, toilet 1, orientation 南 and floor 5, this builds "89M²
        // 3室2厅1卫 南 5层", with the "2" shrunk to 0.8 and raised.
        textSquare = SpannableStringUtils.getBuilder(item.acreage.toString()+"M")
            .append("2").setProportion(0.8f).setSuperscript()
            .append(" "+item.room+"室"+item.hall+"厅"+item.toilet+"卫 ${item.orientation} ${item.floor}层")
            .create()
        // The cost gets the unit chosen above, so a cost of 2000 with dealtype 1 shows "2000元/月".
        helper?.setText(R.id.tv_renting_item_title, item.title)?.setText(R.id.tv_renting_item_message, textSquare)
            ?.setText(R.id.tv_renting_item_cost, item.cost.toString()+typeCostString)
            ?.setText(R.id.tv_renting_item_time, item.createtime)?.setText(R.id.tv_renting_item_type, typeString)
    }
}
