/*
 * Rows for a sectioned monthly-card list: a header built from a string carries a checked flag,
 * while a row built from a month-info bean leaves it false.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.SectionEntity
import com.dorvelio.xqwk.bean.MonthCardPrepaidBean

class MonthCardPrepaidRcySection : SectionEntity<MonthCardPrepaidBean.DataBean.CarlistBean.MonthlyinfoBean> {
    private var checked: Boolean = false

    fun isChecked(): Boolean {
        return checked
    }

    constructor(isHeader: Boolean, header: String, checked: Boolean) : super(isHeader, header) {
        this.checked = checked
    }

    constructor(bean: MonthCardPrepaidBean.DataBean.CarlistBean.MonthlyinfoBean?) : super(bean)

}
