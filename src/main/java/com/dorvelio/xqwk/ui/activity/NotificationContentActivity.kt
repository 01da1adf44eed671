/*
 * Shows one notification's HTML body in a WebView, looked up by a content id that arrives either
 * as an intent extra or as a query parameter of the launching URI. onCreate attaches the presenter
 * and starts the request with the stored userid. The presenter then calls back
 * showLoading/hideLoading and either showNotificationContent or showError. onDestroy detaches it
 * again. A WebViewClient keeps the progress bar visible between the start and finish of each page
 * load.
 */
package com.dorvelio.xqwk.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.bean.NotifitcationContentBean
import com.dorvelio.xqwk.mvp.presenter.NotificationContentPersenter
import com.dorvelio.xqwk.mvp.vieww.NotificationContentView
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.Preference

class NotificationContentActivity : BaseActivity(), NotificationContentView.View {

    /**
     * Read through the Preference delegate under key "userid", with "" as the default when nothing
     * is stored.
     */
    private var userid: String by Preference(this,"userid","")

    /**
     * The only entry ever put here is "userid", so each content request carries just that one
     * parameter.
     */
    private var params: HashMap<String, String> = HashMap()

    private val notificationContentPersenter: NotificationContentPersenter by lazy { NotificationContentPersenter() }

    /**
     * Shows the progress bar when a page starts loading and hides it when loading finishes.
     */
    private var webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, s: String) {
            // 页面加载完成，主动隐藏加载progress
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        }

        override fun onPageStarted(view: WebView, s: String, bitmap: Bitmap?) {
            // 显示加载progress
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.dorvelio.xqwk.R.layout.activity_notification_content)
        notificationContentPersenter.attachView(this)
        findViewById<ImageView>(R.id.img_notifi_msg_close).setOnClickListener {
            finish()
        }
        // There are two launch routes. Extras with statue "informMessage" carry contentid
        // directly; any other launch reads it from the data URI, so "...?contentid=42" yields
        // "42".
        if (intent.extras?.getString("statue")=="informMessage" ) {
            params.put("userid", userid)

            // If no contentid extra is present, no request is sent and the page stays blank.
            if (intent.extras?.getString("contentid")!=null) {
                notificationContentPersenter.loadNotificationContent(intent.extras?.getString("contentid")!!, params)
            }
        }
        else {
            // A launch that has neither the extra nor a data URI loads nothing.
            if (this.intent.data != null) {
                val uri = this.intent.data
                val url = uri.toString()
                val contentid = uri.getQueryParameter("contentid")

                Logger.d(url)
                params.put("userid", userid)

                notificationContentPersenter.loadNotificationContent(contentid!!, params)
            }
        }


    }

    override fun showNotificationContent(result: NotifitcationContentBean) {
        // The HTML string is rendered from memory with a null base URL and utf-8 encoding, not
        // fetched from the network.
        findViewById<WebView>(R.id.webview).loadDataWithBaseURL(null,result.content.content,"text/html","utf-8",null)
        findViewById<WebView>(R.id.webview).webViewClient = webViewClient
    }

    override fun showError(message: String, errorCode: Int) {
        handleHttpError(message,errorCode)
    }

    override fun showLoading() {
        // Shown under tag "load"; hideLoading dismisses the same shared instance.
        loadingDialog.instance.show(fragmentManager,"load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with attachView in onCreate.
        notificationContentPersenter.detachView()
    }
}
