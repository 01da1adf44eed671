/*
 * Lets a user top up a monthly parking card: they pick a number of months, see the new expiry date
 * and total cost, then pay through WeChat or Alipay. onCreate fills the screen from the intent
 * extras using the first allowed month count, and each picker selection recomputes the date and
 * cost. The pay button packs the order into putObject and opens DialogPay, whose choice returns
 * through onPayTypeSelected and goes to the presenter with paramMap. The presenter answers through
 * showWeiXinPay or showZiFuBaoPay, and the Alipay result reaches handler, which opens
 * PaySuccessActivity.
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
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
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
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.PayResult
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.SpannableStringUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_month_card_prepaid.*

import org.json.JSONObject

class MonthCardPrepaidActivity : BaseActivity(), PackingPaymentPayView.View, DialogPay.PayTypeListener {

    /**
     * Called by DialogPay once the user picks a method. Both branches send paytype "2" with userid
     * and the order JSON as a string; only the WeChat branch adds platform "app". putObject is
     * filled by the pay button click, which is the only place DialogPay is shown. paramMap is
     * reused, so keys set by an earlier call stay in later requests.
     */
    override fun onPayTypeSelected(isWxPay: Boolean) {
        if (isWxPay){
            paramMap["platform"] = "app"
            paramMap["userid"] = userid
            paramMap["paytype"] = "2"
            paramMap["monthlydata"] = putObject.toString()
            Logger.d("PutObject"+putObject.toString())
            presenter.payWithWeiXin(paramMap)
        }else{
            paramMap["paytype"] = "2"
            paramMap["userid"] = userid
            paramMap["monthlydata"] = putObject.toString()
            presenter.payWithZiFuBao(paramMap)
        }
    }
    private val presenter: PackingPaymentPayPersenter by lazy { PackingPaymentPayPersenter() }
    private lateinit var monthFees: String
    private lateinit var inDate:String
    private var isEnabled = true
    private var monthPicker: OptionsPickerView<String>? = null
    private lateinit var pickId:String
    private var monthOptions:ArrayList<Int> = ArrayList()
    private val ALIPAY_SDK_PAY_FLAG = 1
    private lateinit var ziFuBaoPayId:String
    /**
     * Order JSON built on each pay click. It is reused, so a second click overwrites the same keys
     * and does not start a fresh object.
     */
    private var putObject: JSONObject = JSONObject()


     /**
      * These order fields are read and written through Preference under the keys given.
      * orderNewDate is set by addMonths and orderCost by updateTotalFee, so their values always
      * come from the latest month selection.
      */
     private var orderCarno: String by Preference(this, "carno", "")                 //车牌号
     private var orderPackingName: String by Preference(this, "parkingname", "")     //停车场名称
     private var orderType: String by Preference(this, "orderType", "")              //订单类型
     private var orderDuration: String by Preference(this, "duration", "")           //续费时长
     private var orderNewDate: String by Preference(this, "ordernewdata", "")        //续费后有效期至
     private var orderCost: String by Preference(this, "cost", "")                   //支付花费
     private var orderID: String by Preference(this, "orderid", "")
      private var weiXinAppId: String by Preference(this, "YOUR_WEIXIN_APP_ID", "")

     private var userid: String by Preference(this, "userid", "")


    private lateinit var iwxApi:IWXAPI

    private var paramMap: HashMap<String,String> = HashMap()

    private val clickListener = View.OnClickListener {
       when(it.id){
           R.id.line_card_pay_month->{
               // Fills the picker with the month counts received in the "monthlyinfo" extra before
               // showing it.
               monthPicker?.setPicker(monthOptions as List<String>)
               monthPicker?.show()
           }
           R.id.btn_card_pay->{
                    // The months text was set from monthOptions, so it parses as an Int. cost and
                    // newindate come from the latest updateTotalFee and addMonths calls, not from
                    // the on-screen text.
                    putObject.put("carno",findViewById<TextView>(R.id.tv_card_pay_carno).text.toString())
                    putObject.put("parkid",pickId.toInt())
                    putObject.put("parkingname",orderPackingName)
                    putObject.put("indate",inDate)
                    putObject.put("newindate",orderNewDate)
                    putObject.put("months",findViewById<TextView>(R.id.tv_card_pay_month).text.toString().toInt())
                    putObject.put("cost",orderCost.toDouble())

                    orderCarno = findViewById<TextView>(R.id.tv_card_pay_carno).text.toString()

                    orderDuration = findViewById<TextView>(R.id.tv_card_pay_month).text.toString()

                    // DialogPay gets the amount to show through its "payMoney" argument.
                    val dialog = DialogPay()

                    val pyJinE = Bundle()

                    pyJinE.putString("payMoney",orderCost)

                    dialog.arguments = pyJinE

                    dialog.show(fragmentManager, "pay")
           }
           R.id.img_card_back->{
               finish()
           }
       }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_month_card_prepaid)
        btn_card_pay.setOnClickListener(clickListener)
        line_card_pay_month.setOnClickListener(clickListener)
        img_card_back.setOnClickListener(clickListener)
        presenter.attachView(this)
        iwxApi = WXAPIFactory.createWXAPI(this,"YOUR_WEIXIN_APP_ID")          //商户的APPID


        // The extras must hold carno, parkingname, indate, fees, parkid and monthlyinfo.
        // monthlyinfo must be non-empty because index 0 is read below.
        val data = intent.extras
        tv_card_pay_carno.text = data.get("carno").toString()
        tv_card_pay_parkingname.text = "车场："+data.get("parkingname").toString()
            orderPackingName = data.get("parkingname").toString()
        tv_card_pay_indate.text = "当前有效期至："+data.get("indate").toString()
            inDate = data.get("indate").toString()
        tv_card_pay_fees.text = "个月（"+data.get("fees")+"元/月）"
            monthFees = data.get("fees").toString()
            pickId = data.get("parkid").toString()
            monthOptions = data.get("monthlyinfo") as ArrayList<Int>
            orderType = "月卡充值"

        // Starts with the first allowed month count, so the date, cost and saved order fields are
        // valid before the picker is ever opened.
        tv_card_pay_month.text = monthOptions[0].toString()
        tv_card_pay_getdata.text = "充值后有效期至："+addMonths(inDate,monthOptions[0])

        updateTotalFee(monthOptions[0])
        initMonthPicker()
    }

    /**
     * The cost is months times the monthly fee. For example, num 3 and fees "150" give 3 * 150.0 =
     * 450.0, stored as "450.0" and shown as "应缴金额：450.0元".
     */
    private fun updateTotalFee(num:Int) {
        orderCost = (num * monthFees.toDouble()).toString()
        tv_card_pay_money.text = SpannableStringUtils.getBuilder("应缴金额：").append(orderCost + "元").setForegroundColor(resources.getColor(R.color.coolor_red_rde)).create()
    }

    /**
     * The select listener gets the chosen index, maps it back into monthOptions, and refreshes the
     * month text, new expiry and cost. The custom layout's finish button calls returnData, which
     * fires that listener, and then dismisses the picker.
     */
    fun initMonthPicker(){
        monthPicker = OptionsPickerBuilder(this, OnOptionsSelectListener { optionsl, option2, options3, v ->
            tv_card_pay_month.text = monthOptions[optionsl].toString()
            tv_card_pay_getdata.text = "充值后有效期至："+addMonths(inDate,monthOptions[optionsl])

            updateTotalFee(monthOptions[optionsl])
        })
                .setLayoutRes(R.layout.dialog_identification_select_building, CustomListener { customView ->
                    (customView?.findViewById<View>(R.id.tv_dialog_select_finish) as TextView).setOnClickListener {
                        monthPicker?.returnData()
                        monthPicker?.dismiss()

                    }
                })
                .setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
                .isDialog(true)
                .build()
    }

    /**
     * Parses indate as yyyy-MM-dd, adds addi months with Calendar and writes the result into
     * orderNewDate as well as returning it. Calendar clamps the day, so adding one month to
     * January 31 gives the last day of February. On a parse failure it returns "" and orderNewDate
     * keeps its old value.
     */
    fun addMonths(indate: String, addi: Int):String {
        val dtf = SimpleDateFormat("yyyy-MM-dd")
        return try {
            val calendar = Calendar.getInstance()
            val date = dtf.parse(indate)
            calendar.setTime(date)
            calendar.add(Calendar.MONTH,addi)
            val afterTime = calendar.time
            orderNewDate = dtf.format(afterTime)
            orderNewDate
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity. This
     * lets the Alipay result from the worker thread update the UI. Either outcome opens
     * PaySuccessActivity, with errorCode "0" for success and "-1" otherwise.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                ALIPAY_SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST") val result = PayResult(msg.obj as Map<String, String>)
                    Logger.d(result.toString())
                    result.result
                    // Only resultStatus "9000" counts as success; any other status, including a
                    // missing one, takes the failure branch.
                    if (TextUtils.equals(result.resultStatus, "9000")) {
                        Toast.makeText(this@MonthCardPrepaidActivity, "支付成功", Toast.LENGTH_SHORT).show()
                        startActivity(Intent(this@MonthCardPrepaidActivity, PaySuccessActivity::class.java).apply {  putExtras(Bundle().apply{
                            putString("errorCode","0")
                        }) })
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        Toast.makeText(this@MonthCardPrepaidActivity, "支付失败", Toast.LENGTH_SHORT).show()
                        startActivity(Intent(this@MonthCardPrepaidActivity, PaySuccessActivity::class.java).apply {  putExtras(Bundle().apply{
                            putString("errorCode","-1")
                        }) })
                    }
                }
            }
        }
    }

    /**
     * Saves the order id and app id, copies the server's pay data field by field into a PayReq and
     * hands it to the WeChat app. The activity then finishes at once, so no WeChat result is
     * handled on this screen.
     */
    override fun showWeiXinPay(result: WeiXinPayBean) {
        orderID = result.orderid
        weiXinAppId = result.payjsondata.appid
            val req = PayReq()
            req.appId = result.payjsondata.appid
            req.nonceStr = result.payjsondata.noncestr
            req.partnerId = result.payjsondata.partnerid
            req.prepayId = result.payjsondata.prepayid         //之前预支付返回的结果。
            req.timeStamp = result.payjsondata.timestamp
            req.packageValue =result.payjsondata.pck
            req.sign =result.payjsondata.sign
            iwxApi.sendReq(req)
        finish()
    }

    /**
     * Nothing happens unless code is 0. The order string is stored in ziFuBaoPayId before the
     * thread starts because the runnable reads it from there. payV2 waits for the payment to
     * finish, so it runs off the main thread, and its result map is posted to handler tagged with
     * ALIPAY_SDK_PAY_FLAG.
     */
    override fun showZiFuBaoPay(result: ZiFuBaoPayBean) {
        val runnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(ziFuBaoPayId, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = ALIPAY_SDK_PAY_FLAG
            msg.obj = result
            handler.sendMessage(msg)
        }
        if (result.code==0){
            ziFuBaoPayId = result.alipay
            val payThread = Thread(runnable)
            payThread.start()
        }
    }


    /**
     * showLoading and hideLoading both use the shared loadingDialog.instance, so they act as a
     * matched pair.
     */
    override fun showLoading() {
        loadingDialog.instance.show(fragmentManager,"load")
    }

    override fun showNetworkError(errorMsg: String, errorCode: Int) {
        handleHttpError(errorMsg,errorCode)
    }

    /**
     * The error message is used only as the fragment tag of DialogShow2; errorCode is not read.
     */
    override fun showFailure(errorMsg: String, errorCode: Int) {
          val showAnserError = DialogShow2()
        showAnserError.show(fragmentManager,errorMsg)
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the attachView call made in onCreate.
        presenter.detachView()
    }
}
