/*
 * Downloads an update APK in the background, reports its progress, then opens the system installer
 * or reports failure. onHandleIntent posts a progress notification and calls startDownload, which
 * subscribes to a DownloadAPI stream with a listener that feeds updateProgress. On completion,
 * showDownloadComplete runs one second later on a Timer thread. Progress, success and failure are
 * each sent as a local broadcast carrying a DownloadBean and are also posted as notifications.
 * Notification id 0 is the ongoing progress entry, id 1 means success and id 2 means failure.
 */
package com.dorvelio.xqwk.service

import android.app.IntentService
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.app.NotificationCompat
import android.support.v4.content.FileProvider
import android.support.v4.content.LocalBroadcastManager

import com.orhanobut.logger.Logger
import com.dorvelio.xq.base.BaseApplication
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.DownloadBean
import com.dorvelio.xqwk.network.DownloadAPI
import com.dorvelio.xqwk.network.download.DownloadProgressListener
import com.dorvelio.xqwk.ui.activity.Home_Activity
import com.dorvelio.xqwk.ui.dialog.DialogUpdateProgress
import com.dorvelio.xqwk.util.StringUtils
import com.dorvelio.xqwk.util.showToast

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.InputStream
import java.util.Timer
import java.util.TimerTask

/**
 *
 * Description：后台下载apk
 */
class DownloadService : IntentService("DownloadService") {
    var lastProgress: Int = 0
        private set
    /**
     * Built once in onHandleIntent and shared by every later notification, so settings such as the
     * progress bar carry over unless they are overwritten.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Assigned in startDownload before the download begins, and read again by showDownloadComplete
     * when it builds the install intent.
     */
    private var apkFile: File? = null

    override fun onHandleIntent(intent: Intent?) {
        Logger.d("onHandleIntent: " + intent)
        BaseApplication.context.showToast("下载中...")
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.wk_icon)
                .setContentTitle("下载最新版中")
                .setAutoCancel(true)
        // Id 0 is reused by updateProgress, so each progress update replaces this entry instead of
        // adding a new one.
        notificationManager!!.notify(0, notificationBuilder!!.build())
        startDownload()
    }
    private fun startDownload() {
        // progress
        val progressListener = object : DownloadProgressListener {
            override fun onDownloadProgress(bytesRead: Long, contentLength: Long, done: Boolean) {

                // Multiplying before dividing keeps the math in Long; for example, 512 of 2048
                // bytes gives 51200 / 2048 = 25, whereas dividing first would give 0.
                val progress = (100 * bytesRead / contentLength).toInt()
                // An update goes out while lastProgress is still 0 or when the new percentage is
                // above it.
                if (lastProgress == 0 || progress > lastProgress) {
                    val downloadBean = DownloadBean()
                    downloadBean.totalFileSize = contentLength
                    downloadBean.currentFileSize = bytesRead
                    downloadBean.progress = progress

                    updateProgress(downloadBean)
                }
            }
        }

        // download
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // This fixed path in the public Downloads directory is passed to download and is later
        // handed to the installer intent.
        apkFile = File(directory, "xqwk.apk")
        // The base URL comes from apkUrl through StringUtils.getBaseUrl, while the full apkUrl is
        // passed to download.
        val downloadAPI  : DownloadAPI = DownloadAPI(StringUtils.getBaseUrl(apkUrl), progressListener)
        val  observable : Observable<InputStream>?  = downloadAPI.download(apkUrl, apkFile!!)
        // If download returns null, the safe call skips the subscription, so no completion, error,
        // broadcast or install follows.
        observable?.subscribe(
                 object : Observer<InputStream> {
                     override fun onComplete() {
                            val timer = Timer()
                            // The one-second delay runs on the Timer's own thread, and cancelling
                            // from inside run ends that thread after this single task.
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    showDownloadComplete()
                                    timer.cancel()
                                }
                            }, 1000)
                     }
                     override fun onSubscribe(d: Disposable) {
                     }

                     override fun onNext(inputStream: InputStream) {
                     }

                     override fun onError(e: Throwable) {
                         applicationContext.showToast("下载失败")
                         // The ongoing progress entry is removed first, and the shared builder's
                         // bar is cleared so the failure notice shows no progress.
                         notificationManager!!.cancel(0)
                         notificationBuilder!!.setProgress(0, 0, false)
                         notificationBuilder!!.setContentTitle("小区示例")
                         notificationBuilder!!.setContentText("下载失败，请稍后重试")

                         val homeIntent = Intent(this@DownloadService, Home_Activity::class.java)
                         // Request code 2 together with FLAG_UPDATE_CURRENT makes a matching
                         // pending intent be updated in place rather than duplicated; tapping it
                         // opens Home_Activity.
                         val pendingIntent = PendingIntent.getActivity(this@DownloadService, 2,
                                 homeIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                         notificationBuilder!!.setContentIntent(pendingIntent)
                         notificationManager!!.notify(2, notificationBuilder!!.build())

                         val downloadBean = DownloadBean()
                         downloadBean.totalFileSize = 1
                         downloadBean.currentFileSize = 1
                         downloadBean.progress = 1
                         // isError = 1 lets a broadcast receiver tell this failure apart from a
                         // normal progress update.
                         downloadBean.isError = 1
                         sendProgressBroadcast(downloadBean)
                     }
                 }
        )


    }

    private fun showDownloadComplete() {
        val downloadBean = DownloadBean()
        downloadBean.progress = 100
        // Only progress is set here, at 100, so the receiver can treat the download as finished.
        sendProgressBroadcast(downloadBean)

        notificationManager!!.cancel(0)
        notificationBuilder!!.setProgress(0, 0, false)
        notificationBuilder!!.setContentTitle("小区示例")
        notificationBuilder!!.setContentText("下载成功")
        notificationManager!!.notify(1, notificationBuilder!!.build())
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws.
            val uriForFile = FileProvider.getUriForFile(BaseApplication.context, "com.dorvelio.xqwk.my.provider", apkFile!!)
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }

        startActivity(intent)
    }


    private fun updateProgress(downloadBean: DownloadBean) {

        sendProgressBroadcast(downloadBean)

        // A max of 100 makes the bar match the integer percentage computed in the progress
        // listener.
        notificationBuilder!!.setProgress(100, downloadBean.progress, false)
        notificationBuilder!!.setContentText(StringUtils.formatFileSize(downloadBean.currentFileSize) + "/" + StringUtils.formatFileSize(downloadBean.totalFileSize)
        )
        notificationManager!!.notify(0, notificationBuilder!!.build())
    }

    private fun sendProgressBroadcast(downloadBean: DownloadBean) {
        val intent = Intent(DialogUpdateProgress.getProgressAction())
        intent.putExtra("download", downloadBean)
        // LocalBroadcastManager delivers only inside this process, to receivers registered for
        // DialogUpdateProgress's action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        // Removes the progress notification when the app's task is swiped away.
        notificationManager!!.cancel(0)
    }

    /**
     * apkUrl is lateinit, so it must be set before the service starts, or startDownload throws
     * when it reads it.
     */
    companion object {
        private val TAG = "DownloadService"

        //Download APK地址
        lateinit var apkUrl:String
    }
}
