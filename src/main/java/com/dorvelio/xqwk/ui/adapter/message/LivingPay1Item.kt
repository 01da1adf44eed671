package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.constant.Constant

/**
 * Middle level of the expandable bill list: a LivingPayItem holds these, and each holds
 * LivingPay2Item children.
 */
class LivingPay1Item(monthlyId: String, monthly: String, payable: String, expanded: Boolean) :
    AbstractExpandableItem<LivingPay2Item>(), MultiItemEntity {
    private var monthlyId: String? = null
    private var monthly: String? = null
    private var payable: String? = null
    /**
     * Kept apart from the library's own expanded state; setItemExpanded changes only this field.
     */
    private var expanded = false

    init {
        this.monthlyId = monthlyId;
        this.monthly = monthly;
        this.payable = payable;
        this.expanded = expanded
    }

    /**
     * View type for this level; it must stay distinct from 1031 and 1051.
     */
    override fun getItemType(): Int {
        return Constant.LIVING_PAY_TYPE_LEVEL_1
    }

    fun setItemExpanded(expanded: Boolean) {
        this.expanded = expanded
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

    fun isItemExpanded(): Boolean {
        return expanded
    }
}
