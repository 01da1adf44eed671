/*
 * Base activity that locks screens to portrait and keeps itself registered with EventBus from its
 * first onStart until onDestroy. It turns request failures into either a forced re-login (code
 * 401) or a centred toast. On every resume it brings the incoming-call screen forward if the call
 * service reports ringing and that screen is not already in the foreground. Subclasses report
 * failures through showError or failCode.
 */
package com.dorvelio.xqwk.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.os.Bundle
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity

import com.mob.pushsdk.MobPush
import com.dorvelio.xqwk.message.EvenNetworkChange
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import com.dorvelio.xqwk.ui.activity.video.VideoCallInActivity
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.HideIMEUtil
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.isForeground
import com.dorvelio.xqwk.util.showToastCenter

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseActivity : AppCompatActivity() {
    private var mediaPlayer: MediaPlayer? = null

    var loadingDialogs =
        loadingDialog()
     /**
      * Uses the runtime class, so each subclass gets its own simple name rather than BaseActivity.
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
        // The watcher may be absent, so the destroyed activity is handed to it only when one is
        // returned.
        val refWatcher = BaseApplication.getRefWatcher(this)
        if (refWatcher != null) {
            refWatcher.watch(this)
        }
        // Pairs with the registration in onStart and ends event delivery for this instance.
        EventBus.getDefault().unregister(this)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        return super.dispatchTouchEvent(event)
    }

    fun showError(errorMsg: String, errorCode: Int) {
        failCode(errorMsg,errorCode)
    }
    open fun postImageFile(MessageMap: List<MultipartBody.Part?>) {}
    /**
     * Code 401 clears stored preferences, drops the call service's auth info, stops push and
     * restarts at MainActivity. Any other code shows errorMessage, which may be null, as a centred
     * toast.
     */
    fun failCode(errorMessage: String?, code: Int) {
        if (code == 401) {
            //清除本地Preference
            Preference.clearPreference()
            LinphoneService.getInstance()?.cleanAuthInfo()
            MobPush.stopPush()
            // NEW_TASK together with CLEAR_TASK discards every activity in the task, so Back
            // cannot return to screens opened under the old login.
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
        // onStart runs again after each onStop, while unregistering happens only in onDestroy, and
        // EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }
    /**
     * Delivered on the main thread because the handler shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChangeEvent(event: EvenNetworkChange) {
        showToastCenter("baseActivity联网状态" + event.isConnected)
    }
    override fun onResume() {
        super.onResume()
        HideIMEUtil.wrap(this)
        // Each guard must pass in turn: the service is ready, its instance exists, and it reports
        // ringing.
        if (LinphoneService.isReady()) {
            if (LinphoneService.getInstance() != null) {
                if (LinphoneService.getInstance()!!.getIsRing()) {
                    //处于响铃状态
                    var cls: String = VideoCallInActivity::class.java.name
                    val inForeground: Boolean = isForeground(this, cls)
                    // When the incoming-call screen is already in front, nothing is started, so no
                    // second copy is stacked.
                    if (!inForeground) {
                        // With no core, no current call or no remote address, the chain yields
                        // null and the caller name becomes empty.
                        val address =
                            LinphoneService.getLc()?.getCurrentCall()?.getRemoteAddress()
                        // Fall back to the user name when the caller has no display name
                        val callInName: String = if (address != null) {
                            if (address.getDisplayName() != null) {
                                address.getDisplayName()
                            } else {
                                address.getUsername().toString()
                            }
                        } else {
                            ""
                        }
                        // The name chosen above travels as the "callInName" extra.
                        startActivity(
                            Intent(
                                this,
                                VideoCallInActivity::class.java
                            ).putExtra(
                                "callInName", callInName
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )

                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }
}
