/*
 * Shows a month-by-month list of trading records for the stored user, fetching each month's data
 * through a presenter and rendering it in a RecyclerView. onCreate attaches the presenter, builds
 * a query map with platform, userid and month (yyyyMM), and requests the current month. The
 * presenter answers through showLoading, showTradingRecord or showError, and hideLoading. Picking
 * a month clears the shared bill list and query map and requests that month; the adapter reads the
 * same billList, so the list is changed in place rather than replaced.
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
import com.orhanobut.logger.Logger
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.TradingRecordBean
import com.dorvelio.xqwk.mvp.presenter.TradingRecordPersenter
import com.dorvelio.xqwk.mvp.vieww.TradingRecordView
import com.dorvelio.xqwk.ui.adapter.TradingRecordAdapter
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_trading_record.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

@Suppress("NAME_SHADOWING", "UNREACHABLE_CODE")
class TradingRecordActivity : BaseActivity(),TradingRecordView.View {
    /**
     * Backed by Preference, so reads come from stored preferences under "userid", falling back to
     * an empty string.
     */
    private var userId:String by Preference(this,"userid","")
    private var token:String by Preference(this,"token","")

    private val presenter by lazy { TradingRecordPersenter() }
    /**
     * Reused for every request; the picker callback clears and refills it so no stale key
     * survives.
     */
    private var queryParams = HashMap<String,String>()
    private var month=""
    /**
     * The adapter holds this same list instance, so clear and addAll here change what it shows
     * once notified.
     */
    private var billList: MutableList<TradingRecordBean.BilllistBean> = ArrayList()
    private val adapter by lazy { TradingRecordAdapter(this,billList) }

    /**
     * Inflated in onCreate and handed to the adapter only when a result is empty or a request
     * fails.
     */
    private var emptyView:View? = null
    private lateinit var empty_icon: ImageView
    private lateinit var empty_text: TextView

    private val itemClickListener = BaseQuickAdapter.OnItemClickListener {adapter, view, position ->
        val intent=Intent(this,TradingRecordDetailActivity::class.java)
        val bundle=Bundle()
    }

    private val clickListener = View.OnClickListener { v ->
        when(v.id){
            R.id.tv_trading_close -> finish()
            // The picker passes tv_trading_month back to its select callback as v, which is why
            // that callback can cast v to TextView.
            R.id.line_trading_month ->timePicker?.show(tv_trading_month)
            else ->{}
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trading_record)

        tv_trading_close.setOnClickListener(clickListener)
        line_trading_month.setOnClickListener(clickListener)

        presenter.attachView(this)
        
        queryParams["platform"]="app"
        queryParams["userid"]=userId
        // The request uses the compact month form, while the label on the next line uses the
        // year/month-marker form of the same month.
        queryParams["month"]= getYearMonth2(0)
        tv_trading_month.setText(getYearMonth2(1))
        Logger.d("getYearMonth()  "+ getYearMonth2(0))
        presenter.loadTradingRecord(queryParams)

        tcy_trading_record.layoutManager=LinearLayoutManager(this)
        tcy_trading_record.adapter=adapter
        adapter.setOnItemClickListener(itemClickListener)

        // Inflated against the list's parent with attachToRoot false, so layout params resolve
        // without adding the view to that parent.
        emptyView= layoutInflater.inflate(R.layout.empty_view,tcy_trading_record.parent as ViewGroup,false)
        empty_icon = emptyView!!.findViewById<ImageView>(R.id.empty_view_ic)
        empty_icon.visibility=View.GONE
        empty_text= emptyView!!.findViewById<TextView>(R.id.empty_view_tv)

        initTimePicker()
    }

    //获得当前年月 type=0返回yyyyMM格式，
    // type=1返回yyyy年MM月
    private fun getYearMonth2(type: Int):String{

        var currentYearMonth=""

        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR).toString()
        // Calendar.MONTH is zero-based, hence the +1.
        val month = cal.get(Calendar.MONTH)+1

        when (type) {

            0 -> {
                // Pads single-digit months: month 3 gives the year followed by 03, month 11 the
                // year followed by 11. Any type other than 0 or 1 returns an empty string.
                if (month<10){
                    currentYearMonth = "$year"+"0"+"$month"
                }else{
                    currentYearMonth = "$year$month"
                }

            }

            1 -> {
                if (month<10){
                    currentYearMonth = year+"年"+"0"+"$month"+"月"
                }else{
                    currentYearMonth = year+"年"+"$month"+"月"
                }

            }
        }

        return currentYearMonth

    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun initTimePicker() {//时间选择器

        // Used both as the wheel's initial position and as the upper bound of the range, so months
        // after the current one cannot be picked.
        val selectedDate = Calendar.getInstance()
        val selectedYear = selectedDate.get(Calendar.YEAR).toString()
        val selectedMonth = selectedDate.get(Calendar.MONTH)
        Logger.d("selectedDate="+selectedDate.toString())

        val startDate = Calendar.getInstance()
        startDate.set(Calendar.YEAR, 2016)
        startDate.set(Calendar.MONTH, 0)//Calendar的月份是0~11

        val endDate = Calendar.getInstance()
        endDate.set(Calendar.YEAR, 2020)
        endDate.set(Calendar.MONTH, 11)

        //时间选择器
        timePicker = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            //选中事件回调
            (v as TextView).text = formatDate(date)
            // The yyyyMM form matches what getYearMonth2(0) sent at startup.
            val format = SimpleDateFormat("yyyyMM")
            month= format.format(date)
            // Cleared before the request so the next showTradingRecord, which only appends, shows
            // just the picked month; the adapter is not notified until that result arrives.
            billList.clear()
            queryParams.clear()
            queryParams["platform"]="app"
            queryParams["userid"]=userId
            queryParams["month"]="$month"
            presenter.loadTradingRecord(queryParams)
            Logger.d("timeData="+date.getTime())

        }).setLayoutRes(R.layout.dialog_select_time,CustomListener {
            // Wires the finish button of the custom dialog_select_time layout.
            v: View->
            val tv_finish = v.findViewById<View>(R.id.tv_dialog_select_finish) as TextView

            // returnData hands the wheel's current date to the OnTimeSelectListener above, then
            // the dialog is closed.
            tv_finish.setOnClickListener {
                timePicker?.returnData()
                timePicker?.dismiss()
            }
        }).setType(booleanArrayOf(true, true, false, false, false, false))
        .setLabel("年", "月", "", "", "", "")
        .setTextColorCenter(getColor(R.color.colorgreen_btn))
        .setDividerColor(getColor(R.color.colorgreen_btn))
        .setContentTextSize(20)
        .setDate(selectedDate)
        .setRangDate(startDate, selectedDate)
        .setOutSideColor(Color.TRANSPARENT).isDialog(true)
        .isAlphaGradient(true)
        .setBgColor(Color.WHITE)
        .build()


    }

    private fun formatDate(date: Date): String {//格式化时间

        val format = SimpleDateFormat("yyyy年MM月")
        return format.format(date)

    }

    /**
     * Appends rather than replaces, relying on billList being cleared before each new query. When
     * billlist is null or empty the empty view is set so the list shows it instead of blank space.
     */
    override fun showTradingRecord(result: TradingRecordBean) {
        Logger.d(result.toString())
        val bills = result.billlist
        if (bills!=null){
            billList.addAll(bills)
            adapter.notifyDataSetChanged()
        }

        val current = result.billlist
        if (current == null || current.isEmpty()) {
            adapter.notifyDataSetChanged()
            adapter.setEmptyView(emptyView)
        }
    }

    /**
     * Sets the empty view's text before attaching it, so the list shows that message.
     */
    override fun showError(error: String?, code: Int) {
        empty_text.setText("数据加载错误")
        adapter.setEmptyView(emptyView)
        handleHttpError(error ?: "",code)
    }

    override fun showLoading() {
        // Uses loadingDialog.instance, the same object hideLoading dismisses.
        loadingDialog.instance. show(fragmentManager,"load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    /**
     * Null until initTimePicker runs at the end of onCreate; the safe calls make earlier clicks do
     * nothing.
     */
    private var timePicker: TimePickerView? = null


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        presenter.detachView()

    }
}
