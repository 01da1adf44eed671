/*
 * Shows a confirmation screen filled from the launching intent's extras, plus an image loaded from
 * a stored URL, and lets the user share a snapshot of that screen to WeChat or QQ. onCreate wires
 * all three buttons to one click listener and creates both share clients. shareBitmap holds the
 * latest capture from the moment it is taken until it is sent. WeChat gets the bitmap directly
 * with a thumbnail, while QQ needs storage permission so the bitmap can be saved and passed as a
 * file path. QQ results return through onActivityResult, which hands them to the Tencent SDK so
 * this activity's IUiListener callbacks can show a toast.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.annotation.RequiresApi
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.orhanobut.logger.Logger
import com.squareup.picasso.Picasso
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
import com.dorvelio.xqwk.util.bitmapToByteArray
import com.dorvelio.xqwk.util.captureView
import com.dorvelio.xqwk.util.checkPermission
import com.dorvelio.xqwk.util.createTransaction
import com.dorvelio.xqwk.util.saveBitmap
import com.dorvelio.xqwk.util.showMessage
import com.dorvelio.xqwk.util.Preference

import java.text.SimpleDateFormat
import java.util.Date

@RequiresApi(Build.VERSION_CODES.M)
class ImpowerSuccessActivity : BaseActivity(),IUiListener {
    /**
     * Read through the Preference delegate under the key apkUrl; onCreate uses it as the source
     * URL for img_impower_success.
     */
    private var apkurl: String by Preference(this,"apkUrl","")

    /**
     * A single listener serves the back button and both share buttons, choosing the action by the
     * clicked view's id.
     */
    private val clickListener = object : View.OnClickListener{
        override fun onClick(v: View) {
            when(v.id){
                R.id.img_impower_success_back ->{
                    this@ImpowerSuccessActivity.finish()
                }
                R.id.img_share_weixin ->{
                    try {
                        // Captures the line_impower_success layout as a bitmap; any exception,
                        // including a null result hitting !!, shows a retry toast and ends the
                        // WeChat share.
                        shareBitmap = captureView(findViewById<LinearLayout>(R.id.line_impower_success))!!
                    } catch (e: Exception) {
                        Toast.makeText(this@ImpowerSuccessActivity,"分享失败，请重试",Toast.LENGTH_SHORT).show()
                        return
                    }
                    //用WXImageObject承载我们要分享的图片，只需要传入图片的Bitmap对象即可
                    val imgobj = WXImageObject(shareBitmap)
                    //用WXMediaMessage包装一下
                    val msg = WXMediaMessage()
                    //设置媒体数据类型，即传入刚才创建的WXImageObject对象
                    msg.mediaObject = imgobj
                    // Builds the thumbnail at a fixed 200x150 with filtering, whatever the
                    // captured size, so a 1080x1920 capture is squeezed to 200x150.
                    val thumb = Bitmap.createScaledBitmap(shareBitmap, 200, 150, true)
                    shareBitmap?.recycle()

                    msg.thumbData = bitmapToByteArray(thumb,true)
                    //构造一个Req
                    val req = SendMessageToWX.Req()
                    // Each request carries a transaction value built by createTransaction from the
                    // tag img, with the message attached.
                    req.transaction = createTransaction("img")
                    req.message = msg
                    //设置发送的目标场景为微信会话
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    //调用api接口发送数据到微信
                    wxApi?.sendReq(req)
                }
                R.id.img_share_qq ->{
                    try {

                        shareBitmap = captureView(findViewById<LinearLayout>(R.id.line_impower_success))
                    } catch (e: Exception) {
                        Toast.makeText(this@ImpowerSuccessActivity,"分享失败，请重试",Toast.LENGTH_SHORT).show()
                    }
                    // QQ is given a local image path rather than a bitmap, so both read and write
                    // storage must be granted before the capture is saved.
                    if (checkPermission(
                            this@ImpowerSuccessActivity,
                            "android.permission.READ_EXTERNAL_STORAGE")
                        &&
                        checkPermission(
                            this@ImpowerSuccessActivity,
                            "android.permission.WRITE_EXTERNAL_STORAGE")){
                        val cacheDir = Environment.getExternalStorageDirectory().toString() +"/QQshare/"
                        try{
                            // saveBitmap returns the saved file's path as a string, which
                            // shareToQq passes to QQ as the local image URL.
                            shareToQq(saveBitmap(this@ImpowerSuccessActivity,shareBitmap!!)!!)

                        }catch (e:Exception){
                        }

                    }else{
                        // Each permission result arrives separately; only one that is refused with
                        // no rationale allowed prompts the settings message, and the share does
                        // not start here, so the user taps QQ again.
                        RxPermissions(this@ImpowerSuccessActivity).requestEach(
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE")
                            .subscribe { permission -> if (permission.granted || permission.shouldShowRequestPermissionRationale) {
                                //已授权或仍可再次询问
                            } else {
                                //不再询问
                                showMessage(this@ImpowerSuccessActivity,"是否去设置中打开读取权限？")
                            } }

                    }

                }
            }
        }

    }
    /**
     * Latest captured screen, set by whichever share branch ran last.
     */
    private var shareBitmap : Bitmap? = null

    private var wxApi : IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impower_success)

        findViewById<ImageView>(R.id.img_impower_success_back).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.img_share_weixin).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.img_share_qq).setOnClickListener(clickListener)
        // Both clients are created here before any click can use them; mTencentQQ is lateinit and
        // must be set before shareToQq runs.
        wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID")
        mTencentQQ = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext)
        val bundle = getIntent().extras

        // The launching intent must carry extras; name, mobile, endtime, room and type are read as
        // strings, with labels added to phone and end time.
        if(!bundle!!.isEmpty){
            findViewById<TextView>(R.id.tv_impower_success_name).setText(bundle.getString("name"))
            findViewById<TextView>(R.id.tv_impower_success_phone).setText("手机号码："+bundle.getString("mobile"))
            findViewById<TextView>(R.id.tv_impower_success_endtime).setText("有效期至："+bundle.getString("endtime"))
            findViewById<TextView>(R.id.tv_impower_success_room).setText(bundle.getString("room"))
            findViewById<TextView>(R.id.tv_impower_success_type).setText(bundle.getString("type"))
        }

        // Stamps the time the screen opened in year-month-day hour:minute:second form.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date(System.currentTimeMillis())

        findViewById<TextView>(R.id.tv_now_time).setText(sdf.format(date))
        // The code drawable shows while loading and stays if loading fails.
        Picasso.get().load(apkurl).placeholder(R.drawable.code)
            .error(R.drawable.code)
            .into(findViewById<ImageView>(R.id.img_impower_success))
    }


    private lateinit var mTencentQQ : Tencent
    /**
     * Sends an image-only share to QQ with this activity as the result listener.
     */
    fun shareToQq(imgUrl: String){
        val params = Bundle()

        //5 表示纯图片分享
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        Logger.d("imgUrl::"+imgUrl)
        // The path goes under the key imageLocalUrl.
        params.putString("imageLocalUrl", imgUrl)
        mTencentQQ.shareToQQ(this, params, this);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Routes the returned result to this activity's listener methods.
        Tencent.onActivityResultData(requestCode,resultCode,data,this)
        //QQ分享回调的请求码和结果码
        if (requestCode == Constants.REQUEST_API) {
            // For share result codes, the data is also passed to handleResultData.
            if (resultCode == Constants.REQUEST_QQ_SHARE || resultCode == Constants.REQUEST_QZONE_SHARE  || resultCode == Constants.REQUEST_OLD_SHARE) {
                Tencent.handleResultData(data, this);
            }
        }
    }

    /**
     * Any completed share shows a short success toast; the response is not read.
     */
    override fun onComplete(response: Any?) {
        Toast.makeText(this@ImpowerSuccessActivity, "分享成功", Toast.LENGTH_SHORT).show();

    }

    /**
     * Cancelling a share does nothing.
     */
    override fun onCancel() {
    }

    /**
     * A non-null error shows its message as a long toast.
     */
    override fun onError(error: UiError?) {
        if (error != null) {
            Toast.makeText(this@ImpowerSuccessActivity, error.errorMessage, Toast.LENGTH_LONG).show()
        }
    }
}
