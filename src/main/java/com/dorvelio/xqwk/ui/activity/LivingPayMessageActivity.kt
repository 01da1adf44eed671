/*
 * Shows a user's living-payment bills, grouped by room, in a sectioned RecyclerView where each
 * room can be expanded or collapsed. onCreate sets up the list and an empty view, attaches the
 * presenter and asks it to load bills for the stored userid. The presenter answers through
 * showLivingPay, showError and the loading callbacks. showLivingPay keeps the raw rooms in
 * billhouses and fills sections, which the adapter shows. Every rebuild changes sections in place
 * and then notifies the adapter. Tapping a bill row opens a detail screen, and tapping the "more"
 * row switches between the collapsed view and a view where every room lists all its months.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.bean.LivingPayBean.BillhouseBean
import com.dorvelio.xqwk.mvp.presenter.LivingPayPersenter
import com.dorvelio.xqwk.mvp.vieww.LivingPayView
import com.dorvelio.xqwk.ui.adapter.LivingPayMessageAdapter
import com.dorvelio.xqwk.ui.adapter.message.LivingPayMessageSection
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_living_pay_message.*

class LivingPayMessageActivity : BaseActivity(), LivingPayView.View {


    //用户id
    private var userid: String by Preference(context = this, name = "userid", default = "")

    // Inflated once in onCreate and handed to the adapter only when a load returns no rooms.
    private var notDataView: View? = null
    private lateinit var emptyIcon: ImageView
    private lateinit var emptyTip: TextView
    //存放sections
    private var sections: MutableList<LivingPayMessageSection> = ArrayList()

    //存储账单数据
    private var billhouses: MutableList<BillhouseBean> = ArrayList()

    //adapter
    private val livingPayMessageAdapter by lazy { LivingPayMessageAdapter(this, sections) }

    //网络请求参数
    private var requestParams = HashMap<String, String>()

    //presenter
    private val livingPayPersenter by lazy { LivingPayPersenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_living_pay_message)
        livingPayPersenter.attachView(this)

        img_living_pay_message_close.setOnClickListener { finish() }

        rcy_living_messsage.layoutManager = LinearLayoutManager(this)
        rcy_living_messsage.adapter = livingPayMessageAdapter
        // The RecyclerView's parent is passed only for layout params, and attachToRoot is false,
        // so the view stays detached until setEmptyView.
        notDataView = layoutInflater.inflate(R.layout.empty_view, (rcy_living_messsage.parent as ViewGroup), false)
        emptyIcon = notDataView!!.findViewById<ImageView>(R.id.empty_view_ic)
        emptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        emptyIcon.visibility = View.GONE
        emptyTip.text = "当前无账单信息"

        //获取账单信息
        requestParams["option"] = "1"
        // This runs after attachView, so the presenter has a view to call back into.
        livingPayPersenter.loadLivingPay(userid, requestParams)

        //显示“查看更多”的监听
        livingPayMessageAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
            //查看具体账单的页面
                R.id.line_living_pay_message_more -> {
                    //获取到点击的子项
                    val message = adapter.getItem(position) as LivingPayMessageSection
                    val data = message.t
                    val bundle = Bundle()
                    // Passes only the clicked row's bill to the detail screen, under the key
                    // "livingMessage".
                    bundle.putSerializable("livingMessage", data)
                    val intent = Intent(this, LivingPayMessageShowActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            //展开或收起更多账单
                R.id.line_pay_message_more -> {
                    val message = adapter.getItem(position) as LivingPayMessageSection
                    Logger.d("message.header==${message.header}")
                    val list = billhouses
                    // sections is cleared before both branches, so each branch rebuilds the whole
                    // list rather than adding to it.
                    sections.clear()
                    // The row is collapsible when it holds its room's last month. For example, a
                    // room with 5 months shows months 0 to 2 when collapsed, and clicking month 2
                    // expands the list because month 2 is not last. When expanded, clicking month
                    // 4 matches the last month and collapses the list again.
                    if (message.t == list[message.getCount()].monthList.last()) {
                        buildSections(list)
                    } else {
                        // This branch expands every room, not only the clicked one.
                        for (i in 0 until list.size) {
                            sections.add(LivingPayMessageSection(true, list[i].roomName))
                            if (list[i].monthList.size <= 3) {
                                for (j in 0 until list[i].monthList.size) {
                                    sections.add(LivingPayMessageSection(list[i].monthList[j], false, i, false))
                                }
                            } else {
                                for (j in 0 until list[i].monthList.size) {
                                    if (j == list[i].monthList.lastIndex) {
                                        // Only the last row of a room with more than three months
                                        // gets true in both flags.
                                        sections.add(LivingPayMessageSection(list[i].monthList[j], true, i, true))
                                    } else {
                                        sections.add(LivingPayMessageSection(list[i].monthList[j], false, i, false))
                                    }
                                }
                            }
                        }
                        livingPayMessageAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }


    override fun showLivingPay(result: LivingPayBean) {
        // For an empty result, sections and billhouses are left untouched and only the empty view
        // is set.
        if (result.billhouse.isEmpty()) {
            livingPayMessageAdapter.setEmptyView(notDataView)
        } else {
            val list = result.billhouse
            // Appends rather than replaces, so a second call adds the rooms again.
            billhouses.addAll(list)
            for (i in 0 until list.size) {
                sections.add(LivingPayMessageSection(true, list[i].roomName))
                if (list[i].monthList.size <= 3) {
                    for (j in 0 until list[i].monthList.size) {
                        sections.add(LivingPayMessageSection(list[i].monthList[j], false, i, false))
                    }
                } else {
                    // Rooms with more than three months show their first three, and only the third
                    // one (j == 2) has its first flag set to true.
                    for (j in 0 until 3) {
                        if (j == 2) {
                            sections.add(LivingPayMessageSection(list[i].monthList[j], true, i, false))
                        } else {
                            sections.add(LivingPayMessageSection(list[i].monthList[j], false, i, false))
                        }
                    }
                }
            }
            livingPayMessageAdapter.notifyDataSetChanged()
        }
    }

    // Builds the same collapsed layout as showLivingPay, from rooms already stored. The caller
    // must clear sections first, or every row appears twice.
    private fun buildSections(bills: MutableList<BillhouseBean>) {
        for (i in 0 until bills.size) {
            sections.add(LivingPayMessageSection(true, bills[i].roomName))
            if (bills[i].monthList.size <= 3) {
                for (j in 0 until bills[i].monthList.size) {
                    sections.add(LivingPayMessageSection(bills[i].monthList[j], false, i, false))
                }
            } else {
                for (j in 0 until 3) {
                    if (j == 2) {
                        sections.add(LivingPayMessageSection(bills[i].monthList[j], true, i, false))
                    } else {
                        sections.add(LivingPayMessageSection(bills[i].monthList[j], false, i, false))
                    }
                }
            }
        }
        livingPayMessageAdapter.notifyDataSetChanged()
    }

    override fun showError(errorMsg: String, errorCode: Int) {

        // Sends errors to handleHttpError without any handling in this activity.
        handleHttpError(errorMsg, errorCode)
    }

    override fun showLoading() {
        // Shows the shared loadingDialog.instance under the tag "load", and hideLoading dismisses
        // that same instance.
        loadingDialog.instance.show(fragmentManager, "load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so it holds no view once the activity is destroyed.
        livingPayPersenter.detachView()
    }
}
