/*
 * Shows one month's bill passed in through the intent, lists its detail rows under a header, and
 * starts payment for the unpaid amount. onCreate reads the bill, fills the list and totals, and
 * wires a button, disabled unless status is 0, that opens DialogPay. Choosing WeChat in
 * onPayTypeSelected sends the payment parameters to the presenter. Presenter results come back
 * through showWeiXinPay, which builds a PayReq and sends it through iwxAPI, or through
 * showZiFuBaoPay, which runs the Alipay call on a background thread and posts the result to
 * mHandler. User id, order id, cost and order type are read and written through Preference
 * delegates.
 */
package com.dorvelio.xqwk.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.bean.WeiXinPayBean
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean
import com.dorvelio.xqwk.mvp.presenter.PackingPaymentPayPersenter
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentPayView
import com.dorvelio.xqwk.ui.adapter.LivingPayMessageShowAdapter
import com.dorvelio.xqwk.ui.dialog.DialogPay
import com.dorvelio.xqwk.util.PayResult
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_living_pay_message_show.*

class LivingPayMessageShowActivity : BaseActivity(),PackingPaymentPayView.View,DialogPay.PayTypeListener {
    override fun showLoading() {

    }

    override fun showFailure(errmsg: String, errcode: Int) {

    }

    override fun hideLoading() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_living_pay_message_show)
        // Attaching the view lets the presenter call back into showWeiXinPay, showZiFuBaoPay and
        // showNetworkError.
        mlivingPayPersenter.attachView(this)
        img_living_pay_message_show_close.setOnClickListener { finish() }
        // iwxAPI is lateinit, so it must be set here before WeixinPay can run.
        iwxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        orderType = "物业缴费"
        rcy_living_pay_show.layoutManager=LinearLayoutManager(this@LivingPayMessageShowActivity)
        rcy_living_pay_show.adapter=livingPayShowMessageAdapter
        livingPayShowMessageAdapter.addHeaderView(createHeaderView())
        // The launching intent must carry a MonthListBean under "livingMessage", or this cast
        // throws. amountDue and both click paths read getmessage, so it must be set before they
        // run.
        getmessage= intent.extras?.getSerializable("livingMessage") as LivingPayBean.BillhouseBean.MonthListBean
        // The adapter holds this same details list, so adding to it and notifying is enough to
        // show the rows under the header.
        details.addAll(getmessage.detail)
        livingPayShowMessageAdapter.notifyDataSetChanged()
        if (getmessage.status==0){
            // With payable "205.5" and alreadyPay 128.2, this shows "￥77.3" on one line and the
            // label below it at 0.8 scale.
            val mssage= SpannableStringUtils.getBuilder("￥${amountDue()}\n").append("待缴金额").setProportion(0.8f).create()
            tv_living_show_payable.text=mssage
        }else{
            btn_living_pay_message_show.isEnabled=false
            btn_living_pay_message_show.setBackgroundResource(R.drawable.wk_disable)

        }

        tv_living_show_all_payable.text="￥${getmessage.payable}"
        tv_living_show_alreadyPay.text="￥${getmessage.alreadyPay}"
        btn_living_pay_message_show.setOnClickListener {
            val dialogPay = DialogPay()
            val bundlePay = Bundle()
            // The cost is recomputed on each click and persisted before the dialog opens, so it
            // matches the "payMoney" amount the dialog receives.
            orderCost="${amountDue()}"
            bundlePay.putString("payMoney", "${amountDue()}")
            dialogPay.arguments = bundlePay
            dialogPay.show(fragmentManager, "pay")
        }


    }
    lateinit var getmessage:LivingPayBean.BillhouseBean.MonthListBean
    // Rounded to cents: "205.5" less 128.2 would otherwise give 77.30000000000001.
    private fun amountDue() = Math.round((getmessage.payable.toDouble()-getmessage.alreadyPay)*100)/100.0
    private fun createHeaderView(): View {
        return layoutInflater.inflate(R.layout.item_hear_living_pay_message_show, rcy_living_pay_show.parent as ViewGroup, false)
    }

    private val payMessageWhat = 1
    private val payParams = HashMap<String, String>()

    private val mlivingPayPersenter: PackingPaymentPayPersenter by lazy { PackingPaymentPayPersenter() }
    private var extraParams = HashMap<String, String>()

    private val details = ArrayList<LivingPayBean.BillhouseBean.MonthListBean.DetailBean>()
    private val livingPayShowMessageAdapter by lazy { LivingPayMessageShowAdapter(this, details) }

    // Each read and write of these four properties goes through the Preference delegate under the
    // given key, with an empty string as the default.
    private var userid by Preference(this, "userid", "")
    private var orderID by Preference(this, "orderid", "")
    private var orderCost by Preference(this, "cost", "")
        private var orderType by Preference(this@LivingPayMessageShowActivity, "orderType", "")


    //***支付回调***
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        // The handler is built with no Looper argument during activity construction, so it runs on
        // the main thread, and the Alipay result computed on the worker thread is handled there.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                payMessageWhat -> {
                    // msg.obj is the map returned by payV2 in showZiFuBaoPay.
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    Logger.d(payResult.toString())
                    val resultInfo = payResult.result
                    if (TextUtils.equals(payResult.resultStatus, "9000") ) {
                    }
                }
            }
        }
    }
    // 微信支付
    private lateinit var iwxAPI: IWXAPI
    // The server-supplied fields are copied into the request unchanged. The argument order here is
    // package, partnerid, prepayid, appid, timestamp, noncestr, sign, and callers must keep it.
    private fun WeixinPay(packageValue: String,partnerid: String,prepayid: String,appid: String,timestamp: String,noncestr: String,sign: String) {
        val req: PayReq  = PayReq()
        req.appId = appid
        req.nonceStr = noncestr
        req.partnerId = partnerid
        req.prepayId = prepayid
        req.timeStamp = timestamp
        req.packageValue = packageValue
        req.sign = sign
        iwxAPI.sendReq(req)
    }
    //***************************重写调用接口的方法****************************************
    override fun onPayTypeSelected(selectPayType: Boolean) {
    // The true branch builds the WeChat request. The cost uses the same amountDue rounding as the
    // dialog, and monthlyid ties the payment to this month's bill.
    if (selectPayType==true){
        payParams["platform"]="app"
        payParams["userid"]=userid
        payParams["paytype"]="3"
        payParams["monthlyid"]=getmessage.id.toString()
        payParams["orderbody"]="物业管理费"
        payParams["cost"]="${amountDue()}"
        mlivingPayPersenter.payWithWeiXin(payParams)
    }else{
        //支付宝
        Toast.makeText(this@LivingPayMessageShowActivity,"支付宝支付",Toast.LENGTH_SHORT).show()

    }
    }

    private lateinit var ziFuBaoPayID: String

    override fun showWeiXinPay(weixinPay: WeiXinPayBean) {
        // The order id is stored through Preference before the PayReq is sent.
        orderID = weixinPay.orderid
        var partnerid = weixinPay.payjsondata.appid
        WeixinPay(weixinPay.payjsondata.pck,weixinPay.payjsondata.partnerid,weixinPay.payjsondata.prepayid,weixinPay.payjsondata.appid,weixinPay.payjsondata.timestamp,weixinPay.payjsondata.noncestr,weixinPay.payjsondata.sign)
    }

    override fun showNetworkError(errmsg: String, errcode: Int) {
        // Network errors go to handleHttpError from BaseActivity.
        handleHttpError(errmsg,errcode)
            }

    override fun showZiFuBaoPay(zifubaoPay: ZiFuBaoPayBean) {
        // payV2 blocks until the Alipay flow finishes, so it runs on a new thread and hands its
        // result to mHandler rather than touching the UI.
        val payRunnable = Runnable {
            val alipay = PayTask(this@LivingPayMessageShowActivity)
            val result = alipay.payV2(ziFuBaoPayID, true)
            Log.i("msp", result.toString())

            val msg = Message().apply {
                what = payMessageWhat
                obj = result
            }
            mHandler.sendMessage(msg)
        }
        // Payment starts only when code is 0. ziFuBaoPayID is assigned before the thread starts,
        // so the runnable never reads the lateinit field unset.
        if (zifubaoPay.code==0){
            ziFuBaoPayID = zifubaoPay.alipay
            Thread(payRunnable).start()
        }
    }
}
