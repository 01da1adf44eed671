/*
 * One charge line of a month in the expandable bill list: name, quantity, unit price, payable
 * amount and the checked and enabled flags, all fixed at construction and read through getters. It
 * reports the level-2 item type and is typed to hold detail beans as children.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.constant.Constant

class LivingPay2Item(
    itemName: String, quantity: Double, unitPrice: Double,
    payable: String, checked: Boolean, enabled: Boolean
) : AbstractExpandableItem<LivingPayBean.BillhouseBean.MonthListBean.DetailBean>(), MultiItemEntity {

    private var itemName: String? = null
    private var quantity = 0.0
    private var unitPrice = 0.0
    /**
     * payable is kept as the given text; it is not computed from quantity times unitPrice here.
     */
    private var payable: String? = null
    private var checked: Boolean = false
    private var enabled: Boolean = false


    init {
        this.itemName = itemName
        this.quantity = quantity
        this.unitPrice = unitPrice
        this.payable = payable
        this.checked = checked
        this.enabled = enabled
    }


    override fun getItemType(): Int {
        return Constant.LIVING_PAY_TYPE_LEVEL_2
    }


    fun getItemName(): String? {
        return itemName
    }

    fun getQuantity(): Double {
        return quantity
    }

    fun getUnitPrice(): Double {
        return unitPrice
    }

    fun getPayable(): String? {
        return payable
    }

    fun isChecked(): Boolean {
        return checked
    }


    fun isEnabled(): Boolean {
        return enabled
    }

}
