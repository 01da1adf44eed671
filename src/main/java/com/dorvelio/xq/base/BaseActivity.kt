/*
 * Base screen class that locks portrait orientation, tracks connectivity through EventBus, passes
 * lifecycle and touch events to Bugtags, and routes HTTP error codes. It registers with the
 * default EventBus in onStart and unregisters only in onDestroy, so networkConnected keeps
 * updating while the screen is stopped. Subclasses that override these lifecycle methods must call
 * super to keep the register/unregister and onResume/onPause pairs balanced.
 */
package com.dorvelio.xq.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import com.bugtags.library.Bugtags
import com.dorvelio.xqwk.message.EvenNetworkChange
import com.dorvelio.xqwk.ui.activity.MainActivity
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.ErrorStatus
import com.dorvelio.xqwk.util.HideIMEUtil
import com.dorvelio.xqwk.util.showToast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onStart() {
        // onStart runs again after every restart, but unregister happens only in onDestroy, so
        // without this guard a second register call would make EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }


    /**
     * Delivered on the main thread, so the flag is only written from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChangeEvent(event: EvenNetworkChange) {
        networkConnected = event.connected
    }

    override fun onResume() {
        super.onResume()
        HideIMEUtil.wrap(this)
        Bugtags.onResume(this)
        if (!networkConnected) {
        }
    }


    /**
     * Starts as true, so a screen assumes it is connected until the first EvenNetworkChange event
     * arrives.
     */
    private var networkConnected = true


    override fun onPause() {
        super.onPause()
        Bugtags.onPause(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        Bugtags.onDispatchTouchEvent(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()
        //在onDestroy中监控该Activity和包含的内容，
        // 只需要接下来在Activity的onDestroy中加上这行代码，
        BaseApplication.getRefWatcher(this)?.watch(this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * An unauthorized code starts MainActivity as the root of a fresh task and clears every other
     * activity. Any other code shows a DialogShow2 under the caller's tag.
     */
    fun handleHttpError(tag: String, code: Int) {
        when (code) {
            ErrorStatus.instance.unauthorizedCode -> {
                startActivity(Intent(this, MainActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                showToast(this, "\u767b\u5f55\u8fc7\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55")
            }

            else -> DialogShow2().show(fragmentManager, tag)
        }
    }
}
