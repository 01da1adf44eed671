package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.TextView

import com.tencent.bugly.crashreport.CrashReport
import com.dorvelio.xqwk.R

import java.util.Timer
import java.util.TimerTask

/**
 * Short message dialog that closes itself about 1.5 s after show(); the show() tag is used as the
 * text.
 */
class DialogShow2 : DialogFragment() {

    private var message = ""
    // Made on first use in show(): a Timer starts its thread at once.
    val timer: Timer by lazy { Timer() }
    private val handler: Handler

    init {
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    1 -> {
                        // The timer can fire after the host activity is gone or finishing, so
                        // dismissal is skipped then. It can also fire after the activity saved its
                        // state (in the background), so the dismissal allows state loss.
                        if (activity != null) {
                            if (!activity.isFinishing)
                                dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = Dialog(activity, R.style.DialogShowStyle)
        val contentView = activity.layoutInflater.inflate(R.layout.dialog_show, null)
        val tv_dialog_show = contentView.findViewById(R.id.tv_dialog_show) as TextView

        dialog.window.setDimAmount(0f)


        dialog.setContentView(contentView)

        if (savedInstanceState != null) {
            // Re-created by the system (rotation, process restore) without show(): the tag is
            // the text, and the dismissal is scheduled again.
            message = tag.toString()
            handler.sendEmptyMessageDelayed(1, 1500)
        }
        tv_dialog_show.text = message
        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)

            // Set after super.show() but still in time, because the fragment transaction runs
            // onCreateDialog later.
            message = tag.toString()

            // The task runs on the timer thread, so dismissal is posted to the handler created
            // with this fragment. The delay is 1 × 1500 = 1500 ms.
            timer.schedule(object : TimerTask() {
                override fun run() {

                    val message = Message()
                    message.what = 1
                    handler.sendMessage(message)
                    // Scheduling on a cancelled Timer throws IllegalStateException, so each
                    // instance schedules at most once.
                    timer.cancel()
                }
            }, (1 * 1500).toLong())

        } catch (e: Exception) {
            // Exceptions are reported to Bugly, not rethrown.
            CrashReport.postCatchedException(e)
        }

    }


}
