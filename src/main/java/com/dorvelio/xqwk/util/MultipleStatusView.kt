package com.dorvelio.xqwk.util

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A status line placed beside a screen's content: it shows "loading" or "no network" text and
 * hides itself again when the content is ready.
 */
class MultipleStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val STATUS_CONTENT = 0x00
        const val STATUS_LOADING = 0x01
        const val STATUS_NO_NETWORK = 0x04
    }

    private val statusText = TextView(context)

    var viewStatus = STATUS_CONTENT
        private set

    init {
        val padding = (12 * resources.displayMetrics.density).toInt()
        statusText.gravity = Gravity.CENTER
        statusText.setPadding(padding, padding, padding, padding)
        addView(statusText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        visibility = View.GONE
    }

    private fun show(status: Int, text: String?) {
        viewStatus = status
        statusText.text = text
        visibility = if (text == null) View.GONE else View.VISIBLE
    }

    fun showLoading() = show(STATUS_LOADING, "加载中...")

    fun showNoNetwork() = show(STATUS_NO_NETWORK, "网络异常，请检查网络后重试")

    fun showContent() = show(STATUS_CONTENT, null)
}
