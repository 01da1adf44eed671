/*
 * Holds a named entry with its cities, each listing area names, for a picker view.
 */
package com.dorvelio.xqwk.bean

import com.contrarywind.interfaces.IPickerViewData

data class JsonBean(
    val name: String,
    val city: List<CityBean>
) : IPickerViewData {
    data class CityBean(
        val name: String,
        val area: List<String>
    )

    /**
     * Gives the picker only this entry's name.
     */
    override fun getPickerViewText(): String {
        return name
    }
}
