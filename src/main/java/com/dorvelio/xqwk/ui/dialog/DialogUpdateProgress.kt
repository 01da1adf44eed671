/*
 * Shows a download progress dialog that neither back nor an outside touch can close. It is updated
 * by local broadcasts that carry a DownloadBean under the "download" extra. The receiver is
 * registered when the dialog is created and unregistered in onDestroy, so it applies updates only
 * between those calls. When a download fails, tapping the message starts DownloadService again.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.LocalBroadcastManager
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.DownloadBean
import com.dorvelio.xqwk.service.DownloadService
import com.dorvelio.xqwk.util.StringUtils

class DialogUpdateProgress : DialogFragment() {

    companion object {
        private var progressMessageAction = "message_progress"

        fun getProgressAction(): String {
            return progressMessageAction
        }
    }

    private lateinit var bManager: LocalBroadcastManager
    private lateinit var progress_update: ProgressBar
    private lateinit var tv_progress_update: TextView

    // Receives download progress broadcasts and updates the dialog
    private val pro = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or action compares as not equal, so the broadcast is ignored.
            if (intent?.action.equals(getProgressAction())) {
                val downloadBean = intent!!.getParcelableExtra<Parcelable>("download") as DownloadBean

                // An error flag of 1 changes only the text and leaves the bar where it was. The
                // retry click checks for this exact text.
                if (downloadBean.isError == 1) {
                    tv_progress_update.text = "下载失败,请点击重试"
                } else {
                    progress_update.progress = downloadBean.progress

                    // The bar is updated before this check. At 100 the size text gives way to the
                    // success message. Below 100, for example at 40, the text shows the formatted
                    // current size, a slash and the formatted total.
                    if (downloadBean.progress == 100) {
                        tv_progress_update.text = "下载成功,请安装程序"
                    } else {
                        tv_progress_update.text = StringUtils.formatFileSize(downloadBean.currentFileSize) + "/" + StringUtils.formatFileSize(downloadBean.totalFileSize)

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
        val contentView = activity.layoutInflater.inflate(R.layout.dialog_progress, null)

        progress_update = contentView.findViewById(R.id.progress_update) as ProgressBar
        tv_progress_update = contentView.findViewById(R.id.tv_progress_update) as TextView

        dialog.setContentView(contentView)

        bManager = LocalBroadcastManager.getInstance(activity)
        val intentFilter = IntentFilter()
        intentFilter.addAction(DialogUpdateProgress.getProgressAction())

        bManager.registerReceiver(pro, intentFilter)

        val window = dialog.window

        val wlp = window.attributes

        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT

        tv_progress_update.setOnClickListener {
            // Retry depends on the displayed text, so this literal must match the one set in the
            // receiver's error branch.
            if (tv_progress_update.text == "下载失败,请点击重试") {

                //开始下载
                val intent = Intent(activity, DownloadService::class.java)
                activity.startService(intent)

            }
        }


        dialog.setCanceledOnTouchOutside(false)

        // Other keys return false and get their default handling.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                true
            } else {
                return@OnKeyListener false
            }
        })


        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // This unregistration pairs with the registration in onCreateDialog.
        bManager.unregisterReceiver(pro)
    }

}
