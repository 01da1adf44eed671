/*
 * Shows one web page in a WebView. onCreate reads "link" and "title" from the launching intent's
 * extras, loads the link and sets up zoom, wide viewport, overview mode, JavaScript and hardware
 * layering. One WebViewClient, held in a field, shows the progress bar while a page loads and
 * hides or shows the toolbar when the scale changes. onKeyDown lets the back key walk the
 * WebView's history before the activity's own handling runs.
 */
package com.dorvelio.xqwk.ui.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dorvelio.xqwk.R
import com.dorvelio.xq.base.BaseActivity
import kotlinx.android.synthetic.main.activity_network_item_show.*

class NetworkItemShowActivity : BaseActivity(){
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_item_show)
        img_network_close.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
        val bundl = Bundle()
        var extras = intent.extras
        webview_show.loadUrl(extras.getString("link"))
        webview_show.webViewClient = webViewClient
        webview_show.settings.setSupportZoom(true)
        webview_show.settings.useWideViewPort = true
        webview_show.settings.javaScriptEnabled = true
        webview_show.settings.loadWithOverviewMode = true
        webview_show.setLayerType(View.LAYER_TYPE_HARDWARE,null)
        // mixedContentMode only exists from Lollipop (API 21). On those versions, plain-http
        // resources inside an https page are blocked; older versions keep the WebView's default
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           webview_show.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        tv_title_text.text = extras.getString("title")
        // Consume long clicks so the WebView shows no context menu
        webview_show.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                return true
            }
        })
    }


    private val webViewClient = object : WebViewClient() {
        // onPageStarted and onPageFinished share one progress bar, so it is visible only between
        // the start and the finish of a page load.
        override fun onPageFinished(webView: WebView, s: String) {
            progressbar_show.visibility = View.GONE

        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            progressbar_show.visibility = View.VISIBLE

        }

        override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
            // The toolbar stays visible only if the page is scrolled to its top at the moment the
            // scale changes. Any nonzero scrollY at that moment hides it until a later scale
            // change happens at the top.
            if (webview_show.scrollY == 0) {
                //显示toolbar
                webview_toolbar.visibility = View.VISIBLE
            } else {
                //隐藏toolbar
                webview_toolbar.visibility = View.GONE
            }
            super.onScaleChanged(view, oldScale, newScale)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var flag = false
        // Returning true after goBack consumes the back press. The activity only gets the key, and
        // can close, once the WebView has no earlier page to return to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview_show.canGoBack()) {
            webview_show.goBack()
            flag = true
        } else {
            flag = super.onKeyDown(keyCode, event)
        }
        return flag
    }
}
