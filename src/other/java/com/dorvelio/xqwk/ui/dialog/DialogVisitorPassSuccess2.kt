/*
 * Shows a visitor-pass dialog built from a VisitorPassDialogBean2 passed in the fragment
 * arguments, filling in name, number, plate, times, room, password and a QR code of the pass ID.
 * The confirm button captures the card layout as a bitmap. Depending on zftype, it either sends
 * that bitmap as an image to a WeChat chat or saves it and shares the file to QQ. The fragment is
 * itself the QQ IUiListener, so QQ results routed through onActivityResult end in onComplete,
 * onError or onCancel. onCreateDialog must run before any share, since it creates both SDK
 * handles.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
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
import com.dorvelio.xqwk.bean.VisitorPassDialogBean2
import com.dorvelio.xqwk.util.buildTransaction
import com.dorvelio.xqwk.util.bmpToByteArray
import com.dorvelio.xqwk.util.getCacheBitmapFromView
import com.dorvelio.xqwk.util.saveBitmap
import com.yzq.zxinglibrary.encode.CodeCreator

class DialogVisitorPassSuccess2 : DialogFragment(), IUiListener {


    /**
     * Read from the "visitorPassMessage2" argument; stays null when the bundle is empty, in which
     * case the views keep their layout text.
     */
    var visitorMessage:VisitorPassDialogBean2? = null
    /**
     * Created in onCreateDialog with the app id from resources; used only by the WeChat branch.
     */
    private var api: IWXAPI? = null
    private lateinit var mTencentQQ: Tencent
    /**
     * Holds the latest card snapshot between capture and sharing.
     */
    var bmp: Bitmap? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the QQ SDK with this fragment as listener, before the
        // share-specific check below.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
        // QQ SDK request and result codes
        if (requestCode == Constants.REQUEST_API) {
            if (resultCode == Constants.REQUEST_QQ_SHARE || resultCode == Constants.REQUEST_QZONE_SHARE || resultCode == Constants.REQUEST_OLD_SHARE) {
                Tencent.handleResultData(data, this);
            }
        }
    }

    /**
     * A successful QQ share shows a toast and closes the dialog.
     */
    override fun onComplete(p0: Any?) {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show()
        dialog.dismiss()
    }


    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        api = WXAPIFactory.createWXAPI(activity, resources.getString(R.string.wei_xin_app_id))
        mTencentQQ = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        // Arguments must be set on the fragment; a missing bundle throws here.
        val args = arguments!!
        if (!args.isEmpty) {
            visitorMessage = args.getSerializable("visitorPassMessage2") as VisitorPassDialogBean2
        }
        val dialog = Dialog(
            activity,
            R.style.DialogShowStyle
        )
        // Inflated without a parent because the dialog's content view is set from it just after.
        val root = activity!!.layoutInflater.inflate(R.layout.recycle_visiton_pass_message3, null)

        val tvVisitorName: TextView = root.findViewById(R.id.tv_visitor_name2)
        val tvVisitorNumber:TextView = root.findViewById(R.id.tv_visitor_number2)
        val tvVisitorCar: TextView = root.findViewById(R.id.tv_visitor_car2)
        val tvVisitorNowTime:TextView = root.findViewById(R.id.tv_visitor_now_time2)
        val tvVisitorEndTime:TextView = root.findViewById(R.id.tv_visitor_endtime2)
        val tvVisitorRoom:TextView = root.findViewById(R.id.tv_visitor_room2)
        val tvVisitorpasswork:TextView = root.findViewById(R.id.tv_visitor_passwork2)
        val imgVisitorpasspost:ImageView = root.findViewById(R.id.img_visitor_xzing2)
        val btnCancel: TextView = root.findViewById(R.id.tv_dialog_no2)
        val btnOk: TextView = root.findViewById(R.id.tv_dialog_ok2)
        val cardView = root.findViewById<LinearLayout>(R.id.line_visiter_card2)

        dialog.setContentView(root)

        // Width fills the screen and height follows the content.
        val window = dialog.window!!
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog.setCanceledOnTouchOutside(true)

        if (visitorMessage!=null){

            tvVisitorName.text = visitorMessage!!.guestName
            tvVisitorNumber.text = visitorMessage!!.guestNumber
            tvVisitorCar.text = "车牌号码：${visitorMessage!!.carno}"
            tvVisitorNowTime.text = visitorMessage!!.createTime
            tvVisitorEndTime.text = "有效期至："+visitorMessage!!.endTime
            tvVisitorRoom.text = visitorMessage!!.roomName
            tvVisitorpasswork.text = "来访有效密码：${visitorMessage!!.passwd}"

            try {
                // Encodes passportId as a 300 by 300 pixel QR image; on WriterException the image
                // view is left unset.
                val bitmap = CodeCreator.createQRCode(visitorMessage?.passportId,300,300,null)
                imgVisitorpasspost.setImageBitmap(bitmap)
            } catch (e: WriterException) {}


        }
        btnCancel.setOnClickListener { dialog.dismiss() }

        btnOk.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // zftype picks the channel: 1 for WeChat, 2 for QQ; any other value only dismisses
                // the dialog.
                if (visitorMessage?.zftype==1){
                    try {
                        // Snapshot of the card layout, so the shared image matches what the user
                        // sees; if capture throws, a toast shows and the return keeps the dialog
                        // open.
                        bmp = cardView.getCacheBitmapFromView()
                    }catch (e:Exception){
                        Toast.makeText(activity,"分享失败，请重试", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val imgObj = WXImageObject(bmp)

                    val msg = WXMediaMessage()
                    msg.mediaObject = imgObj

                    // The thumbnail is scaled to a fixed 200 by 150 with filtering, whatever the
                    // card's aspect ratio.
                    val thumbBmp = Bitmap.createScaledBitmap(bmp,200,150,true)
                    bmp?.recycle()
                    msg.thumbData = thumbBmp.bmpToByteArray(true)

                    val req = SendMessageToWX.Req()
                    req.transaction = buildTransaction("img")
                    req.message = msg
                    // Targets a WeChat chat session scene.
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    api?.sendReq(req)

                }else if (visitorMessage?.zftype==2){
                    try {
                        bmp = cardView.getCacheBitmapFromView()
                    }catch (e:Exception){
                        Toast.makeText(activity,"分享失败，请重试", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // QQ image sharing takes a local file path, so the snapshot is written to
                    // storage first and its path passed on.
                    val path = saveBitmap(activity!!,bmp!!)
                    shareImgToQQ(path!!)
                }
                // Reached after either share call returns, so the dialog closes without waiting
                // for the share result.
                dialog.dismiss()

            }
        })

        return dialog
    }

    /**
     * Shows the QQ SDK's error message in a long toast; a null error is ignored.
     */
    override fun onError(p0: UiError?) {
        if (p0!=null){
            Toast.makeText(activity, p0.errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds an image-type QQ share bundle pointing at the local file and hands it to the SDK with
     * this fragment as callback.
     */
    fun shareImgToQQ(imgUrl: String) {
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        Logger.e("imgUrl::$imgUrl")
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgUrl)
        mTencentQQ.shareToQQ(activity, params, this)
    }

    /**
     * A cancelled QQ share gives no feedback.
     */
    override fun onCancel() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
