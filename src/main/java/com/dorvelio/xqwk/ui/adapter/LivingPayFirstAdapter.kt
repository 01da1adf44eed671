/*
 * Builds the living-fee payment list as a three-level expandable list: a room-name header, a
 * per-month row with a select toggle and an expand arrow, and per-charge rows with name, quantity,
 * unit price and payable amount. Each level maps to its own layout in init. convert switches on
 * the holder's view type and casts the entity to that level's class. Tapping a month row expands
 * or collapses its children through the base adapter.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.constant.Constant
import com.dorvelio.xqwk.ui.adapter.message.LivingPay1Item
import com.dorvelio.xqwk.ui.adapter.message.LivingPay2Item
import com.dorvelio.xqwk.ui.adapter.message.LivingPayItem
import com.dorvelio.xqwk.util.SpannableStringUtils

/**
 * 缴费页面（生活缴费）适配器
 * */

open class LivingPayFirstAdapter (context: Context, datas: MutableList<MultiItemEntity>)
    : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas) {

    private var typeOne=1
    private var typeTwo=2

    init {
        addItemType(Constant.LIVING_PAY_TYPE_LEVEL_0,R.layout.item_head_living_pay)
        addItemType(Constant.LIVING_PAY_TYPE_LEVEL_1,R.layout.item_living2)
        addItemType(Constant.LIVING_PAY_TYPE_LEVEL_2,R.layout.item_living3)
    }

    override fun convert(holder: BaseViewHolder?, entity: MultiItemEntity?) {
        if (holder == null) return
        // The cast in each branch throws ClassCastException if an entity's item type does not
        // match its class. Level 0, 1 and 2 entities must be LivingPayItem, LivingPay1Item and
        // LivingPay2Item respectively.
        when(holder.itemViewType ){
            Constant.LIVING_PAY_TYPE_LEVEL_0 -> {
                //item 头布局 (房屋名称显示
                entity as LivingPayItem
                holder.setText(R.id.item_Living_roomName,entity.getRoomName())

            }
            Constant.LIVING_PAY_TYPE_LEVEL_1 -> {
                //second
                entity as LivingPay1Item

                val state = if (entity.isItemChecked()) R.mipmap.dw_select_green_true else R.mipmap.dw_select_green_false
                var year = ""
                var month = ""
                // Monthly must be exactly six characters, such as "202403", which gives year
                // "2024", month "03" and the label "2024-03". Any other length, or null, shows
                // just "-".
                if (entity.getMonthly()?.length ==6) {
                    year = entity.getMonthly()!!.substring(0, 4)
                    month = entity.getMonthly()!!.substring(4, 6)
                }


               holder.setText(R.id.tv_living_item_month,year+"-"+month)
                        .setImageResource(R.id.img_item_living_chonse,state) //选中按钮点击
                        .addOnClickListener(R.id.img_item_living_chonse)
                        .setImageResource(R.id.img_item_living,if(entity.isExpanded)R.drawable.dw_down_hui else R.drawable.dw_turn_right)

                        // The listener is replaced on each bind, so it captures the current
                        // entity. adapterPosition is read at click time because expanding rows
                        // above this one shifts its index after binding.
                        holder.itemView.setOnClickListener (){
                            val position = holder.adapterPosition
                            Logger.d("第二级的pos"+position.toString())
                            // isExpanded decides the direction. The false argument turns off the
                            // animation, and the arrow image updates when the row is next bound.
                            if (entity.isExpanded){
                                //展开状态下 点击 为收起
                                collapse(position,false)
                            }else{
                                //收起状态下 点击为展开
                                expand(position,false)
                            }
                        }

            }
            Constant.LIVING_PAY_TYPE_LEVEL_2 ->{
                //third
                entity as LivingPay2Item
                // The bottom text joins a label in one colour with the payable amount in another.
                // setChecked and setEnabled copy the charge's own flags onto line_item and the
                // bottom text.
                holder.setText(R.id.tv_item_living_itemName,entity.getItemName())
                        .setText(R.id.tv_item_living_cost,entity.getQuantity().toString())
                        .setText(R.id.tv_item_living_fine,entity.getUnitPrice().toString())
                        .setText(R.id.tv_item_living_bottom, SpannableStringUtils.getBuilder("应缴纳费用（元）：").setForegroundColor(mContext.resources.getColor(R.color.color_original)).append(entity.getPayable()).setForegroundColor(mContext.resources.getColor(R.color.coolor_red_rde)).create())
                        .setChecked(R.id.line_item,entity.isChecked())//选中状态
                        .setEnabled(R.id.tv_item_living_bottom,entity.isEnabled())
            }
        }


    }

}
