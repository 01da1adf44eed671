/*
 * Wraps a month bean as a section row, or builds a header row from a string.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.SectionEntity
import com.dorvelio.xqwk.bean.LivingPayBean

class LivingPayMessageSection : SectionEntity<LivingPayBean.BillhouseBean.MonthListBean> {
    private var selected = true
    private var expanded = true

    constructor(
        t: LivingPayBean.BillhouseBean.MonthListBean,
        selected: Boolean,
        count: Int,
        expanded: Boolean
    ) : super(t) {
        this.selected = selected
        this.count = count
        this.expanded = expanded
    }

    /**
     * Header rows keep the defaults: selected and expanded true, count 0.
     */
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)

    fun isExpanded(): Boolean {
        return expanded
    }

    fun isSelected(): Boolean {
        return selected
    }

    /**
     * This zero initializer runs before any constructor body, so the count passed in is kept.
     */
    private var count = 0

    fun getCount(): Int {
        return count
    }


}
