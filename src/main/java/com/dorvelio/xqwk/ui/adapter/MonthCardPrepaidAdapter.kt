/*
 * Binds month-card sections, where a header row shows a car number and each item row shows a
 * parking lot and the card's valid-until date, marked "(已过期)" (expired) once that date is before
 * today. Header styling follows the section's checked flag, and the pay button in each item is
 * registered for child clicks. Colours come from BaseApplication.context resources rather than the
 * constructor's context.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xq.base.BaseApplication
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.adapter.message.MonthCardPrepaidRcySection
import com.dorvelio.xqwk.util.SpannableStringUtils

import java.text.SimpleDateFormat
import java.util.Calendar

class MonthCardPrepaidAdapter(
    private val context: Context,
    datas: List<MonthCardPrepaidRcySection>
): BaseSectionQuickAdapter<MonthCardPrepaidRcySection,BaseViewHolder>(R.layout.recycle_month_card_prepaid,R.layout.item_head_month_card_prepaid,datas){

    /**
     * A checked header shows the car number in colorgreen_btn with its divider hidden. An
     * unchecked header uses color_original and shows the divider.
     */
    override fun convertHead(helper: BaseViewHolder?, item: MonthCardPrepaidRcySection?) {

        var resources = BaseApplication.context.resources

        var carNumber: SpannableStringBuilder
        var lineShown: Boolean
        // Header sections must be non-null, because the item is dereferenced without a check.
        if(item!!.isChecked()){

            carNumber = SpannableStringUtils.getBuilder(item.header).setForegroundColor(resources.getColor(R.color.colorgreen_btn)).create()
            lineShown = false
        }else{

            carNumber = SpannableStringUtils.getBuilder(item.header).setForegroundColor(resources.getColor(R.color.color_original)).create()

            lineShown = true
        }

        // setGone with true makes the divider visible and with false removes it, so the divider
        // appears only for unchecked headers.
        helper?.setText(R.id.tv_item_head_month_carno,carNumber)
            ?.setGone(R.id.item_line_monthcard_head,lineShown)
    }

    override fun convert(helper: BaseViewHolder?, item: MonthCardPrepaidRcySection?) {

        // Sections whose record is null are left unbound.
        if(item?.t != null){

            var resources = BaseApplication.context.resources

            // 当前日期
            var dateFormat = SimpleDateFormat("yyyy-MM-dd")
            var ca = Calendar.getInstance()

            // Rebuilding today from year, month and day and then reparsing it gives midnight, so
            // the time of day does not affect the comparison. Calendar.MONTH counts from 0, hence
            // the +1 (for example, 0 becomes "1").
            var date = dateFormat.parse("" + ca.get(Calendar.YEAR) + "-" + (ca.get(Calendar.MONTH)+1)+ "-" + ca.get(Calendar.DAY_OF_MONTH))

            // indate must parse as yyyy-MM-dd, otherwise parse throws and binding stops.
            var validUntil = dateFormat.parse(item?.t?.indate)

            // The comparison is strict, so a card whose date equals today is still shown as valid.
            var end = validUntil.time  < date.time

            var indateMessage : SpannableStringBuilder
            if(end){

                indateMessage = SpannableStringUtils.getBuilder("有效期至：" + item?.t?.indate).append("(已过期)").setForegroundColor(resources.getColor(R.color.color_red)).create()
            }else{
                indateMessage = SpannableStringUtils.getBuilder("有效期至：" + item?.t?.indate).create()
            }

            helper?.setText(R.id.tv_rcy_card_parkingname,"车场："+item?.t?.parkingname)
                ?.setText(R.id.tv_rcy_card_indate,indateMessage)
                ?.addOnClickListener(R.id.item_btn_card_pay)
        }
    }
}
