/*
 * Binds repair orders to rows by turning the string status code into a coloured status label and
 * an optional action button for urging or rating. For status 2 it compares the expected repair
 * time with the current date to choose between overdue and waiting for a visit. The fields carry
 * label and button state from the when block to the final setter chain. They are not reset on each
 * call, so a status other than "1" to "5" shows the values left by the previous row. Listeners go
 * on the action button, the content view and the delete view.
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
import com.dorvelio.xqwk.bean.RepairMessageBean
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.SpannableStringUtils

class RepairMessageAdapter (private val context: Context, datas: List<RepairMessageBean.MyRepairsListBean>) :
BaseQuickAdapter<RepairMessageBean.MyRepairsListBean, BaseViewHolder>(R.layout.recycle_repair_message,datas){
    /**
     * It starts as an empty builder, so the field has a value before the first convert assigns
     * one.
     */
    private  var statusText: SpannableStringBuilder = SpannableStringUtils.getBuilder("").create()
    private var actionVisible: Boolean = false
    private var actionBackground: Int = 0
    private var actionText: String = ""
    override fun convert(helper: BaseViewHolder?, item: RepairMessageBean.MyRepairsListBean?) {
        val resources = BaseApplication.context.resources
        // Only the first image URL is shown, scaled to 500×500 and centre-cropped.
        if (item!!.imagesUrl.isNotEmpty()) {
            Picasso.get()
                .load(item.imagesUrl[0]).resize(500, 500)
                .placeholder(R.drawable.dw_empty_image)
                .error(R.drawable.dw_empty_image).centerCrop()
                .noFade().into(helper?.getView<ImageView>(R.id.img_renting_house_item_picture) as ImageView)
        }else {
            // With no URL, the placeholder drawable is still loaded through Picasso. This new
            // request on the recycled view takes the place of any earlier load still pending for
            // it.
            Picasso.get()
                .load(R.drawable.dw_empty_image).resize(500, 500)
                .placeholder(R.drawable.dw_empty_image)
                .error(R.drawable.dw_empty_image).centerCrop()
                .noFade().into(helper?.getView<ImageView>(R.id.img_renting_house_item_picture) as ImageView)
        }
        when (item.status) {
            "1" -> {
                statusText =
                        SpannableStringUtils.getBuilder("等待派单")
                            .setForegroundColor(context.resources.getColor(R.color.coolor_orangee))
                            .create()
                actionVisible = false
            }
            "2" -> {
//                期待维修时间早于当前时间即视为超时
                var targetDate = DateUtils.parseDate(item.beginTime,"yyyy-MM-dd HH:mm:ss")
                // An expected repair time earlier than now counts as overdue and shows the green
                // "催单" button. A later time shows "等待上门" with no button.
                if(targetDate!!<DateUtils.gainCurrentDate()) {
                    statusText =
                            SpannableStringUtils.getBuilder("已超时")
                                .setForegroundColor(context.resources.getColor(R.color.coolor_red_rde))
                                .create()
                    actionText = "催单"
                    actionVisible = true
                    actionBackground = R.drawable.circle_green_bg
                }else{
                    statusText =
                            SpannableStringUtils.getBuilder("等待上门")
                                .setForegroundColor(context.resources.getColor(R.color.coolor_oranger))
                                .create()
                    // When the button is hidden, its text and background keep the last assigned
                    // values, because only visibility changes.
                    actionVisible = false
                }
            }
            "3" -> {
                statusText =
                        SpannableStringUtils.getBuilder("已完成")
                            .setForegroundColor(context.resources.getColor(R.color.color_original))
                            .create()
                // A reportStar of "0" means no rating yet, so the red "评价" button appears. Any
                // other value hides it.
                if (item.report.reportStar == "0") {
                    actionText = "评价"
                    actionVisible = true
                    actionBackground = R.drawable.circle_red_bg
                } else {
                    actionVisible = false
                }
            }
            "4" -> {
                // Status "4" is overdue no matter the date and always offers "催单".
                statusText =
                        SpannableStringUtils.getBuilder("已超时")
                            .setForegroundColor(context.resources.getColor(R.color.coolor_red_rde))
                            .create()
                actionText = "催单"
                actionVisible = true
                actionBackground = R.drawable.circle_green_bg
            }
            "5" -> {
                // Status "5" is handled exactly like "3": the label is complete, and the rating
                // button appears only while reportStar is "0".
                statusText =
                        SpannableStringUtils.getBuilder("已完成")
                            .setForegroundColor(context.resources.getColor(R.color.color_original))
                            .create()
                if (item.report.reportStar=="0") {
                    actionText = "评价"
                    actionVisible = true
                    actionBackground = R.drawable.circle_red_bg
                } else {
                    actionVisible = false
                }
            }
        }
        // The order number and expected time get fixed label prefixes. The button's visibility,
        // background and text all come from the state set above.
        helper?.setText(R.id.tv_repair_message_item_order, "订单编号："+item.orderid)
            ?.setText(R.id.tv_repair_message_item_time, "期待维修时间："+item.beginTime)
            ?.setText(R.id.tv_repair_message_item_status, statusText)
            ?.setVisible(R.id.btn_repair_message_item_type, actionVisible)
            ?.setBackgroundRes(R.id.btn_repair_message_item_type, actionBackground)
            ?.setText(R.id.btn_repair_message_item_type, actionText)
            ?.addOnClickListener(R.id.btn_repair_message_item_type)
            ?.addOnClickListener(R.id.content)?.addOnClickListener(R.id.tv_repair_delde)
    }
}
