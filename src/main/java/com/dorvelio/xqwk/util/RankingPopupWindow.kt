package com.dorvelio.xqwk.util

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A drop-down list of choices shown under anchor as soon as it is built. Its width is the screen
 * width divided by widthFactor (at most the screen width); yOffset moves it down from the anchor.
 * The current choice (selected) is drawn in a different colour. Picking a row calls
 * listener.onItemSelected(position) and closes the list; closing it in any way calls
 * listener.onDismiss().
 */
class RankingPopupWindow(activity: Activity,
                         items: List<String>,
                         selected: String,
                         private val listener: Listener,
                         anchor: View,
                         widthFactor: Double,
                         yOffset: Int) : PopupWindow(activity) {

    interface Listener {
        fun onItemSelected(position: Int)
        fun onDismiss() {}
    }

    init {
        val listView = ListView(activity)
        listView.setBackgroundColor(Color.WHITE)
        listView.adapter = object : ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.setTextColor(if (items[position] == selected) Color.rgb(0x1A, 0xAD, 0x19) else Color.DKGRAY)
                return view
            }
        }
        listView.setOnItemClickListener { _, _, position, _ ->
            listener.onItemSelected(position)
            dismiss()
        }
        contentView = listView
        val screenWidth = activity.resources.displayMetrics.widthPixels
        width = Math.min(screenWidth, (screenWidth / widthFactor).toInt())
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setOnDismissListener { listener.onDismiss() }
        showAsDropDown(anchor, 0, yOffset)
    }
}
