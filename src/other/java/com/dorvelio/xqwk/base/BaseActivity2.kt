/*
 * Base activity that locks its screens to portrait and keeps itself registered with EventBus from
 * its first onStart until onDestroy. It turns request failures into either a forced re-login (code
 * 401) or a centred toast of the message. Subclasses report failures through showError or
 * failCode. Resume and pause only defer to the framework.
 */
package com.dorvelio.xqwk.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.mob.pushsdk.MobPush
import com.dorvelio.xqwk.message.EvenNetworkChange
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseActivity2 : AppCompatActivity() {
    private var mediaPlayer: MediaPlayer? = null

    var loadingDialogs =
        loadingDialog()
     /**
      * Takes the runtime class name, so each subclass gets its own tag.
      */
     val TAG = javaClass.simpleName

    private var ld_type: Boolean by Preference("ld_type", false)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //禁止横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onDestroy() {
        super.onDestroy()
        // The destroyed activity is handed to the leak watcher only when one is returned.
        val refWatcher = BaseApplication.getRefWatcher(this)
        if (refWatcher != null) {
            refWatcher.watch(this)
        }
        // Matches the registration made in onStart.
        EventBus.getDefault().unregister(this)
    }

    fun showError(errorMsg: String, errorCode: Int) {
        failCode(errorMsg,errorCode)
    }
    open fun postImageFile(MessageMap: List<MultipartBody.Part?>) {}
    /**
     * On 401, stored preferences, call auth info and push are cleared before MainActivity opens.
     * Every other code just shows the message centred.
     */
    fun failCode(errorMessage: String?, code: Int) {
        if (code == 401) {
            //清除本地Preference
            Preference.clearPreference()
            LinphoneService.getInstance()?.cleanAuthInfo()
            MobPush.stopPush()
            // CLEAR_TASK with NEW_TASK empties the task, so Back cannot reach pages from the
            // expired login.
            startActivity(
                Intent(
                    this,
                    MainActivity::class.java
                ).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            )
            Toasts("登录过时，请重新登录")

        } else {
            showToastCenter(errorMessage)
        }
    }

    override fun onStart() {
        // Guarded because onStart repeats after each onStop, and a second register call would
        // throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }
    /**
     * Runs on the main thread since it shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChangeEvent(event: EvenNetworkChange) {
        showToastCenter("baseActivity联网状态" + event.isConnected)
    }
    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
    }
}
