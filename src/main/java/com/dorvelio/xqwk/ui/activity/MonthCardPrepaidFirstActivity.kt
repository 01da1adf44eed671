/*
 * Shows the user's cars and their month cards as one sectioned list, reloaded through a presenter
 * each time the screen resumes. The presenter is attached in onCreate and detached in onDestroy,
 * and calls back into showMonthCardPrepaid, showLoading, hideLoading and showError. The adapter
 * holds the same mutable section list, so rebuilding that list and notifying the adapter refreshes
 * the screen. Tapping a child view of a card entry opens the payment screen with that card's
 * details, and the confirm button opens the vehicle identification screen.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.MonthCardPrepaidBean
import com.dorvelio.xqwk.mvp.presenter.MonthCardPrepaidPersenter
import com.dorvelio.xqwk.mvp.vieww.MonthCardPrepaidView
import com.dorvelio.xqwk.ui.adapter.MonthCardPrepaidAdapter
import com.dorvelio.xqwk.ui.adapter.message.MonthCardPrepaidRcySection
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_month_card_prepaid_first.*
import java.util.ArrayList

/**
 * 月卡支付
 */

class MonthCardPrepaidFirstActivity: BaseActivity(),MonthCardPrepaidView.View  {

    lateinit var  multipleStatusView: MultipleStatusView
    private lateinit var   tipView: TextView
    private var notDataView: View? = null
    private lateinit var enptyTip: TextView
    /**
     * Backed by a Preference under the key userid and read again on every onResume load.
     */
    private var userid: String by Preference(this, "userid", "")
    private val mMonthCardPrepaidPersenter: MonthCardPrepaidPersenter by lazy { MonthCardPrepaidPersenter() }
    /**
     * Shared by reference with the adapter, so it is only ever cleared and refilled, never
     * reassigned.
     */
    private val  sectionList: MutableList<MonthCardPrepaidRcySection> = mutableListOf()
    private val monthCardPerpaidAdapter: MonthCardPrepaidAdapter by lazy { MonthCardPrepaidAdapter(this, sectionList) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_month_card_prepaid_first)
        img_month_card_back.setOnClickListener(clickListener)
        btn_monthcard_payment_ok.setOnClickListener(clickListener)
        multipleStatusView = findViewById<View>(R.id.multiple_status_month_car_view) as MultipleStatusView
        // Attached here because onResume, which starts the first load, always runs after onCreate.
        mMonthCardPrepaidPersenter.attachView(this)
        tipView = TextView(this)
        rcy_month_card_prepaid.layoutManager = LinearLayoutManager(this)
        rcy_month_card_prepaid.adapter = monthCardPerpaidAdapter
        val inflater = layoutInflater
        val parent = rcy_month_card_prepaid.parent as ViewGroup
        // Inflated against the list's parent for layout params but not attached; the adapter shows
        // it only when there are no cars.
        notDataView = inflater.inflate(R.layout.empty_view, parent, false)
        enptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        enptyTip.text ="此功能针对认证通过的车辆开启，你当前没有认证任何车辆"
        // The position indexes sectionList directly, so the tapped entry's t must hold a card; its
        // fields go into the Bundle as strings.
        monthCardPerpaidAdapter.onItemChildClickListener = object :BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val intent = Intent(this@MonthCardPrepaidFirstActivity, MonthCardPrepaidActivity::class.java)
                val b = Bundle()
                b.putString("carno", sectionList[position].t.carno)
                b.putString("parkingname", sectionList[position].t.parkingname)
                b.putString("indate", sectionList[position].t.indate)
                b.putString("parkid",sectionList[position].t.parkid.toString())
                b.putString("fees",sectionList[position].t.fees.toString())
                // putIntegerArrayList needs an ArrayList, so the months are copied into one.
                val arrayList=ArrayList<Int>()
                arrayList.addAll(sectionList[position].t.months  )
                b.putIntegerArrayList("monthlyinfo",arrayList)
                intent.putExtras(b)
                startActivity(intent)
            }
        }

    }



    //按钮点击事件
    private val clickListener = View.OnClickListener { view->
        when (view.id) {
            R.id.img_month_card_back ->
                finish()
            R.id.btn_monthcard_payment_ok->{
                val intent = Intent(this, CarOwnerIdentifiActivity::class.java)
                startActivity(intent)
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        // Loading on every resume refreshes the list after returning from the payment or
        // identification screen.
        mMonthCardPrepaidPersenter.loadMonthCardPrepaid(userid)
        super.onResume()
    }

    override fun showMonthCardPrepaid(result: MonthCardPrepaidBean) {
       // Clearing first keeps repeated loads from stacking: a car with two cards gives three
       // entries, and without this a second resume would give six.
       sectionList.clear()
        if (result.data.carlist.isEmpty()){
            // An empty car list shows the inflated view saying no vehicle has been certified.
            monthCardPerpaidAdapter.setEmptyView(notDataView)
        }else {
            val carlist = result.data.carlist
            if (carlist != null) {
                for (index in 0 until carlist.size) {
                    // 首先显示车牌号
                    if (result.data.carlist[index]!!.status == 0) {
                        sectionList.add(MonthCardPrepaidRcySection(true, result.data.carlist[index]!!.carno, false))
                    } else {
                        sectionList.add(MonthCardPrepaidRcySection(true, result.data.carlist[index]!!.carno, true))
                    }
                    // 然后不为空再显示月卡
                    if (!carlist[index]!!.monthlyinfo.isEmpty()) {
                        for (monthIndex in 0 until carlist[index]!!.monthlyinfo.size) {
                            sectionList.add(MonthCardPrepaidRcySection(carlist[index]!!.monthlyinfo[monthIndex]))
                        }
                    }
                    // Runs once per car, after that car's header and cards have been added.
                    monthCardPerpaidAdapter.notifyDataSetChanged()
                }
            }
        }

    }
    override fun showError(errorResId: String, type: Int) {
        handleHttpError(errorResId, type)
    }

    override fun showLoading() {
        // Shows the shared dialog instance under the tag load; hideLoading dismisses that same
        // instance.
        loadingDialog.instance.show(fragmentManager, "load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        mMonthCardPrepaidPersenter.detachView()
    }


}
