/*
 * Top level of the expandable bill list: one item per room, carrying only the room name, with
 * month items as children and the level-0 item type.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.constant.Constant

class LivingPayItem(roomName: String) :
    AbstractExpandableItem<LivingPay1Item>(), MultiItemEntity {
    private var roomName: String? = null

    init {
        this.roomName = roomName
    }

    override fun getItemType(): Int {
        return Constant.LIVING_PAY_TYPE_LEVEL_0
    }

    fun getRoomName(): String? {
        return roomName
    }
}
