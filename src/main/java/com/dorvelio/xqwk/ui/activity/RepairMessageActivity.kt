/*
 * Shows the user's repair orders as a list that loads ten per page through a presenter, which
 * calls back into this activity's view methods. Tapping a row opens the repair screen to edit or
 * view it, sends a reminder, or deletes the order after confirmation. Each action stores the row's
 * list position so that its callback can patch that one row. When the repair screen returns, a new
 * order reloads the list from page one, and an edit or view refetches only the clicked row's page
 * to replace that row. One request map is reused for every call, so its keys carry over between
 * requests.
 */
package com.dorvelio.xqwk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.RepairMessageBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.RepairMessaggPresenter
import com.dorvelio.xqwk.mvp.vieww.RepairMessageView
import com.dorvelio.xqwk.ui.adapter.RepairMessageAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.toast
import kotlinx.android.synthetic.main.activity_repair_message.*

class RepairMessageActivity : BaseActivity(), RepairMessageView.View {

    // Read through the Preference delegate and sent with every list, reminder and delete request.
    private var userid: String by Preference(this, "userid", "")
    // The next page to request. It is advanced only after a normal page load arrives, so a full
    // reload must set it back to 1 first.
    private var currentPage = 1 //页码
    // Shared by all requests. Reminder and delete calls send it with the page and pagesize keys
    // left from the last list load.
    private var requestParams = HashMap<String, String>() //请求参数
    private var repairs = mutableListOf<RepairMessageBean.MyRepairsListBean>() //报修列表
    private var deletePosition = 0 //删除的位置
    private var urgePosition = 0 //催单的位置
    // Together with clickedPage, this rebuilds the absolute position. For position 23, index is 3
    // and page is 3, and (3 - 1) * 10 + 3 gives 23 again.
    private var clickedIndex = 0 //当前点击的item在当前页中的索引
    private var clickedPage = 0 //当前点击的item在的页
    // When true, the next showRepairMessage replaces one row instead of appending a page, and
    // currentPage is not advanced.
    private var updatingItem = false //是否正在更新某项
    private lateinit var emptyView: View
    private lateinit var img_icon: ImageView
    private lateinit var tv_tip: TextView
    // The adapter holds this same list, so rows are changed in place and then followed by notify
    // calls.
    private val lazyAdapter: RepairMessageAdapter by lazy { RepairMessageAdapter(this@RepairMessageActivity, repairs) }
    private val lazyPresenter: RepairMessaggPresenter by lazy { RepairMessaggPresenter() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_message)
        // Attached before the first request so that presenter callbacks have a view to reach.
        lazyPresenter.attachView(this@RepairMessageActivity)
        //返回
        img_repair_message_close.setOnClickListener {
            finish()

        }
        //添加报修信息
        btn_add_repair.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("style", 1021)
            val intent = Intent(this, RepairActivity::class.java)
            intent.putExtras(bundle)
            // Request code 1012 tells onActivityResult that a new order was added.
            startActivityForResult(intent, 1012)

        }
        //列表
        rcy_repair_message.layoutManager = LinearLayoutManager(this@RepairMessageActivity)
        rcy_repair_message.adapter = lazyAdapter
        // Inflated with the parent only for layout params and not attached. It is handed to the
        // adapter only when the list is empty.
        emptyView = layoutInflater.inflate(R.layout.empty_view, rcy_repair_message.parent as ViewGroup, false)
        img_icon = emptyView.findViewById(R.id.empty_view_ic)
        img_icon.visibility = View.GONE
        tv_tip = emptyView.findViewById(R.id.empty_view_tv)
        tv_tip.text = "暂无报修记录"

        //加载更多
        lazyAdapter.setOnLoadMoreListener({ loadRepairs() }, rcy_repair_message)
        //刷新控件(进入界面前自动刷新)
        switch_layout.isRefreshing = true
        // The position indexes directly into repairs, which holds every page loaded so far.
        lazyAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btn_repair_message_item_type -> {//按钮
                    // Status "3" or "5" opens the editor, "2" sends a reminder, "4" shows the
                    // already-reminded dialog, and any other value shows an error dialog.
                    when (repairs[position].status) {
                        "3", "5" -> {//编辑
                            val bundle = Bundle()
                            bundle.putSerializable("repairMessage", repairs[position])
                            bundle.putInt("style", 1011)
                            val intent = Intent(this, RepairActivity::class.java)
                            intent.putExtras(bundle)
                            startActivityForResult(intent, 1013)
                            // The divisor 10 must match the pagesize sent in loadRepairs, or the
                            // refetch will land on the wrong page.
                            clickedIndex = position % 10//取余，求索引  position / 10 + 1 求页
                            clickedPage = position / 10 + 1
                        }
                        "2", "4" -> {//催单
                            if (repairs[position].status == "4") {
                                val showDialog = DialogShow2()
                                showDialog.show(fragmentManager, "您已催过单了")

                            } else {
                                requestParams["userid"] = userid
                                // urgePosition is set right after the call, and showSetResult uses
                                // it to mark that row.
                                lazyPresenter.remindRepair(repairs[position].orderid, requestParams)
                                urgePosition = position
                            }
                        }
                        else -> {
                            val showDialog = DialogShow2()
                            showDialog.show(fragmentManager, "数据错误了，请重新提交报修订单")
                        }
                    }
                }
                R.id.content -> {//整体内容点击，查看详情
                    val bundle = Bundle()
                    bundle.putSerializable("repairMessage", repairs[position])
                    bundle.putInt("style", 1011)
                    val intent = Intent(this, RepairActivity::class.java)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 1014)
                    clickedIndex = position % 10//取余，求索引  position / 10 + 1 求页
                    clickedPage = position / 10 + 1
                }
                R.id.tv_repair_delde -> {//整体删除文字点击
                    val dialog = DialogTip(this@RepairMessageActivity)
                    dialog.setMessage("确认删除订单信息？")
                    dialog.setYesAction("确定", object : DialogTip.onYesOnclickListener {
                        override fun onYesClick() {
                            // The position is stored only on confirmation, so cancelling leaves
                            // the earlier delete target untouched.
                            deletePosition = position
                            requestParams["userid"] = userid
                            lazyPresenter.deleteRepairMessage2(repairs[position].orderid, requestParams)
                            dialog.dismiss()
                        }
                    })
                    dialog.setCancelAction("取消", object : DialogTip.onNoOnclickListener {
                        override fun onNoClick() {
                            dialog.dismiss()
                        }
                    })
                    dialog.show()
                }
            }
        }

        // 发送网络请求
        loadRepairs()
        //刷新控件
        switch_layout.setOnRefreshListener(refreshListener)
    }

    /**
     * 报修列表加载
     */
    private fun loadRepairs() {
        // The page key is overwritten on every load. onActivityResult writes a different page into
        // the same map for single-row refetches.
        requestParams["page"] = currentPage.toString()
        requestParams["pagesize"] = "10"
        lazyPresenter.loadRepairMessage(userid, requestParams)
    }

    /**
     * 刷新adapter
     */
    private fun refreshAdapter() {
        lazyAdapter.notifyDataSetChanged()
        // The empty view is set only when no rows remain, whether after an empty first page or
        // after the last row is deleted.
        if (repairs.isEmpty() || repairs.size == 0) {
            lazyAdapter.setEmptyView(emptyView)
        }
    }

    /**
     * 刷新的监听
     */
    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        // Pull-to-refresh restarts from page one, and showRepairMessage clears the list when that
        // page arrives.
        switch_layout.isRefreshing = true
        //刷新之后，恢复到第一页
        currentPage = 1
        loadRepairs()
    }

    //删除
    override fun showSetSuccess(result: UserMessageSetSuccess) {
        // Removes the row locally without reloading, so later rows shift down by one position.
        repairs.removeAt(deletePosition)
        refreshAdapter()
        toast("删除成功")
    }

    override fun showRepairMessage(result: RepairMessageBean) {
        if (updatingItem) {//如果是正在更新某一项
            val myRepairsList = result.myRepairsList
            // Example: clickedPage 3 and clickedIndex 3 replace repairs[23] with element 3 of the
            // refetched third page.
            repairs.set((clickedPage - 1) * 10 + clickedIndex, myRepairsList[clickedIndex])
            lazyAdapter.notifyItemChanged((clickedPage - 1) * 10 + clickedIndex)
            updatingItem = false
        } else {//如果不是更新某一项
            // A page-one response replaces the whole list, so refresh and add results start clean.
            if (this.currentPage == 1) repairs.clear();
            //第一页请求就没有数据的情况下
            if (result.myRepairsList.isEmpty() && this.currentPage == 1) {
                refreshAdapter()
            } else {//其他情况的数据添加
                val myRepairsList = result.myRepairsList
                this.repairs.addAll(myRepairsList)
                lazyAdapter.notifyDataSetChanged()
                // An empty later page ends load-more for good. A non-empty page lets the adapter
                // ask for the next one.
                if (myRepairsList.isEmpty()) {
                    lazyAdapter.loadMoreEnd()
                } else {
                    lazyAdapter.loadMoreComplete()
                }
            }
            // Advanced even after an empty first page, so the next request asks for page 2.
            this.currentPage++
        }


    }

    //催单
    override fun showSetResult(result: UserMessageSetSuccess) {
        toast("催单成功")
        // The status is updated locally instead of refetching, and the next tap on this row shows
        // the already-reminded dialog.
        repairs[urgePosition].status = "4"//状态置为 已催单
        lazyAdapter.notifyItemChanged(urgePosition)

    }

    override fun showNetworkError(errorMessage: String?, code: Int) {
        // A null message is passed on as an empty string.
        handleHttpError(errorMessage ?: "", code)
    }

    override fun showError(message: String?, code: Int) {
        val showDialog = DialogShow2()
        showDialog.show(fragmentManager, message)
    }

    override fun showFailure(message: String?, code: Int) {
        val showDialog = DialogShow2()
        showDialog.show(fragmentManager, message)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
        // Stops the refresh spinner that was started in onCreate, on pull-to-refresh, or after
        // adding an order.
        switch_layout.isRefreshing = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached after the activity is destroyed so that late responses do not reach it.
        lazyPresenter.detachView()
    }


    //页面反馈
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed returns from the repair screen leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1012 -> {//新增
                    switch_layout.isRefreshing = true
                    //刷新之后，恢复到第一页
                    currentPage = 1
                    loadRepairs()
                }
                1013 -> {//编辑
                    updatingItem = true
                    // Only the clicked row's page is refetched. currentPage stays unchanged, so
                    // load-more continues from where it was.
                    requestParams["page"] = clickedPage.toString()
                    requestParams["pagesize"] = "10"
                    lazyPresenter.loadRepairMessage(userid, requestParams)
                    switch_layout.isRefreshing = false
                }
                1014 -> {//查看
                    updatingItem = true
                    requestParams["page"] = clickedPage.toString()
                    requestParams["pagesize"] = "10"
                    lazyPresenter.loadRepairMessage(userid, requestParams)
                    switch_layout.isRefreshing = false
                }
            }
        }

    }
}
