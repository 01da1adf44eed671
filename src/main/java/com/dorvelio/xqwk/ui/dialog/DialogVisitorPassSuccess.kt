/*
 * Shows a visitor pass in a dialog, filled from a VisitorPassDialogBean read from the fragment
 * arguments, with a QR code generated from the pass ID. Two image buttons capture the card layout
 * as a bitmap, keep it in the bitmap field, and share it. The QQ path saves the bitmap to a file
 * and hands that path to the Tencent SDK, with this fragment as the listener. The WeChat path
 * sends the bitmap and a 200 by 150 thumbnail through IWXAPI. Both SDK handles are created in
 * onCreateDialog, so shareToQQ and the share buttons work only after it has run, and QQ results
 * come back through onActivityResult as toasts.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.zxing.WriterException
import com.orhanobut.logger.Logger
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
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.VisitorPassDialogBean
import com.dorvelio.xqwk.util.bitmapToThumbData
import com.dorvelio.xqwk.util.captureViewToFile
import com.dorvelio.xqwk.util.createTransaction
import com.dorvelio.xqwk.util.saveBitmapToFile
import com.yzq.zxinglibrary.encode.CodeCreator

/**
 * Acts as its own QQ share listener, so the Tencent SDK reports share outcomes to onComplete,
 * onCancel and onError in this class.
 */
class DialogVisitorPassSuccess : DialogFragment(), IUiListener {

    /**
     * Stays null when the arguments hold no entries, and then the text fields and QR code keep
     * whatever the layout defines.
     */
    private var visitorPass: VisitorPassDialogBean? = null
    private var wxApi: IWXAPI? = null
    private lateinit var mTencentQQ: Tencent
    /**
     * Holds the most recent capture of the card layout; each share click overwrites it before
     * using it.
     */
    private var bitmap: Bitmap? = null


    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    fun getBitmap(): Bitmap? {
        return bitmap
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
        mTencentQQ = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        val bundle = arguments
        // The pass is read only when the arguments have at least one entry, under the
        // "visitorPassMessage" key.
        if (!bundle.isEmpty) {
            visitorPass = bundle.getSerializable("visitorPassMessage") as VisitorPassDialogBean
        }
        val dialog = Dialog(activity, R.style.DialogShowStyle)
        val inflate = activity.layoutInflater.inflate(R.layout.recycle_visiton_pass_message, null)
        val name = inflate.findViewById<TextView>(R.id.tv_visitor_name)
        val number = inflate.findViewById<TextView>(R.id.tv_visitor_number)
        val car = inflate.findViewById<TextView>(R.id.tv_visitor_car)
        val nowTime = inflate.findViewById<TextView>(R.id.tv_visitor_now_time)
        val endTime = inflate.findViewById<TextView>(R.id.tv_visitor_endtime)
        val room = inflate.findViewById<TextView>(R.id.tv_visitor_room)
        val passwork = inflate.findViewById<TextView>(R.id.tv_visitor_passwork)
        val imgVisitorXzing = inflate.findViewById<ImageView>(R.id.img_visitor_xzing)
        val imgVisitorShareQq = inflate.findViewById<ImageView>(R.id.img_visitor_share_qq)
        val imgVisitorShareWeixin = inflate.findViewById<ImageView>(R.id.img_visitor_share_weixin)
        val card = inflate.findViewById<LinearLayout>(R.id.line_visiter_card)
        with(dialog) {
            setContentView(inflate)
            // MATCH_PARENT width lets the pass span the screen, while WRAP_CONTENT height sizes
            // the window to the card.
            val lp = dialog.window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
            setCanceledOnTouchOutside(true)
        }
        if (visitorPass != null) {
            name.text = visitorPass?.guestName
            number.text = visitorPass?.guestNumber
            car.text = "车牌号码：" + visitorPass?.carno
            nowTime.text = visitorPass?.createTime
            endTime.text = "有效期至：" + visitorPass?.endTime
            room.text = visitorPass?.roomName
            passwork.text = "来访有效密码：" + visitorPass?.passwd
            try {
                // Encodes the pass ID as a 300 by 300 pixel QR code; if encoding throws
                // WriterException, the image view is left without a code.
                val mBitmap = CodeCreator.createQRCode(visitorPass?.passportId, 300, 300, null)
                imgVisitorXzing.setImageBitmap(mBitmap)
            } catch (exception: WriterException) {
            }
        }


        imgVisitorShareQq.setOnClickListener {//分享到了qq
            try {
                // The !! turns a null capture into an exception, so a failed capture and a null
                // capture both end in the retry toast without sharing.
                setBitmap(captureViewToFile(card)!!)
            } catch (e: Exception) {
                Toast.makeText(activity, "分享失败，请重试", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The QQ SDK takes a local file path rather than a bitmap, so the capture is written
            // to storage first.
            val filePath = saveBitmapToFile(activity, getBitmap()!!)
            shareToQQ(filePath!!)
        }
        imgVisitorShareWeixin.setOnClickListener {//分享到了微信
            try {
                setBitmap(captureViewToFile(card)!!)
            } catch (e: Exception) {
                Toast.makeText(activity, "分享失败，请重试", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val imgObj = WXImageObject(getBitmap())
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            // The 200 by 150 thumbnail is made before the full bitmap is recycled, since a
            // recycled bitmap can no longer be scaled.
            val thumbBmp = Bitmap.createScaledBitmap(getBitmap(), 200, 150, true)
            getBitmap()?.recycle()
            msg.thumbData = bitmapToThumbData(thumbBmp, true)
            val req = SendMessageToWX.Req()
            req.transaction = createTransaction("img")
            req.message = msg
            // WXSceneSession sends the image to a chat conversation rather than to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession
            wxApi?.sendReq(req)

        }

        return dialog
    }

    /**
     * Called by the QQ button with the saved file path; the outcome arrives later through this
     * fragment's listener methods.
     */
    fun shareToQQ(imgUrl: String) {
        val bundle = Bundle()
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        Logger.d("imgUrl::$imgUrl")
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgUrl)
        mTencentQQ.shareToQQ(activity, bundle, this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing the result to Tencent lets the SDK route QQ's reply to this listener; without
        // this call, no share toast would appear.
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
        // QQ SDK API request with one of its share result codes
        if (requestCode == Constants.REQUEST_API) {
            if (resultCode == Constants.REQUEST_QQ_SHARE || resultCode == Constants.REQUEST_QZONE_SHARE || resultCode == Constants.REQUEST_OLD_SHARE) {
                Tencent.handleResultData(data, this)
            }
        }
    }

    /**
     * Any completion counts as success; the returned object is not inspected.
     */
    override fun onComplete(o: Any?) {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show()
    }

    override fun onCancel() {
        Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show()
    }

    /**
     * A null error shows no toast.
     */
    override fun onError(e: UiError?) {
        if (e != null) {
            Toast.makeText(activity, e.errorMessage, Toast.LENGTH_LONG).show()
        }
    }
}
