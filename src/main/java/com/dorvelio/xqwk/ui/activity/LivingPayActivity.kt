/*
 * Lists a user's outstanding bills as an expandable list of rooms, months and fee lines, and lets
 * the user tick months to pay. Presenter responses arrive in showLivingPay, which rebuilds the
 * list and resets the running total and the selected month ids. Month taps and the all-select icon
 * change that shared state. The pay button passes the selected amount to a DialogPay.
 * onPayTypeSelected then joins the selected ids and asks the payment presenter for a WeChat order,
 * which showWeiXinPay hands to the WeChat app. An Alipay order string is run on a worker thread
 * and its result is posted back through payHandler.
 */
package com.dorvelio.xqwk.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.bean.WeiXinPayBean
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean
import com.dorvelio.xqwk.mvp.presenter.LivingPayPersenter
import com.dorvelio.xqwk.mvp.presenter.PackingPaymentPayPersenter
import com.dorvelio.xqwk.mvp.vieww.LivingPayView
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentPayView
import com.dorvelio.xqwk.ui.adapter.LivingPayFirstAdapter
import com.dorvelio.xqwk.ui.adapter.message.LivingPay1Item
import com.dorvelio.xqwk.ui.adapter.message.LivingPay2Item
import com.dorvelio.xqwk.ui.adapter.message.LivingPayItem
import com.dorvelio.xqwk.ui.dialog.DialogPay
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.PayResult
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_living_pay.*

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class LivingPayActivity : BaseActivity(), LivingPayView.View, PackingPaymentPayView.View, DialogPay.PayTypeListener {

    /**
     * These four values are read and written through the Preference delegate under the given keys
     * rather than held as plain fields.
     */
    private var userid by Preference(this, "userid", "")
    private var orderCost by Preference(this, "cost", "")
    private var orderType by Preference(this, "orderType", "")
    private var orderID by Preference(this, "orderid", "")

    //微信操作类
    private lateinit var iwxAPI: IWXAPI
    //支付宝 支付ID
    private lateinit var ziFuBaoPayID: String

    //对应的空布局
    private var notDataView: View? = null
    private lateinit var empty: ImageView
    private lateinit var enptyTip: TextView

    /**
     * Sum of the payable amounts of the currently ticked months, kept rounded to two decimals
     * after every change.
     */
    private var selectedMoney = 0.0
    /**
     * Sum of every loaded month's payable, rebuilt from zero on each showLivingPay.
     */
    private var totalMoney = 0.0
    /**
     * Decides whether the months built on the next load start ticked, and which icon and total the
     * later loads show.
     */
    private var allSelected = true
    /**
     * Only the first load response shows the total without looking at allSelected.
     */
    private var firstLoad = true

    /**
     * Tag shared by the Alipay worker's message and payHandler so the handler only reacts to that
     * message.
     */
    private val PAY_MSG_WHAT = 1
    private var payParams = HashMap<String, String>()

    private var ids: MutableList<String> = ArrayList()
    /**
     * Monthly ids of the ticked months; onPayTypeSelected joins them into the order's monthlyid
     * parameter.
     */
    private var mids: MutableList<String> = ArrayList()

    /**
     * Query parameters for loadLivingPay; every request in this activity sends option "0".
     */
    private var params = HashMap<String, String>()

    private val items = mutableListOf<MultiItemEntity>()
    /**
     * The adapter wraps the same items list that showLivingPay clears and refills in place, so a
     * notify is enough to redraw.
     */
    private val livingPayFirstAdapter:LivingPayFirstAdapter by lazy { LivingPayFirstAdapter(this,items) }
    private val livingPayPersenter: LivingPayPersenter by lazy { LivingPayPersenter() }
    private val mlivingPayPersenter: PackingPaymentPayPersenter by lazy { PackingPaymentPayPersenter() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_living_pay)
        //绑定
        livingPayPersenter.attachView(this)
        // Both presenters must be attached before the first loadLivingPay call below; onDestroy
        // detaches them.
        mlivingPayPersenter.attachView(this)
        img_living_pay_close.setOnClickListener(clickListener)
        btn_living_pay.setOnClickListener(clickListener)
        img_all_chonse.setOnClickListener(clickListener)
        tv_all_living_pay_message.setOnClickListener(clickListener)

        iwxAPI = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
        orderType="物业缴费"

        //初始化 RecyclerView
        rcy_living.layoutManager = LinearLayoutManager(this)
        rcy_living.adapter=livingPayFirstAdapter
        //获取无数据时的空布局
        notDataView = this.layoutInflater.inflate(R.layout.empty_view, rcy_living.parent as ViewGroup, false)
        empty = notDataView!!.findViewById<ImageView>(R.id.empty_view_ic)
        enptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        // Only the text shows in the empty state; the icon stays hidden.
        empty.visibility = View.GONE
        enptyTip.text = "当前无费用信息"

        livingPayFirstAdapter.setOnItemChildClickListener(object :BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // The handler assumes the clicked child is the tick ImageView of a month row; both
                // casts throw for any other view or item type.
                var img_can_select=view as ImageView
                var livingPay1Item=adapter?.getItem(position) as LivingPay1Item
                // checked is the selection flag: true means the month's payable is counted
                // in selectedMoney and its id is in mids.
                if (livingPay1Item.isItemChecked()) {

                    img_can_select.setImageResource(R.mipmap.dw_select_green_false)
                    // The payable string is parsed on every toggle, so a null or non-numeric
                    // payable throws here.
                    selectedMoney-=livingPay1Item.getPayable()!!.toDouble()
                    mids.remove(livingPay1Item.getMonthlyId())
                    livingPay1Item.setItemChecked(false)
                    // Unchecking one month turns the all-select icon off, so the next all-select
                    // tap selects every month again.
                    if (allSelected){
                        img_all_chonse.setImageResource(R.mipmap.dw_select_green_false)
                        allSelected = false



                    }
                }else{
                    img_can_select.setImageResource(R.mipmap.dw_select_green_true)
                    selectedMoney+=livingPay1Item.getPayable()!!.toDouble()
                    mids.add(livingPay1Item.getMonthlyId()!!)
                    livingPay1Item.setItemChecked(true)
                }
                // Rounding after each add or subtract stops binary drift, e.g. 0.1 + 0.2 gives
                // 0.30000000000000004 and becomes 0.3, so the zero check below can compare
                // exactly.
                selectedMoney = roundMoney(selectedMoney)
                if (selectedMoney == 0.0) {
                    allSelected = false

                }
                // The amount uses Double.toString, so 0.3 shows as "0.3元", not "0.30元".
                tv_allMoney.text = SpannableStringUtils.getBuilder("总计（元）：")
                        .setForegroundColor(resources.getColor(R.color.color_original))
                        .append("$selectedMoney" + "元")
                        .setForegroundColor(resources.getColor(R.color.coolor_red_rde))
                        .create()
            }

        })

        //网络请求
        params.put("option", "0")
        livingPayPersenter?.loadLivingPay(userid, params)

    }
    //保留两位小数
    fun roundMoney(value: Double): Double {
        val format = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
        return format.format(value).toDouble()
    }

    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.img_living_pay_close -> finish()
            // Both branches only flip allSelected and reload; showLivingPay then rebuilds every
            // month with the new ticked state and sets the icon and total.
            R.id.img_all_chonse -> {
                if (allSelected) {
                    allSelected = false
                    params.put("option", "0")
                    livingPayPersenter?.loadLivingPay(userid, params)


                } else {
                    allSelected = true
                    params.put("option", "0")
                    livingPayPersenter?.loadLivingPay(userid,params)

                }

            }
            R.id.tv_all_living_pay_message -> {
                startActivity(Intent(this, LivingPayMessageActivity::class.java))
            }
            R.id.btn_living_pay -> {
                Logger.d("clickMoney=$selectedMoney")
                // With nothing selected, a message dialog is shown instead of the payment dialog.
                if (selectedMoney == 0.0) {
                    DialogShow2().show(fragmentManager, "您无费用可缴")
                } else {
                    var pay = DialogPay()
                    val bundle = Bundle()
                    bundle.putString("payMoney", selectedMoney.toString())
                    // The amount is also written to the "cost" preference before the dialog opens.
                    orderCost = selectedMoney.toString()
                    pay.arguments = bundle
                    pay.show(fragmentManager, "pay")
                }
            }
        }
    }
    /**
     * Called through DialogPay.PayTypeListener; true sends a WeChat order request, false only
     * shows a toast.
     */
    override fun onPayTypeSelected(payType: Boolean) {
        var monthlyid = ""
        for (id in 0 until mids.size) {
            //得到每个月份的ID
            val mid = mids[id]
            // Each id is put in front of the string built so far, comma-separated, so mids
            // ["12", "34"] gives "34,12".
            monthlyid = if (monthlyid == "") mid else mid + "," + monthlyid

        }
        if (payType) {

            // payParams is one reused map, so each call overwrites the same keys with the current
            // selection.
            payParams.put("platform","app")
            payParams.put("userid", userid)
            payParams.put("paytype", "3")

            payParams.put("monthlyid", monthlyid)
            payParams.put("orderbody", "物业管理费")
            payParams.put("cost", selectedMoney.toString())
            mlivingPayPersenter?.payWithWeiXin(payParams)


        } else {
            Toast.makeText(this, "支付宝支付", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs after each loadLivingPay; it clears items, mids and the total first so a reload never
     * adds to the old state.
     */
    override fun showLivingPay(result: LivingPayBean) {
        //首先清空状态

        items?.clear()
        mids?.clear()
        totalMoney = 0.0
        //判断是否查询到数据
        if (result.billhouse.isEmpty()) {
            livingPayFirstAdapter.setEmptyView(notDataView)
        } else {
            var billhouse = result.billhouse
            billhouse.forEach {
               var  livingPayItem=LivingPayItem(it.roomName)
                var monthList = it.monthList
                monthList.forEachIndexed { index, month ->

                    var  livingPay1Item=LivingPay1Item(month.id.toString(),month.monthly,month.payable,allSelected)

                    // Every loaded month id goes into mids whether or not it starts ticked; the
                    // not-all-selected branch further down clears them again.
                    mids?.add(month.id.toString())
                    // Each month is added then rounded, e.g. payables "120.50" and "80.25" give
                    // 200.75.
                    totalMoney = roundMoney(totalMoney + month.payable.toDouble())

                    // The fifth LivingPay2Item argument is true only for detail index 0 and the
                    // sixth only for the last index; the loop adds the ones between. With three
                    // details, index 0 goes here, index 1 in the loop (1 < 2), and index 2 after
                    // it.
                    livingPay1Item.addSubItem(LivingPay2Item(month.detail[0].itemName, month.detail[0].cost, month.detail.get(0).fine, month.payable, true,false))
                    var count = 1
                    var end = month.detail.size - 1
                    while (count < end) {

                        livingPay1Item.addSubItem(LivingPay2Item(month.detail[count].itemName, month.detail[count].cost, month.detail[count].fine, month.payable, false,false))
                        count++
                    }
                    livingPay1Item.addSubItem(LivingPay2Item(month.detail[end].itemName, month.detail[end].cost, month.detail.get(end).fine, month.payable, false,true))
                    livingPayItem.addSubItem(livingPay1Item)


                   }


                items.add(livingPayItem)
            }
            // Every room and month is shown opened, so the month tick icons are visible without a
            // tap.
            livingPayFirstAdapter.expandAll()
            livingPayFirstAdapter.notifyDataSetChanged()
            // Starts as if every month were ticked; the branch below zeroes it when allSelected is
            // false.
            selectedMoney = totalMoney

            if (firstLoad) {
                tv_allMoney.text = SpannableStringUtils.getBuilder("总计（元）：")
                        .setForegroundColor(resources.getColor(R.color.color_original))
                        .append(totalMoney.toString() + "元")
                        .setForegroundColor(resources.getColor(R.color.coolor_red_rde))
                        .create()
                firstLoad = false
            } else {
                if (allSelected) {
                    tv_allMoney.text = SpannableStringUtils.getBuilder("总计（元）：")
                            .setForegroundColor(resources.getColor(R.color.color_original))
                            .append(totalMoney.toString() + "元")
                            .setForegroundColor(resources.getColor(R.color.coolor_red_rde))
                            .create()
                    img_all_chonse.setImageResource(R.mipmap.dw_select_green_true)
                    selectedMoney = totalMoney
                    allSelected = true

                } else {
                    // Deselected state: the total label shows no amount, and mids is emptied to
                    // match the unticked months.
                    img_all_chonse.setImageResource(R.mipmap.dw_select_green_false)
                    tv_allMoney.text = "总计（元）："
                    mids?.clear()
                    selectedMoney = 0.0
                    allSelected = false
                }

            }
        }



    }

    override fun showWeiXinPay(result: WeiXinPayBean) {
        // The order id is saved to the "orderid" preference.
        orderID = result.orderid
        val appId = result.payjsondata.appid
        // The request is filled from the server's payjsondata fields and handed to the WeChat app
        // by sendReq.
        val req = PayReq()
        req.appId = result.payjsondata.appid
        req.nonceStr = result.payjsondata.noncestr
        req.partnerId = result.payjsondata.partnerid
        req.prepayId = result.payjsondata.prepayid
        req.timeStamp = result.payjsondata.timestamp
        req.packageValue = result.payjsondata.pck
        req.sign = result.payjsondata.sign
        iwxAPI.sendReq(req)
    }

    override fun showNetworkError(errormsg: String, code: Int) {
        // Passes the message and code straight to the base activity's handleHttpError.
        handleHttpError(errormsg,code)

    }

    override fun showZiFuBaoPay(result: ZiFuBaoPayBean) {
        var payRunnable = Runnable {
            // payV2 blocks until Alipay returns, so it runs on the worker thread started below,
            // and its result map travels to payHandler in a Message.
            var alipay = PayTask(this).payV2(ziFuBaoPayID, true)
            Log.i("msp", alipay.toString())

            var msg = Message()
            msg.what = PAY_MSG_WHAT
            msg.obj = alipay
            payHandler.sendMessage(msg)
        }
        // Only a response code of 0 starts payment; ziFuBaoPayID is assigned before the thread
        // starts because the runnable reads it.
        if (result.code == 0) {
            ziFuBaoPayID = result.alipay
            val payThread = Thread(payRunnable)
            payThread.start()
        }
    }

    override fun showFailure(errormsg: String, code: Int) {
        // Any order failure shows the same fixed message, ignoring errormsg and code.
        DialogShow2().show(fragmentManager, "获取订单失败")

    }

    override fun showError(errormsg: String, code: Int) {
        DialogShow2().show(fragmentManager, errormsg)
    }

    override fun showLoading() {
        //显示dialog
        loadingDialog.instance.show(fragmentManager, "load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    /**
     * Detaching both presenters here pairs with the attach calls in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        livingPayPersenter.detachView()
        mlivingPayPersenter.detachView()
    }

    @SuppressLint("HandlerLeak")
    private val payHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == PAY_MSG_WHAT) {
                @Suppress("UNCHECKED_CAST")
                val pay_result = msg.obj as Map<String, String>
                // PayResult is built from the raw map payV2 returned, and its resultStatus picks
                // the branch below.
                val payResult = PayResult(pay_result)
                Logger.d(payResult.toString())
                payResult.result
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {

                } else {

                }
            }
        }
    }
}
