/*
 * Binds a sectioned list of monthly living-payment records, where a header row shows the section's
 * header text in the room-name view and each item row shows the month, the payable and
 * already-paid amounts and a settled or unsettled label. Item colours depend on the record's
 * status, and each item's expanded and selected flags decide which arrow image, "more" label and
 * extra row appear. Clicks on the two "more" views are reported through the adapter's child-click
 * listener, and the listener's handler is where those flags can be changed before the row is
 * rebound.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.adapter.message.LivingPayMessageSection
import com.dorvelio.xqwk.util.SpannableStringUtils

/**
 * 生活缴费信息适配器
 */
class LivingPayMessageAdapter(
    private val context: Context,
    datas: List<LivingPayMessageSection>
    ) : BaseSectionQuickAdapter<LivingPayMessageSection,BaseViewHolder>
(R.layout.item_living_pay_message, R.layout.item_head_living_pay_message, datas){
    /**
     * Header rows carry only the section header string, which is written straight into the
     * room-name text view.
     */
    override fun convertHead(helper: BaseViewHolder?, item: LivingPayMessageSection?) {

        //头部
        helper?.setText(R.id.item_Living_message_roomName,item?.header)
    }


    /**
     * Builds four coloured strings from the section's record and then applies them with the expand
     * and select state in one chained call on the holder.
     */
    override fun convert(helper: BaseViewHolder?, item: LivingPayMessageSection?) {
        //列表
        var payMessage = item?.t

        // monthly is split only when it has exactly six characters: the first four become the year
        // and the last two the month, joined as "year-month". Any other length, or a null value,
        // leaves both parts empty, so the label reads just "-".
        var bindDate = payMessage?.monthly
        var startYear : String = ""
        var startmonth : String = ""
        if(bindDate?.length == 6){
            startYear = bindDate.substring(0, 4)
            startmonth = bindDate.substring(4, 6);
        }
        var m_itemName: SpannableStringBuilder
        var m_shouldpay: SpannableStringBuilder
        var m_pay: SpannableStringBuilder
        var m_status: SpannableStringBuilder

        // Only status 0 takes the unsettled branch ("未缴清"), where all four strings use
        // R.color.coolor_red_rde. Any other value, and a null record, take the settled branch
        // ("已缴清"), which gives each string its own colour.
        if (payMessage?.status == 0){
            //未缴费
            m_status = SpannableStringUtils.getBuilder("未缴清")
                .setForegroundColor(mContext.resources.getColor(R.color.coolor_red_rde)).create()
            m_itemName = SpannableStringUtils.getBuilder("" + startYear + "-" + startmonth)
                .setForegroundColor(mContext.resources.getColor(R.color.coolor_red_rde)).create()
            // The empty-string prefix turns the amount into text before "元" is appended, whatever
            // its numeric type.
            m_shouldpay = SpannableStringUtils.getBuilder("" + item?.t?.payable + "元")
                .setForegroundColor(mContext.resources.getColor(R.color.coolor_red_rde)).create()
            m_pay = SpannableStringUtils.getBuilder("" + item?.t?.alreadyPay + "元")
                .setForegroundColor(mContext.resources.getColor(R.color.coolor_red_rde)).create()
        }else{
            //已缴费
            m_status = SpannableStringUtils.getBuilder("已缴清")
                .setForegroundColor(mContext.resources.getColor(R.color.colorgreen_btn)).create()
            m_itemName = SpannableStringUtils.getBuilder("" + startYear + "-" + startmonth)
                .setForegroundColor(mContext.resources.getColor(R.color.color_original)).create()
            m_shouldpay = SpannableStringUtils.getBuilder("" + item?.t?.payable + "元")
                .setForegroundColor(mContext.resources.getColor(R.color.color_break)).create()
            m_pay = SpannableStringUtils.getBuilder("" + item?.t?.alreadyPay + "元")
                .setForegroundColor(mContext.resources.getColor(R.color.color_break)).create()
        }

        // True while the item is collapsed, so the "more" label is visible only then. When the
        // item is expanded, the label is set invisible and the up-arrow image is shown instead.
        var directioin_State : Boolean = true
        var imgSrc: Int
        // The item must be non-null here, and it is also dereferenced further down for isSelected.
        if(item?.isExpanded()!!){
            imgSrc = R.mipmap.dw_living_more_up
            directioin_State = false
        }else{
            imgSrc = R.mipmap.dw_living_more
            directioin_State = true
        }

        // setGone shows line_pay_message_more only while the item is selected and removes it from
        // layout otherwise, while setVisible merely hides the label and keeps its space.
        helper?.setText(R.id.tv_item_living_message_itemName,m_itemName)
            ?.setText(R.id.tv_item_living_message_shouldpay,m_shouldpay)
            ?.setText(R.id.tv_item_living_message_pay,m_pay)
            ?.setText(R.id.tv_item_living_message_status,m_status)
            ?.setGone(R.id.line_pay_message_more,item!!.isSelected())
            ?.setVisible(R.id.tv_living_pay_more,directioin_State)
            ?.setImageResource(R.id.img_change_living_pay,imgSrc)
            ?.addOnClickListener(R.id.line_pay_message_more)
            ?.addOnClickListener(R.id.line_living_pay_message_more)
    }
}
