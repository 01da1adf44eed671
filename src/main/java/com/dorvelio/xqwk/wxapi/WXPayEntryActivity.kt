/*
 * Shows the result of a WeChat payment. onCreate and onNewIntent hand the current intent to the
 * IWXAPI, and the SDK answers through onResp. Only a response of type COMMAND_PAY_BY_WX fills the
 * screen. Order details are read from values stored through Preference, while the response error
 * code chooses the success or failure animation and which rows get filled. findCachedViewById
 * keeps looked-up views in a map, so repeated lookups skip findViewById.
 */
package com.dorvelio.xqwk.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.Preference
import java.text.SimpleDateFormat
import java.util.Date

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var wxApi: IWXAPI
    private var weiXinAppId: String by Preference(this, "YOUR_WX_APP_ID", "")
    /**
     * Assigned only inside onResp for pay responses. Reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var payState: String
    private lateinit var payErrorCode: String
    /**
     * These view fields are bound in onResp, not in onCreate, so they stay uninitialised until a
     * pay response arrives.
     */
    private lateinit var order_orderid: TextView
    private lateinit var order_state: TextView
    private lateinit var order_cost: TextView
    private lateinit var order_pay_type: TextView
    private lateinit var order_parkingname: TextView
    private lateinit var order_carno: TextView
    private lateinit var order_intime: TextView
    private lateinit var order_pay_time: TextView
    private lateinit var order_should_pay_close: TextView
    private lateinit var order_discounts_pay_cost: TextView
    private lateinit var order_close: ImageView
    private lateinit var resultAnima: LottieAnimationView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        wxApi.handleIntent(intent, this)
        // The close icon finishes the activity. onResp later looks up the same id again as
        // order_close.
        findViewById<ImageView>(R.id.tv_order_close).setOnClickListener { finish() }
    }

    //监听返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Finishes on the down event of Back, then still passes the key on to the default handler.
        if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN) && keyCode== KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent current for this reused instance before the new intent goes to
        // the SDK, which may call onResp again.
        setIntent(intent)
        wxApi.handleIntent(intent, this)

    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {
        if (resp != null) Logger.d("onPayFinish, errCode = " + resp.errCode)
        if (resp != null) Logger.d("onPayFinish, errCode = " + resp.errCode)

        if (resp != null) {
            // Other response types are ignored, and the layout stays as onCreate set it.
            if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                order_orderid = findViewById<TextView>(R.id.tv_order_orderid)
                order_state = findViewById<TextView>(R.id.tv_order_state)
                order_cost = findViewById<TextView>(R.id.tv_order_cost)
                order_pay_type = findViewById<TextView>(R.id.tv_order_pay_type)
                order_parkingname = findViewById<TextView>(R.id.tv_order_parkingname)
                order_carno = findViewById<TextView>(R.id.tv_order_carno)
                order_intime = findViewById<TextView>(R.id.tv_order_intime)
                order_pay_time = findViewById<TextView>(R.id.tv_order_pay_time)
                order_close = findViewById<ImageView>(R.id.tv_order_close)

                order_should_pay_close = findViewById<TextView>(R.id.tv_order_should_pay_cost)
                order_discounts_pay_cost = findViewById<TextView>(R.id.tv_order_discounts_pay_cost)

                resultAnima = findViewById<LottieAnimationView>(R.id.lot_pay_result)

                // Each local value is read through Preference under its key when it is accessed,
                // with "" passed as the default.
                val orderType: String by Preference(this, "orderType", "")
                val orderCarno: String by Preference(this, "carno", "")
                val orderPackingName: String by Preference(this, "parkingname", "")
                val orderIntime: String by Preference(this, "intime", "")
                val orderDuration: String by Preference(this, "duration", "")
                val orderCost: String by Preference(this, "cost", "")
                val orderID:String by Preference(this, "orderid","")
                val orderNewDate:String by Preference(this, "ordernewdata","")

                // The code is turned into a string so that the when below matches "0" against
                // everything else. For example, -1 becomes "-1" and takes the failure branch.
                payErrorCode = resp.errCode.toString()
                // Set before the code is checked, but only the success branch shows it.
                payState = "支付成功"



                //月卡充值调出续充到期的控件
                if (orderType == "月卡充值") {
                    val lineMonthWinDate = findCachedViewById<LinearLayout>(R.id.line_month_windate)
                    lineMonthWinDate.visibility = View.VISIBLE
                }
                if(orderType == "物业缴费") {
                    val lineMonthCarNo = findCachedViewById<LinearLayout>(R.id.line_car_pay)
                    lineMonthCarNo.visibility = View.GONE
                }

                when (payErrorCode) {
                    "0" -> {

                        resultAnima.setAnimation("pay_success.json")
                        resultAnima.loop(false)
                        resultAnima.playAnimation()


                        // The payment time shown is the device clock at callback, not a value
                        // taken from the response.
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
                        val date = Date()
                        var time = dateFormat.format(date)

                        Logger.d("PaySuccessActivity:orderID  $orderID")
                        order_orderid.text = orderID
                        order_state.text = payState
                        order_should_pay_close.text = "${orderCost}元"
                        order_cost.text = "${orderCost}元"
                        // The discount is always shown as 0, so the should-pay and paid rows show
                        // the same stored cost.
                        order_discounts_pay_cost.text = "0元"

                        order_pay_type.text = orderType
                        order_parkingname.text = orderPackingName
                        order_carno.text = orderCarno
                        order_pay_time.text = time
                        // Only the parking and monthly card types fill the in-time row. A monthly
                        // card appends a month suffix, so a duration of "3" becomes "3 个月", and it
                        // also shows the stored new expiry date.
                        when (orderType) {
                            "停车缴费" -> order_intime.text = orderDuration
                            "月卡充值" -> {
                                order_intime.text = "$orderDuration 个月"
                                val tvMonthWinDate = findCachedViewById<TextView>(R.id.tv_month_newwindate)
                                tvMonthWinDate.text =orderNewDate
                            }

                        }

                    }
                    else -> {
                        resultAnima.setAnimation("pay_faile.json")
                        resultAnima.loop(false)
                        resultAnima.playAnimation()

                        // On failure only the should-pay amount and the type are filled. Paid
                        // shows 0元, and the order id, state and other rows keep their layout text.
                        order_should_pay_close.text = "${orderCost}元"
                        order_cost.text = "0元"

                        order_pay_type.text = orderType

                    }
                }
            }
        }
    }
    /**
     * Created on first use by findCachedViewById and maps view ids to the views found for them.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Looks up a view by id once and caches it for later calls
    fun <T : View> findCachedViewById(id: Int): T {
        if(viewCache == null) viewCache = HashMap()
        // A cached null looks the same as a miss, so an id that findViewById cannot find is looked
        // up again on each call.
        var view = viewCache!![id]
        if (view == null) {
            view = this.findViewById(id)
            viewCache!![id] = view
        }
        // The cast is unchecked, so a wrong T fails where the caller uses the result.
        return view as T
    }
}
