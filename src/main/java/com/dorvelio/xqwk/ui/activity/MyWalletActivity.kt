/*
 * Shows the signed-in user's transaction records for one month, fetched through
 * TradingRecordPersenter and listed in a RecyclerView. Loading starts in onCreate for the current
 * month and runs again whenever a month is picked in the year-month picker. Each result arrives in
 * showTradingRecord, which refills allRecords and then filteredRecords. The type popup narrows
 * filteredRecords to one trade type without a new request. The adapter reads filteredRecords
 * directly, so both lists are changed in place and every change is followed by refreshAdapter; the
 * presenter is attached in onCreate and detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.TradingRecordBean
import com.dorvelio.xqwk.mvp.presenter.TradingRecordPersenter
import com.dorvelio.xqwk.mvp.vieww.TradingRecordView
import com.dorvelio.xqwk.ui.adapter.TradingRecordAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_my_wallet.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MyWalletActivity : BaseActivity(), TradingRecordView.View {

    /**
     * Index into typeNames, also used as the tradeType value that filterByType keeps; 0 means no
     * filtering. It is not reset on reload, so changing the month keeps the chosen type.
     */
    private var selectedType: Int = 0
    /**
     * Shared by both load paths; each load rewrites all three keys, so between requests only month
     * differs.
     */
    private var params = HashMap<String, String>()
    private var userid: String by Preference(this, "userid", "")
    private var mtoken: String by Preference(this, "token", "")
    private var selectedMonth = ""

    /**
     * Every record of the last loaded month; filteredRecords holds the subset that is shown.
     */
    private var allRecords: MutableList<TradingRecordBean.BilllistBean> = ArrayList()
    /**
     * This same list object is handed to the adapter, so it is only cleared and refilled, never
     * reassigned; a new list would leave the adapter showing the old one.
     */
    private var filteredRecords: MutableList<TradingRecordBean.BilllistBean> = ArrayList()

    /**
     * A position in this list equals the tradeType matched when filtering, e.g. picking 月租充值 at
     * index 2 keeps records whose tradeType is 2.
     */
    private var typeNames: List<String> = listOf("全部", "停车缴费", "月租充值", "物业缴费")

    private lateinit var emptyIcon: ImageView

    private lateinit var emptyTip: TextView
    private var emptyView: View? = null

    private val tradingRecordPersenter: TradingRecordPersenter by lazy {
        TradingRecordPersenter()
    }

    private val tradingRecordAdapter: TradingRecordAdapter by lazy {
        TradingRecordAdapter(this, filteredRecords)
    }

    /**
     * Needed because initTimePicker calls Context.getColor(int), which exists from API 23.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)

        tradingRecordPersenter.attachView(this)

        img_my_wallet_back.setOnClickListener(onClickListener)
        tv_put_maney_wallet.setOnClickListener(onClickListener)
        tv_add_maney_wallet.setOnClickListener(onClickListener)
        img_my_wallet_selete_type.setOnClickListener(onClickListener)
        tv_my_wallet_type.setOnClickListener(onClickListener)
        img_month_show.setOnClickListener(onClickListener)

        // The balance text is fixed at ￥0.00, with the label line drawn at 0.6 of the normal text
        // size.
        tv_wallet_residue.text = SpannableStringUtils.getBuilder("￥0.00\n")
            .append("   账户余额").setProportion(0.6f)
            .create()

        params["platform"] = "app"
        params["userid"] = userid
        // Loads the current month, formatted as a four-digit year followed by a two-digit month.
        params["month"] = DateUtils.formatDate(DateUtils.gainCurrentDate(), "yyyyMM")
        tradingRecordPersenter.loadTradingRecord(params)

        tcy_trading_record_my.layoutManager = LinearLayoutManager(this)
        // First access creates the adapter here, bound to filteredRecords.
        tcy_trading_record_my.adapter = tradingRecordAdapter
        tradingRecordAdapter.setOnItemClickListener(onItemClickListener)

        //空页面
        emptyView = layoutInflater.inflate(R.layout.empty_view,
            tcy_trading_record_my.parent as ViewGroup, false)
        // The shared empty view keeps only its text; the icon is hidden.
        emptyIcon = emptyView!!.findViewById<ImageView>(R.id.empty_view_ic)
        emptyIcon.visibility = View.GONE
        emptyTip = emptyView!!.findViewById<TextView>(R.id.empty_view_tv)
        emptyTip.text = "暂无消费记录"

        initTimePicker()

    }


    private var rankingPopup: RankingPopupWindow? = null

    private val rankingListener = object : RankingPopupWindow.Listener {
        override fun onItemSelected(index: Int) {
            // The filter is rebuilt from allRecords, so switching type needs no new request.
            filteredRecords.clear()
            tv_my_wallet_type.text = typeNames.get(index)

            selectedType = index
            when (selectedType) {
                0 -> {
                    filteredRecords.addAll(allRecords)
                }
                else -> {
                    filterByType(selectedType)
                }
            }
            refreshAdapter()
        }

        override fun onDismiss() {
        }
    }

    private fun refreshAdapter() {
        tradingRecordAdapter.notifyDataSetChanged()
        if (filteredRecords.isEmpty()) {
            // The empty view is set only when no rows remain after a refill.
            tradingRecordAdapter.setEmptyView(emptyView)
        }
    }

    private val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.img_my_wallet_back -> finish()
            R.id.tv_put_maney_wallet, R.id.tv_add_maney_wallet -> {
                val dialog = DialogShow2()
                // Both the withdraw and the top-up buttons show the same dialog; the string is its
                // fragment tag.
                dialog.show(fragmentManager, "该功能暂未开放")
            }
            R.id.img_my_wallet_selete_type, R.id.tv_my_wallet_type -> {
                // Receives the current label text and reports the user's choice through
                // rankingListener.onItemSelected.
                rankingPopup = RankingPopupWindow(this,
                    typeNames, tv_my_wallet_type.text.toString(), rankingListener, tv_my_wallet_type, 2.0, 40)
            }
            R.id.img_month_show -> timePicker?.show()
        }
    }

    private val onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
            val intent = Intent(this@MyWalletActivity, TradingRecordDetailActivity::class.java)
            val bundle = Bundle()
            // position indexes filteredRecords because that list is the adapter's data.
            bundle.putString("tradeId", filteredRecords.get(position).tradeId)
            bundle.putInt("tradeType", filteredRecords.get(position).tradeType)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    override fun showTradingRecord(result: TradingRecordBean) {
        allRecords.clear()
        filteredRecords.clear()
        // An empty result leaves both lists empty, so refreshAdapter shows the empty view.
        if (result.billlist.isNotEmpty()) {
            allRecords.addAll(result.billlist)
            // Reapplies the type that was chosen before the reload.
            when (selectedType) {
                0 -> {
                    filteredRecords.addAll(result.billlist)
                }
                else -> {
                    filterByType(selectedType)
                }
            }
        }
        refreshAdapter()
    }


    /**
     * Appends matching records without clearing filteredRecords first, so each caller clears it
     * beforehand, as both callers do.
     */
    private fun filterByType(type: Int) {
        for (i in allRecords.indices) {
            if (allRecords.get(i).tradeType == type) {
                filteredRecords.add(allRecords.get(i))
            }
        }
    }
    override fun showError(errorMsg: String?, errorCode: Int) {
        // A null message becomes an empty string before the shared error handling.
        handleHttpError(errorMsg ?: "", errorCode)
    }

    private var timePicker: TimePickerView? = null

    @RequiresApi(Build.VERSION_CODES.M)
    private fun initTimePicker() {
        val startDate = Calendar.getInstance()
        val tvNowYear = startDate.get(Calendar.YEAR).toString()
        val tvNowMonth = startDate.get(Calendar.MONTH)
        //设置时间范围
        val startTimePicker = Calendar.getInstance()
        // The earliest selectable month is January 2016; the day and time come from the current
        // moment.
        startTimePicker[Calendar.YEAR] = 2016
        startTimePicker[Calendar.MONTH] = 0
        val endTimePicker = Calendar.getInstance()
        endTimePicker[Calendar.YEAR] = 2020
        endTimePicker[Calendar.MONTH] = 11

        timePicker = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {
                //选中事件回调
                val format = SimpleDateFormat("yyyyMM")
                // The picked date is formatted as yyyyMM and replaces month in params before
                // reloading. selectedType is kept, so showTradingRecord reapplies the filter.
                selectedMonth = format.format(date)
                params["platform"] = "app"
                params["userid"] = userid
                params["month"] = selectedMonth
                tradingRecordPersenter.loadTradingRecord(params)
            }
        })
            .setLayoutRes(R.layout.dialog_select_time, object : CustomListener {
                override fun customLayout(v: View) {
                    // The custom layout's finish button acts as the confirm action: returnData
                    // delivers the picked date to onTimeSelect, and then the dialog closes.
                    val tv_finish = v.findViewById<View>(R.id.tv_dialog_select_finish) as TextView
                    tv_finish.setOnClickListener {
                        timePicker?.returnData()
                        timePicker?.dismiss()
                    }
                }
            })
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setLabel("年", "月", "", "", "", "")
            .setDividerColor(getColor(R.color.colorgreen_btn))
            .setContentTextSize(20)
            .setDate(startDate)
            .setRangDate(startTimePicker, startDate)
            .setOutSideColor(Color.TRANSPARENT)
            .isDialog(true)
            .isAlphaGradient(true)
            .setBgColor(Color.WHITE)
            .build()
    }
    override fun showLoading() {
        // The swipe-refresh spinner follows the presenter's loading state.
        switch_layout_mywallet.isRefreshing=true
    }

    override fun hideLoading() {
        switch_layout_mywallet.isRefreshing=false
    }
    override fun onDestroy() {
        super.onDestroy()
        // Releases the view registered with attachView in onCreate.
        tradingRecordPersenter.detachView()
    }
}
