/*
 * Displays a parking order passed in intent extras, writes its fields through Preference
 * delegates, and lets the user pay with WeChat or Alipay. Tapping the pay button opens DialogPay,
 * and its choice returns through onPayTypeSelected. That method fills params and asks the
 * presenter for payment data. For WeChat, the returned fields are copied into a PayReq, sent
 * through iwxAPI, and the activity finishes. For Alipay, the order string goes to PayTask on a
 * worker thread, and the result is posted to mHandler on the main thread, which opens
 * PaySuccessActivity with errorCode "0" or "-1".
 */
package com.dorvelio.xqwk.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.WeiXinPayBean
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean
import com.dorvelio.xqwk.mvp.presenter.PackingPaymentPayPersenter
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentPayView
import com.dorvelio.xqwk.ui.dialog.DialogPay
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.PayResult
import com.dorvelio.xqwk.util.Preference

class ParkingPaymentPayActivity : BaseActivity(), PackingPaymentPayView.View, DialogPay.PayTypeListener {

    /**
     * Reused across payment attempts, so keys from an earlier choice stay in the map. Choosing
     * WeChat and then Alipay sends "platform"="app" in the Alipay request as well.
     */
    private var params: HashMap<String, String> = HashMap()
    private val mPackingPaymentPayPersenter: PackingPaymentPayPersenter by lazy { PackingPaymentPayPersenter() }

    private var userid: String by Preference(this, "userid", "")

    private var orderCarno: String by Preference(this,"carno","")

    private var orderPackingName: String by Preference(this,"parkingname","")

    private var orderIntime: String by Preference(this,"intime","")

    private var orderDuration: String by Preference(this,"duration","")

    private var orderCost: String by Preference(this,"cost","")

    /**
     * orderId is the in-memory copy sent as the payment "orderid", while orderID writes the same
     * value through Preference.
     */
    private lateinit var orderId: String
    private var orderID: String by Preference(this,"orderid","")


    /**
     * Overwritten with the appid from the WeChat response in showWeiXinPay.
     */
    private var weiXinAppId: String by Preference(this, "YOUR_WEIXIN_APP_ID", "")

    private var orderType: String by Preference(this,"orderType","")

    private lateinit var iwxAPI : IWXAPI

    private var isEnabled = true
    /**
     * Assigned in showZiFuBaoPay just before the pay thread starts; the runnable reads it, so the
     * assignment must come first.
     */
    private lateinit var ziFuBaoPayID: String
    /**
     * The message "what" that the pay thread uses to tag the Alipay result, which mHandler checks
     * for.
     */
    private val PayResultWhat = 1
    private val refreshWhat = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parking_payment_pay)
        findViewById<ImageView>(R.id.img_parking_payment_back).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_parking_payment_pay_ok).setOnClickListener(clickListener)
        mPackingPaymentPayPersenter.attachView(this)

        // Each extra is both shown on screen and written to its Preference-backed field.
        findViewById<TextView>(R.id.tv_pay_carno).text = intent.extras?.get("carno").toString()
        orderCarno = intent.extras?.get("carno").toString()

        findViewById<TextView>(R.id.tv_pay_parkname).text = intent.extras?.get("parkingname").toString()
        orderPackingName = intent.extras?.get("parkingname").toString()

        findViewById<TextView>(R.id.tv_pay_carin_time).text = intent.extras?.get("intime").toString()
        orderIntime = intent.extras?.get("intime").toString()

        findViewById<TextView>(R.id.tv_pay_long).text = intent.extras?.get("duration").toString()
        orderDuration = intent.extras?.get("duration").toString()

        // The 元 suffix is added only to the display text, so orderCost keeps the bare amount that
        // is later passed to DialogPay as "payMoney".
        findViewById<TextView>(R.id.tv_pay_cost).text = intent.extras?.get("cost").toString()+"元"
        orderCost = intent.extras?.get("cost").toString()

        orderId = intent.extras?.getString("orderid").toString()

        orderID = intent.extras?.getString("orderid").toString()

        Logger.d("ParkingPaymentPayActivity:orderID  "+orderID)

        // Must be created here, because showWeiXinPay sends its request through this instance.
        iwxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID")
        orderType = "停车缴费"


    }

    /**
     * Both routes send paytype "1" with the same userid and orderId. Only the WeChat route also
     * adds platform "app".
     */
    override fun onPayTypeSelected(isWeiXin: Boolean) {

        if (isWeiXin) {
            params.put("orderid", orderId)
            params.put("platform", "app")
            params.put("userid", userid)
            params.put("paytype", "1")

            mPackingPaymentPayPersenter.payWithWeiXin(params)
        } else {
            params.put("userid", userid)
            params.put("orderid", orderId)
            params.put("paytype", "1")

            mPackingPaymentPayPersenter.payWithZiFuBao(params)
        }


    }

    override fun showZiFuBaoPay(result: ZiFuBaoPayBean) {
        // payV2 blocks, so it runs off the main thread. Its result map is handed back through
        // mHandler rather than touching the UI here.
        var payRunable = Runnable {
            val alipay = PayTask(this@ParkingPaymentPayActivity)
            val result: Map<String, String> = alipay.payV2(ziFuBaoPayID, true)
            Log.i("msp", result.toString())
            val message = Message()
            message.what = PayResultWhat
            message.obj = result
            mHandler.sendMessage(message)
        }
        // Only response code 0 starts the payment; any other code returns without doing anything.
        if (result.code == 0) {
            ziFuBaoPayID = result.alipay
            // 新开线程调用支付接口，结果通过Handler返回
            val payThread = Thread(payRunable)
            payThread.start()
        }
    }

    override fun showFailure(message: String, errorCode: Int) {
        val show = DialogShow2()
        // Failure and network errors show the same DialogShow2, and the message string is passed
        // as the fragment tag.
        show.show(fragmentManager, "获取订单失败，请稍后重试")
    }

    override fun showNetworkError(message: String, errorCode: Int) {
        val show = DialogShow2()
        show.show(fragmentManager, "获取订单失败，请稍后重试")
    }

    override fun showWeiXinPay(result: WeiXinPayBean) {
        result.payjsondata
        weiXinAppId = result.payjsondata.appid

        val request = PayReq()
        request.appId = result.payjsondata.appid       //应用APPID
        request.nonceStr = result.payjsondata.noncestr        //随机字符串
        request.partnerId = result.payjsondata.partnerid      //商户号
        request.prepayId = result.payjsondata.prepayid        //预支付订单号
        request.timeStamp = result.payjsondata.timestamp      //时间戳
        request.packageValue = result.payjsondata.pck     //扩展字段
        request.sign = result.payjsondata.sign                //签名
        // The activity finishes right after the request is sent and does not wait here for the
        // WeChat result.
        iwxAPI.sendReq(request)
        finish()
        Logger.d("result:" + result)
    }

    /**
     * As a property, it is initialised when the activity is constructed, so it already exists when
     * onCreate attaches it.
     */
    private val clickListener = View.OnClickListener { v ->

        when (v.id) {
            R.id.btn_parking_payment_pay_ok -> {
                val dialogPay = DialogPay()
                val bundle = Bundle()
                bundle.putString("payMoney", orderCost)
                dialogPay.arguments = bundle
                dialogPay.show(fragmentManager, "pay")
            }
            R.id.img_parking_payment_back -> finish()
        }

    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == PayResultWhat) {
                val payResult = PayResult(msg.obj as Map<String, String>)
                Logger.d(payResult.toString())
                payResult.result
                // Only resultStatus "9000" counts as success; any other status goes to the failure
                // branch. Both branches open PaySuccessActivity and differ only in the errorCode
                // extra.
                when (TextUtils.equals(payResult.resultStatus, "9000")) {
                    true -> {
                        Toast.makeText(this@ParkingPaymentPayActivity, "支付成功", Toast.LENGTH_SHORT).show()

                        val intent = Intent(this@ParkingPaymentPayActivity, PaySuccessActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("errorCode", "0")
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                    false -> {
                        Toast.makeText(this@ParkingPaymentPayActivity, "支付失败", Toast.LENGTH_SHORT).show()
                        val intent = Intent(this@ParkingPaymentPayActivity, PaySuccessActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("errorCode", "-1")
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        mPackingPaymentPayPersenter.detachView()
    }
}
