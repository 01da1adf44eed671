/*
 * Shows a paged list of visitor pass cards for the user stored under the "userid" preference, and
 * lets each card be shared as an image to WeChat or QQ. onCreate attaches the presenter, wires the
 * RecyclerView and asks for the first page. The presenter answers through showVisitorPass or
 * showVisitorPassMessageError, and the adapter's load-more listener asks for each later page. A
 * share tap renders the tapped card's view into shareBitmap. WeChat gets it directly, while QQ
 * first needs storage permission, a saved file and shareToQq, with its result coming back through
 * onActivityResult to this activity's IUiListener methods.
 */
package com.dorvelio.xqwk.ui.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.connect.common.Constants
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.VisitorPassBean
import com.dorvelio.xqwk.mvp.presenter.VisitorPassMessagePersenter
import com.dorvelio.xqwk.mvp.vieww.VisitorPassMessageView
import com.dorvelio.xqwk.ui.adapter.VisitorPassMessageAdapter
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.bitmapToByteArray
import com.dorvelio.xqwk.util.buildTransaction
import com.dorvelio.xqwk.util.createBitmapFromView
import com.dorvelio.xqwk.util.saveBitmapToFile
import com.dorvelio.xqwk.util.showSettingDialog
import kotlinx.android.synthetic.main.activity_visiton_pass_message.*
import java.util.HashMap

class VisitonPassMessageActivity : BaseActivity(), IUiListener, VisitorPassMessageView.View {

    private var userId: String by Preference(this, "userid", "")
    private var passportList = mutableListOf<VisitorPassBean.PassportListBean>()
    private var notDataView: View? = null
    private var emptyImage: ImageView? = null
    private var emptyTip: TextView? = null
    /**
     * Written by the share handler and read later in the permission callback, so it holds the most
     * recently captured card, not necessarily the one whose permission result is arriving.
     */
    var shareBitmap: Bitmap? = null


    //微信分享
    private var wxApi: IWXAPI? = null

    //qq分享
    private var tencentQq: Tencent? = null


    /**
     * Built over passportList, and showVisitorPass appends to that same list before calling
     * notifyDataSetChanged, so rows are added here and not by handing the adapter a new list.
     */
    private val passportAdapter by lazy { VisitorPassMessageAdapter(this@VisitonPassMessageActivity, passportList) }

    /**
     * Advanced by showVisitorPass after each successful response, so the next request asks for the
     * following page; an error leaves it unchanged, so a retry repeats the same page.
     */
    private var page = 1
    private val pagesize = "4"
    /**
     * Reused for every request, with both keys overwritten each time, so no stale keys build up.
     */
    private val queryParams = HashMap<String, String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visiton_pass_message)
        // Must come before requestPassports so the presenter has a view to deliver results to;
        // this first access also creates the lazy presenter.
        presenter.attachView(this)
        img_visitor_pass_message_close.setOnClickListener {
            this.finish()
        }
        rcy_visitor_pass_message.layoutManager = LinearLayoutManager(this)
        rcy_visitor_pass_message.adapter = passportAdapter
        //请求访客通行消息
        requestPassports()
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        tencentQq = Tencent.createInstance("YOUR_QQ_APP_ID", this.applicationContext)

        notDataView = layoutInflater.inflate(
                R.layout.empty_view,
                rcy_visitor_pass_message.parent as ViewGroup, false)
        emptyImage = notDataView!!.findViewById<ImageView>(R.id.empty_view_ic)
        emptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        emptyTip!!.text = "无访客通行生成记录"
        emptyImage!!.visibility = View.GONE
        // The adapter calls this when the list is scrolled to its end, and showVisitorPass or the
        // error path ends that loading state.
        passportAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            requestPassports()
        }, rcy_visitor_pass_message)

        passportAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.img_visitor_share_weixin -> {//微信分享
                    //分享
                    try {
                        // The card is captured from its on-screen view; if no view is found or it
                        // has no size, a !! throws inside the try, the toast is shown and nothing
                        // is shared.
                        shareBitmap = createBitmapFromView(adapter.getViewByPosition(rcy_visitor_pass_message, position, R.id.line_visiter_card)!!)!!

                    } catch (e: Exception) {
                        Toast.makeText(this@VisitonPassMessageActivity,"分享失败，请重试",Toast.LENGTH_SHORT).show()
                        return@OnItemChildClickListener
                    }

                    val imgObj = WXImageObject(shareBitmap)
                    val msg = WXMediaMessage()
                    msg.mediaObject = imgObj
                    // Always 200 by 150 pixels whatever the card's shape, so the thumbnail may be
                    // stretched.
                    val thumb = Bitmap.createScaledBitmap(shareBitmap!!, 200, 150, true)
                    shareBitmap?.recycle()
                    msg.thumbData = bitmapToByteArray(thumb, true)

                    val req = SendMessageToWX.Req()
                    req.transaction = buildTransaction("img")
                    req.message = msg
                    // Sends to a chat session rather than to Moments.
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    wxApi?.sendReq(req)

                }

                R.id.img_visitor_share_qq -> {//QQ分享代码
                    //分享
                    try {
                        shareBitmap = createBitmapFromView(adapter.getViewByPosition(rcy_visitor_pass_message, position, R.id.line_visiter_card)!!)!!

                    } catch (e: Exception) {
                        Toast.makeText(this@VisitonPassMessageActivity,"分享失败，请重试",Toast.LENGTH_SHORT).show()
                        return@OnItemChildClickListener
                    }

                    // The bitmap is captured before the permission dialog, while the tapped row's
                    // view still exists. The combined result is granted only when both permissions
                    // are; on a permanent denial the settings dialog is offered, and a plain
                    // denial does nothing.
                    RxPermissions(this@VisitonPassMessageActivity).requestEachCombined(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe { t ->
                                if (t.granted) {
                                    val path = saveBitmapToFile(this@VisitonPassMessageActivity,shareBitmap!!)
                                    shareToQq(path!!)
                                } else if (!t.shouldShowRequestPermissionRationale) {
                                    showSettingDialog(this@VisitonPassMessageActivity,"是否去设置中打开读取权限？")
                                }
                            }
                }
            }
        })

    }

    private fun requestPassports() {
        queryParams["page"] = page.toString()
        queryParams["pagesize"] = pagesize
        presenter.loadVisitorPassMessage(userId, queryParams)
    }


    /**
     * 分享图片到QQ
     * @param imgUrl
     */
    fun shareToQq(imgUrl: String) {
        val params = Bundle()
        params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        Logger.d("imgUrl::$imgUrl")
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgUrl)
        tencentQq!!.shareToQQ(this, params, this)
    }

    /**
     * Example: page 1 returns 4 items, so they are shown and page becomes 2; page 2 returns none,
     * so loadMoreEnd stops further loading and page becomes 3. An empty first page shows the empty
     * view instead, and a short but non-empty page still allows another request.
     */
    override fun showVisitorPass(result: VisitorPassBean) {
        if (result.passportList.isEmpty() && page == 1) {
            passportAdapter.setEmptyView(notDataView)
        } else {
            val newList = result.passportList
            passportList.addAll(newList)
            passportAdapter.notifyDataSetChanged()
            if (newList.isEmpty()) {
                passportAdapter.loadMoreEnd()
            } else {
                passportAdapter.loadMoreComplete()
            }
        }
        page++

    }

    //qq获取回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Routes the result to this activity's onComplete, onCancel or onError.
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
        if (requestCode == Constants.REQUEST_API) {
            if (resultCode == Constants.REQUEST_QQ_SHARE || resultCode == Constants.REQUEST_QZONE_SHARE || resultCode == Constants.REQUEST_OLD_SHARE) {
                Tencent.handleResultData(data, this)
            }
        }
    }

    //qq回调监听
    override fun onComplete(p0: Any?) {
        Toast.makeText(this@VisitonPassMessageActivity, "分享成功", Toast.LENGTH_SHORT).show()
    }

    override fun onCancel() {
        Toast.makeText(this@VisitonPassMessageActivity, "取消分享", Toast.LENGTH_SHORT).show()
    }

    /**
     * A null error shows nothing.
     */
    override fun onError(p0: UiError?) {
        p0?.let {
            Toast.makeText(this@VisitonPassMessageActivity, it.errorMessage, Toast.LENGTH_LONG).show()
        }
    }


    /**
     * loadMoreFail applies only while a load-more is running, so a failed first-page request skips
     * it and goes straight to handleHttpError.
     */
    override fun showVisitorPassMessageError(msg: String, code: Int) {
        if (passportAdapter.isLoading()) {
            passportAdapter.loadMoreFail()
        }
        handleHttpError(msg, code)
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches so the presenter has no view to deliver results to after the activity is gone.
        presenter.detachView()
    }

    private val presenter: VisitorPassMessagePersenter by lazy { VisitorPassMessagePersenter() }

}
