package com.dorvelio.xqwk.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object HideIMEUtil {

    /**
     * e.g.
     * HideIMEUtil.wrapActivityContent(this)            // Call this after Activity.setContentView(...).
     *
     *  或
     *  class YourActivity : Activity() {
     *     override fun setContentView(layoutResID: Int) {
     *         super.setContentView(layoutResID)
     *         HideIMEUtil.wrapActivityContent(this)   // Call this after setContentView(...).
     *     }
     *  }
     *
     * It simply wrap Activity's content view, aim at hiding IME when users touch other area of screen.
     * 她只是包装了Activity的内容视图，目的是在用户触摸屏幕的其他部分时隐藏输入法。
     *
     */
    fun wrapActivityContent(activity: Activity) {
        // android.R.id.contents是已经setContentView之后的根布局
        val contents = activity.findViewById<View>(android.R.id.content) as ViewGroup
        // Call this after setContentView. Before that, content has no child to wrap.
        wrapContent(contents)
    }

    /**
     * Like wrapActivityContent, but safe to call on every onResume: content that is already
     * wrapped (or not set yet) is left as it is.
     */
    fun wrap(activity: Activity) {
        val contents = activity.findViewById<View>(android.R.id.content) as ViewGroup
        val contentChild = contents.getChildAt(0)
        if (contentChild == null || contentChild is AutoHideIMEFrameLayout) return
        wrapContent(contents)
    }

    fun wrapContent(contentParent: ViewGroup) {

        // 1 Get the content 's first child, which is the real content view.
        //获取得到根布局的子视图里第一个的子View
        val contentChild = contentParent.getChildAt(0)
        // 2 remove it
        contentParent.removeView(contentChild)
        // 3 wrap it with a layout which is specialized in hiding ime.
        val params = contentChild.layoutParams//获取得到内容视图的布局参数
        val ctx = contentChild.context
        //使用AutoHideIMEFrameLayout包裹内容视图
        val wrapLayout = AutoHideIMEFrameLayout(ctx)
        wrapLayout.addView(contentChild)
        // 4  then add this specialized layout to contentParent.  把隐藏键盘的子视图布局，添加给根布局
        contentParent.addView(wrapLayout, ViewGroup.LayoutParams(
                params.width, params.height))
    }
}
