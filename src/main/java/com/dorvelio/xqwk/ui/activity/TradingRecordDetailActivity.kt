/*
 * Shows the details of one payment record. onCreate reads the record's id and type from the
 * launching intent, fills the order-number and payment-type labels, and asks the presenter to load
 * the record. The presenter then calls back through the View interface: showLoading and
 * hideLoading around the request, showError on failure, and showTradingDetail with the result.
 * showTradingDetail adds one TextView per field to a vertical container. The presenter is attached
 * before the request in onCreate and detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity

import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.SpannableStringBuilder
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.TradingRecordDetailBean
import com.dorvelio.xqwk.mvp.presenter.TradingRecordDetailPersenter
import com.dorvelio.xqwk.mvp.vieww.TradingRecordDetailView
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_trading_record_detail.*

class TradingRecordDetailActivity : BaseActivity(), TradingRecordDetailView.View {

    // Created lazily on first use, which is the attachView call in onCreate.
    private val tradingRecordDetailPersenter by lazy { TradingRecordDetailPersenter() }
    private var tradeId = ""
    private var tradeType: String = ""
    private val params = hashMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trading_record_detail)
        tradingRecordDetailPersenter.attachView(this)
        tv_order_close.setOnClickListener { finish() }
        val bundle = intent.extras
        tv_trading_orderid.text = "订单号：" + bundle?.getString("tradeId")
        tradeId = bundle?.getString("tradeId").toString()
        // tradeType is stored as an Int extra and turned into a string so it can match the
        // "1"/"2"/"3" cases; a missing extra reads as 0 and falls to the bare label.
        tradeType = bundle?.getInt("tradeType").toString()
        tv_trading_pay_type.text = when (tradeType) {
            "1" -> "缴费类型：停车缴费"
            "2" -> "缴费类型：月租充值"
            "3" -> "缴费类型：物业缴费"
            else -> "缴费类型："
        }
        // Both values are sent to the presenter as strings in one map that the activity keeps.
        params["tradeId"] = tradeId
        params["tradeType"] = tradeType
        tradingRecordDetailPersenter.getTradingRecordDetail(params)
    }

    // Needs API 23 because both helpers use TextView.setTextAppearance(int).
    @RequiresApi(Build.VERSION_CODES.M)
    override fun showTradingDetail(result: TradingRecordDetailBean) {
        tv_trading_cost.text= "￥" + result.PayDetail.paidin + "元"

        // Branches on the type in the response rather than the one from the intent. Types 1 and 2
        // list parking lot and plate first, 3 lists only amounts and pay time, and any other value
        // adds no rows.
        when (result.PayDetail.tradeType) {
            "1" -> {//停车缴费
                addDetailLine("停车场：" + result.PayDetail.parkingName + " ")
                addDetailLine("车牌号码：" + result.PayDetail.carno + " ")
                addDetailLine("停车时长：" + result.PayDetail.duration + " ")
                // Due and discount amounts are built as spannables so they can take the orange
                // foreground colour.
                addDetailSpannable(SpannableStringUtils.getBuilder("应缴金额：").append(result.PayDetail.dues + "元").setForegroundColor(resources.getColor(R.color.coolor_oranger)).create())
                addDetailSpannable(SpannableStringUtils.getBuilder("优惠金额：").append(result.PayDetail.discounts + "元").setForegroundColor(resources.getColor(R.color.coolor_oranger)).create())
                addDetailLine("缴费时间：" + result.PayDetail.payTime + " ")
            }
            "2" -> {//月租充值
                addDetailLine("停车场：" + result.PayDetail.parkingName + " ")
                addDetailLine("车牌号码：" + result.PayDetail.carno + " ")
                addDetailLine("充值月数：" + result.PayDetail.months + " ")
                addDetailLine("有效期至：" + result.PayDetail.indate + " ")

                addDetailSpannable(SpannableStringUtils.getBuilder("应缴金额：").append(result.PayDetail.dues + "元").setForegroundColor(resources.getColor(R.color.coolor_oranger)).create())

                addDetailSpannable(SpannableStringUtils.getBuilder("优惠金额：").append(result.PayDetail.discounts + "元").setForegroundColor(resources.getColor(R.color.coolor_oranger)).create())

                addDetailLine("缴费时间：" + result.PayDetail.payTime + " ")

            }
            "3" -> {//物业缴费
                addDetailSpannable(SpannableStringUtils.getBuilder("应缴金额：").append(result.PayDetail.dues + "元").setForegroundColor(resources.getColor(R.color.coolor_oranger)).create())
                addDetailSpannable(SpannableStringUtils.getBuilder("优惠金额：").append(result.PayDetail.discounts + "元").setForegroundColor(resources.getColor(R.color.coolor_oranger)).create())
                addDetailLine("缴费时间：" + result.PayDetail.payTime + " ")
            }
            else -> {
            }
        }
    }

    // Appends one styled row to line_trading_record_detail. Nothing clears the container, so each
    // call to showTradingDetail adds more rows below the earlier ones.
    @RequiresApi(Build.VERSION_CODES.M)
    private fun addDetailLine(_strLineInfo: String) {
        val textView = TextView(this)
        var mLayout = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        textView.layoutParams = mLayout
        (textView.layoutParams as LinearLayout.LayoutParams).setMargins(85, 40, 0, 0)
        textView.text = _strLineInfo
        textView.setTextAppearance(R.style.tvPaySuccessStyle3)
        line_trading_record_detail.addView(textView)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun addDetailSpannable(_strLineInfo: SpannableStringBuilder) {
        val textView = TextView(this)
        var mLayout = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        textView.layoutParams = mLayout
        (textView.layoutParams as LinearLayout.LayoutParams).setMargins(85, 40, 0, 0)
        textView.text = _strLineInfo
        textView.setTextAppearance(R.style.tvPaySuccessStyle3)
        line_trading_record_detail.addView(textView)
    }

    override fun showError(msg: String, errorCode: Int) {
        // Error display is left to handleHttpError, which the activity inherits from BaseActivity.
        handleHttpError(msg, errorCode)
    }

    override fun showLoading() {
        // Uses the shared loadingDialog instance under the tag "load", which hideLoading
        // dismisses.
        loadingDialog.instance.show(fragmentManager, "load")

    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached after super.onDestroy so the presenter no longer holds this activity.
        tradingRecordDetailPersenter.detachView()
    }
}
