/*
 * Binds one visitor pass per list row: it builds a colored status label, renders the pass id as a
 * QR code, fills the visitor, car and time fields, and registers the two share icons so their
 * clicks reach the adapter's child-click listener. The context supplies the label colors.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.zxing.WriterException
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.VisitorPassBean
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.yzq.zxinglibrary.encode.CodeCreator

class VisitorPassMessageAdapter(private val context: Context, datas: MutableList<VisitorPassBean.PassportListBean>) : BaseQuickAdapter<VisitorPassBean.PassportListBean, BaseViewHolder>(R.layout.recycle_visiton_pass_message, datas) {
    override fun convert(holder: BaseViewHolder?, bean: VisitorPassBean.PassportListBean?) {
        val builderText: SpannableStringBuilder
        // Status 0, 1 and 2 append the text for pending, used or expired, each in its own color;
        // any other value, including a null bean, shows the prefix alone.
        when (bean?.status) {
            0 -> {
                builderText =
                    SpannableStringUtils.getBuilder("通行证状态：").foregroundColor(context.resources.getColor(R.color.color_original))
                        .append("待使用").foregroundColor(context.resources.getColor(R.color.colorgreen_btn)).create()
            }
            1 -> {
                builderText =
                    SpannableStringUtils.getBuilder("通行证状态：").foregroundColor(context.resources.getColor(R.color.color_original))
                        .append("已使用").foregroundColor(context.resources.getColor(R.color.coolor_orangee)).create()
            }
            2 -> {
                builderText =
                    SpannableStringUtils.getBuilder("通行证状态：").foregroundColor(context.resources.getColor(R.color.color_original))
                        .append("已过期").foregroundColor(context.resources.getColor(R.color.color_red)).create()
            }
            else -> {
                builderText = SpannableStringUtils.getBuilder("通行证状态：").create()
            }
        }

        try {
            // The pass id is encoded as a 300 by 300 bitmap; if encoding throws, the image is left
            // unset while the text fields below are still filled.
            val bitmap = CodeCreator.createQRCode(bean?.passportId, 300, 300, null)
            holder?.setImageBitmap(R.id.img_visitor_xzing, bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        holder?.setText(R.id.tv_visitor_now_time, bean?.createTime)
        holder?.setText(R.id.tv_visitor_name, bean?.guestName)
        holder?.setText(R.id.tv_visitor_staue, builderText)

        holder?.setVisible(R.id.tv_visitor_staue, true)
        holder?.setText(R.id.tv_visitor_number, bean?.guestNumber.toString())
        holder?.setText(R.id.tv_visitor_car, "车牌号码：${bean?.carno}")
        var endTime = bean?.endTime


        // The non-null assertion needs an endTime, and its last three characters are dropped, so a
        // value ending in "10:15:30" shows "10:15".
        holder?.setText(R.id.tv_visitor_endtime, "有效期至：" + endTime!!.substring(0, endTime.length - 3))
        //确认添加点击事件
        holder?.addOnClickListener(R.id.img_visitor_share_weixin)
        holder?.addOnClickListener(R.id.img_visitor_share_qq)
    }
}
