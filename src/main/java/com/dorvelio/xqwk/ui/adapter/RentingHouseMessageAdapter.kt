/*
 * Binds the user's own house listings to rows that carry management controls. Each row gets the
 * listing photo and a status label, action text and icon that depend on whether status is 2. It
 * also gets the area-and-layout line and two title lines split out of roomName. Click listeners go
 * on the action button, its container, the delete view and the content view, so the adapter's
 * child-click handler tells the tapped control apart by view id. The fields are per-row scratch
 * values that each call rewrites.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.squareup.picasso.Picasso
import com.dorvelio.xq.base.BaseApplication
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.RentingMessageBean
import com.dorvelio.xqwk.util.SpannableStringUtils

class RentingHouseMessageAdapter(private val context: Context, datas: List<RentingMessageBean.HouseinfolistBean>) :
BaseQuickAdapter<RentingMessageBean.HouseinfolistBean, BaseViewHolder>(R.layout.recycle_renting_house_message,datas){
    private lateinit var typeString: SpannableStringBuilder
    private lateinit var actionText: String
    private var statusIcon: Int = 0
    private var textColor: Int = 0
    private lateinit var textSquare: SpannableStringBuilder

    /**
     * One list is reused across rows. It is cleared before each fill so that parts from the
     * previous row never remain.
     */
    private var roomNames = mutableListOf<String>()
    override fun convert(helper: BaseViewHolder?, item: RentingMessageBean.HouseinfolistBean?) {
        val resources = BaseApplication.context.resources
        if (item!!.imagesurl.isNotEmpty()) {
            Picasso.get()
                .load(item.imagesurl[0]).resize(500, 500)
                .placeholder(R.drawable.dw_empty_image)
                .error(R.drawable.dw_empty_image).centerCrop()
                .noFade().into(helper?.getView<ImageView>(R.id.img_renting_house_item_picture) as ImageView)
        } else {
            // A recycled row drops the earlier house's photo, and any load still on its way.
            val image = helper?.getView<ImageView>(R.id.img_renting_house_item_picture) as ImageView
            Picasso.get().cancelRequest(image)
            image.setImageResource(R.drawable.dw_empty_image)
        }
        // Status 2 shows the "已下架" label and offers "上架" as the action. Any other status shows
        // "已上架" and offers "下架".
        if (item.status == 2) {
            actionText = "上架"
            typeString =
                    SpannableStringUtils.getBuilder("已下架")
                        .setForegroundColor(context.resources.getColor(R.color.coolor_orangee))
                        .create()
            statusIcon = R.mipmap.dw_renting_show
            // This colour goes to the delete view tv_house_delde, not to the status label.
            textColor = context.resources.getColor(R.color.color_red)
        } else {
            actionText = "下架"
            typeString =
                    SpannableStringUtils.getBuilder("已上架")
                        .setForegroundColor(context.resources.getColor(R.color.coolor_oranger))
                        .create()
            statusIcon = R.mipmap.dw_renting_show2
            textColor = context.resources.getColor(R.color.color_original)
        }

        // Builds the same area line as the rental list, for example "89M² 3室2厅1卫 南 5层" with a
        // raised 2.
        textSquare = SpannableStringUtils.getBuilder(item.acreage.toString()+"M")
            .append("2").setProportion(0.8f).setSuperscript()
            .append(" "+item.room+"室"+item.hall+"厅"+item.toilet+"卫 ${item.orientation} ${item.floor}层")
            .create()
        roomNames.clear()
        // roomName must contain at least one space. "A栋 1201" gives ["A栋", "1201"], so the first
        // part becomes the title and the second the message. A name with no space leaves one
        // element, and roomNames[1] throws. Any parts after the second are not shown.
        roomNames.addAll(item.roomName.split(" "))
        helper?.setText(R.id.tv_renting_house_item_title, roomNames[0])?.setText(R.id.tv_renting_house_item_message, roomNames[1])
            ?.setText(R.id.tv_renting_house_item_time,"发布时间："+ item.createtime)?.setText(R.id.tv_renting_house_item_show_type, typeString)
            ?.setImageResource(R.id.tv_renting_house_item_type,statusIcon)?.setText(R.id.btn_renting_house_item_type,actionText)?.setTextColor(R.id.tv_house_delde,textColor)
            ?.addOnClickListener(R.id.btn_renting_house_item_type)
            ?.addOnClickListener(R.id.line_renting_house_item_type)?.addOnClickListener(R.id.tv_house_delde)?.addOnClickListener(R.id.content)
    }
}
