/*
 * Shows the outcome of a payment: onCreate reads an error code from the launching intent's extras
 * and order details from Preference-delegated properties, then fills the order views and plays a
 * success or failure Lottie animation. The stored order type decides which layout sections are
 * shown, which fields are filled, and where leaving the page goes. The close icon and the back key
 * both go through returnToEntry.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.orhanobut.logger.Logger
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.Preference
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 支付结果页面
 */
class PaySuccessActivity : BaseActivity() {
    //声明一个变量来保存错误代码
    private lateinit var payErrorCode : String
    //声明支付结果动画view变量
    private lateinit var resultAnimation : LottieAnimationView
    //声明订单号view变量
    private lateinit var orderIdText : TextView
    // 声明订单支付结果的view变量
    private lateinit var orderStateText : TextView
    // 声明订单价格view变量
    private lateinit var orderCostText : TextView
    //声明支付方式view变量
    private lateinit var orderPayTypeText : TextView
    //声明停车场名称view变量
    private lateinit var orderParkingNameText : TextView
    //声明车牌号view变量
    private lateinit var orderCarNoText : TextView
    //声明进场时间view变量
    private lateinit var orderInTimeText : TextView
    //声明缴费时间view变量
    private lateinit var orderPayTimeText : TextView

    // 通过缓存管理工具类读写订单信息
    private var orderCarno : String by Preference(this,"carno","")
    /**
     * Each of these properties is backed by its own Preference key with "" as the default. This
     * page only reads them; it never writes to them.
     */
    private var orderPackingName : String by Preference(this,"parkingname","")
    private var orderIntime : String by Preference(this,"intime","")
    private var orderDuration : String by Preference(this,"duration","")
    private var orderCost : String by Preference(this,"cost","")
    private var orderID : String by Preference(this,"orderid","")
    /**
     * Holds the payment type text, such as "停车缴费" or "月卡充值". It is shown as the payment method,
     * and it decides both the visible sections and the return target in returnToEntry.
     */
    var orderType : String by Preference(this,"orderType","")
    var orderNewDate : String by Preference(this,"ordernewdata","")

    /**
     * setContentView must run before any findViewById, or the lookups find no views. A missing
     * bundle or errorCode extra makes toString() give "null", so payErrorCode is never null and
     * such a launch takes the failure branch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置界面布局
        setContentView(R.layout.activity_pay_success)
        //获取传递过来的意图
        val intent = intent
        //获取传递过来的值
        val bundle = intent.extras
        //获取传递过来的值里面的支付错误代码
        payErrorCode = bundle?.get("errorCode").toString()
        //输出订单号
        Logger.d("PaySuccessActivity:orderID  " + orderID)
        // id 得到订单详细信息的订单号的view
        orderIdText = findViewById<TextView>(R.id.tv_order_orderid)
        //id得到订单详细信息的支付结果的view
        orderStateText = findViewById<TextView>(R.id.tv_order_state)
        //id得到订单详细信息的支付价格view
        orderCostText = findViewById<TextView>(R.id.tv_order_cost)
        //id得到订单详细信息的支付方式view
        orderPayTypeText = findViewById<TextView>(R.id.tv_order_pay_type)
        //id得到订单详细信息的停车场名称view
        orderParkingNameText = findViewById<TextView>(R.id.tv_order_parkingname)
        //id得到订单详细信息的车牌号view
        orderCarNoText = findViewById<TextView>(R.id.tv_order_carno)
        //id得到订单详细信息的进场时间view
        orderInTimeText = findViewById<TextView>(R.id.tv_order_intime)
        //id得到订单详细信息的缴费时间view
        orderPayTimeText = findViewById<TextView>(R.id.tv_order_pay_time)

        // id得到支付结果动画
        resultAnimation = findViewById<LottieAnimationView>(R.id.lot_pay_result)
        // 根据支付类型判断是月卡充值类型还是物业缴费类型来显示不同的布局
        when(orderType){
            "月卡充值"->{//意图传递过来的月卡充值类型
                //查找月卡新到期日期布局
                val propertyPayLayout = findViewById<LinearLayout>(R.id.line_month_windate)
                //显示月卡新到期日期布局
                propertyPayLayout.visibility = View.VISIBLE
            }
            "物业缴费"->{//意图传递过来的物业缴费类型
                //查找停车缴费布局
                val monthCharge = findViewById<LinearLayout>(R.id.line_car_pay)
                //隐藏停车缴费布局
                monthCharge.visibility = View.GONE
            }
        }
        // 根据传递过来的错误代码判断支付结果
        if (payErrorCode == "0") {
            // Lottie 控件设置支付成功动画
            resultAnimation.setAnimation("pay_success.json")
            // The animation plays once and stops on its last frame instead of repeating.
            resultAnimation.loop(false)
            // 播放Lottie控件动画
            resultAnimation.playAnimation()
            // TextView控件显示支付结果内容
            orderStateText.text = "支付成功"
            // 获得现在的日期
            val data = Date()
            // 日期格式
            val format = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
            // 实现时间的转变
            val nowTime = format.format(data)
            // The order ID is logged again here so the success path records the value it displays.
            Logger.d("PaySuccessActivity:orderID  " + orderID)
            //TextView控件显示订单号
            orderIdText.text = orderID
            //TextView控件显示应付金额
            val shouldPayCost = findViewById<TextView>(R.id.tv_order_should_pay_cost)
            // The amount due is the stored cost with a currency suffix, e.g. "15" becomes "15元".
            // The discount below is fixed at "0元", so the amount paid always equals the amount
            // due.
            shouldPayCost.text = "${orderCost}元"
            //TextView控件显示优惠金额
            val discountsPayCost = findViewById<TextView>(R.id.tv_order_discounts_pay_cost)
            discountsPayCost.text = "0元"
            // TextView控件显示支付价格
            orderCostText.text = "￥${orderCost}元"
            //TextView控件显示支付方式
            orderPayTypeText.text = orderType
            // TextView控件显示停车场名称
            orderParkingNameText.text = orderPackingName
            // TextView控件显示车牌号
            orderCarNoText.text = orderCarno
            // TextView控件显示缴费时间
            orderPayTimeText.text = nowTime
            // 根据支付的类型在订单信息里面显示不同的内容
            when (orderType) {
                "停车缴费" -> {// 当支付类型为停车缴费的情况
                    // TextView控件显示停车时长
                    orderInTimeText.text = orderDuration + ""
                }
                "月卡充值" -> {//当支付类型为月卡充值的情况
                    // For a monthly card, orderDuration holds a month count, e.g. "3" shows as "3
                    // 个月". This reuses the entry-time view that shows the parking duration for
                    // parking payments.
                    orderInTimeText.text = "${orderDuration} 个月"
                    //TextView控件显示月卡新到期日期
                    val newWinDate = findViewById<TextView>(R.id.tv_month_newwindate)
                    // Only the card branch fills the new expiry date, which matches onCreate
                    // making that row visible only for "月卡充值".
                    newWinDate.text ="${orderNewDate}"
                }
            }
        } else {
            // 支付失败的情况
            // Lottie控件设置支付失败的动画
            resultAnimation.setAnimation("pay_faile.json")
            // The failure animation also plays a single time.
            resultAnimation.loop(false)
            // 播放Lottie控件的支付失败动画
            resultAnimation.playAnimation()
            // On failure the amount due is still shown, but the paid amount is "0元". The other
            // order fields keep their layout defaults.
            val shouldPayCost = findViewById<TextView>(R.id.tv_order_should_pay_cost)
            shouldPayCost.text = "${orderCost}元"
            // TextView 控件显示支付失败的支付价格
            orderCostText.text = "0元"
            // TextView 控件显示支付失败的支付方式
            orderPayTypeText.text = orderType
        }

        //关闭支付结果页面并返回
        val closeOrderPage = findViewById<ImageView>(R.id.tv_order_close)
        // Tapping the close icon leaves the page the same way the back key does.
        closeOrderPage.setOnClickListener {
            //执行返回功能
            returnToEntry()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The check runs only for a back-key press-down event, so returnToEntry runs once per
        // press.
        if(event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
            //执行返回功能
            returnToEntry()
        }
        // The event still goes to the default handler, so the back key's normal behavior runs
        // after the redirect.
        return super.onKeyDown(keyCode, event)
    }


    /**
     * 执行返回的功能
     */
    private fun returnToEntry(){
        // A type other than the two handled below, including an empty one, just closes this page.
        when (orderType) {
            "停车缴费" -> {//返回停车缴费页面
                val returnIntent = Intent(this, ParkingPaymentActivity::class.java)
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing parking payment
                // page, this one included, when that page is already in the task.
                returnIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                //执行返回功能
                startActivity(returnIntent)
            }
            "月卡充值" -> {//返回月卡充值首个页面
                val returnIntent = Intent(this,MonthCardPrepaidFirstActivity::class.java)
                // The same flag returns to an existing first monthly card page instead of stacking
                // a new copy above this result page.
                returnIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                //执行返回功能
                startActivity(returnIntent)
            }
            else -> {
                // No screen is started here; the previous activity in the stack is shown.
                finish()
            }
        }
    }

}
