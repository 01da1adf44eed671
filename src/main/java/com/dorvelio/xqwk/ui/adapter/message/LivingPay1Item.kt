/*
 * One month in a three-level expandable bill list: it sits under a room item, holds the month id,
 * label and payable amount, and its children are that month's charge lines. Its item type selects
 * the level-1 layout, and only the checked flag can change after construction.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.constant.Constant

class LivingPay1Item(monthlyId: String, monthly: String, payable: String, checked: Boolean) :
    AbstractExpandableItem<LivingPay2Item>(), MultiItemEntity {
    private var monthlyId: String? = null
    private var monthly: String? = null
    private var payable: String? = null
    /**
     * The month's selection, kept apart from the library's own expanded state; setItemChecked
     * changes only this field.
     */
    private var checked = false

    init {
        this.monthlyId = monthlyId;
        this.monthly = monthly;
        this.payable = payable;
        this.checked = checked
    }

    override fun getItemType(): Int {
        return Constant.LIVING_PAY_TYPE_LEVEL_1
    }

    fun setItemChecked(checked: Boolean) {
        this.checked = checked
    }

    fun getMonthlyId(): String? {
        return monthlyId
    }

    fun getMonthly(): String? {
        return monthly
    }

    fun getPayable(): String? {
        return payable
    }

    fun isItemChecked(): Boolean {
        return checked
    }
}
