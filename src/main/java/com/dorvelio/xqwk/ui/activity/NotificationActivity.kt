/*
 * Lists the user's notifications in a paged RecyclerView and lets the user open or delete each
 * one. Requests go through a NotificationPersenter that is attached in onCreate and detached in
 * onDestroy, and its results come back through the NotificationView.View methods. The shared
 * params map is cleared and refilled before each later request. The loadingMore flag tells
 * showNotification whether a result replaces the list (first load or pull-to-refresh) or is
 * appended to it (load more). A delete records its row index in deletePosition, and that row is
 * removed only when showSetSuccess is called.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.bean.NotificationBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.NotificationPersenter
import com.dorvelio.xqwk.mvp.vieww.NotificationView
import com.dorvelio.xqwk.ui.adapter.NotificationAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_notification.*

class NotificationActivity : BaseActivity(),NotificationView.View{

    // One map is reused for list and delete requests. Each later caller clears it first, so a
    // delete's userid never leaks into a list request, and onCreate relies on it starting empty.
    private val params =HashMap<String,String>()
    private var loadingMore = false
    private var emptyView: View? = null
    private lateinit var emptyIcon: ImageView
    private lateinit var emptyTip: TextView
    private var userid: String by Preference(this,"userid","")
    // The adapter is built on this same list, so every change is made in place and followed by a
    // notify call.
    private val messages:MutableList<NotificationBean.MessagelistBean> = mutableListOf()
    // Holds the row index captured when a delete is confirmed. showSetSuccess removes this index,
    // so it must still point at the same message when the response arrives.
    private var deletePosition = 0
    private val notificationPersenter: NotificationPersenter by lazy { NotificationPersenter() }
    private val notificationAdapter: NotificationAdapter by lazy { NotificationAdapter(this, messages) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        getPresenter().attachView(this)
        img_notifi_close.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        rcy_notification.layoutManager = LinearLayoutManager(this)
        rcy_notification.adapter = getAdapter()
        switch_layout_notifi.setOnRefreshListener(refreshListener)
        setupItemListeners()
        loadingMore = false
        // The first page asks for 15 messages and sends no messageid.
        params.put("count","15")
        getPresenter().loadNotifications(getSavedUserId(),params)
        getAdapter().loadMoreComplete()
        switch_layout_notifi.isRefreshing = true
        val layoutInflater = getLayoutInflater()
        val parent = rcy_notification.getParent() as ViewGroup
        // Inflated against the RecyclerView's parent only to get layout params, and not attached.
        // It is handed to the adapter only when a replacing load returns no messages.
        emptyView = layoutInflater.inflate(R.layout.empty_view, parent, false)
        emptyIcon = emptyView!!.findViewById<ImageView>(R.id.empty_view_ic)
        emptyIcon.setVisibility(View.GONE)
        emptyTip = emptyView!!.findViewById<TextView>(R.id.empty_view_tv)
        emptyTip.setText("暂无通知信息")
    }

    private val refreshListener = object : SwipeRefreshLayout.OnRefreshListener{
        override fun onRefresh() {
            switch_layout_notifi.setRefreshing(true)
            loadingMore = false
            params.clear()
            params.put("count","15")
            getPresenter().loadNotifications(getSavedUserId(),params)

        }

    }


    private fun setupItemListeners() {
        getAdapter().setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
                when(view.id){
                    R.id.content ->{
                        // Sets status to "1" locally and redraws only that row before the detail
                        // screen opens, without waiting for a server reply.
                        messages[position].status = "1"
                        getAdapter().notifyItemChanged(position)
                        val intent = Intent(this@NotificationActivity,NotificationContentActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("contentid",messages[position].contentid.toString())
                        bundle.putString("statue","informMessage")
                        intent.putExtras(bundle)
                        Logger.d("position"+position)
                        startActivityForResult(intent,1)
                    }
                    R.id.tv_delde ->{
                        val dialog = DialogTip(this@NotificationActivity)
                        dialog.setMessage("确认删除该消息通知？")
                        dialog.setYesAction("确定",object :DialogTip.onYesOnclickListener{
                            override fun onYesClick() {
                                params.clear()
                                params.put("userid",getSavedUserId())
                                // The delete request sends the message id plus only userid in
                                // params.
                                getPresenter().deleteNotification2(messages[position].messageid.toString(),params)
                                deletePosition = position
                                dialog.dismiss()

                            }

                        })
                        dialog.setCancelAction("取消",object :DialogTip.onNoOnclickListener{
                            override fun onNoClick() {
                                dialog.dismiss()
                            }

                        })
                        dialog.show()
                    }

                }

            }

        })
        getAdapter().setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                loadingMore = true
                params.clear()
                params.put("count","10")
                // Load more sends the messageid of the last loaded message with a count of 10. For
                // example, after a first page of 15 it sends messages[14].messageid, and 10
                // returned messages grow the list to 25.
                params.put("messageid",messages[messages.size - 1].messageid.toString())
                getPresenter().loadNotifications(getSavedUserId(),params)
            }

        },rcy_notification)

    }


    override fun showNotification(result: NotificationBean) {
        var msgList = result.messagelist
        // An appended page that holds no messages takes the loadMoreEnd() branch, and any other page takes
        // loadMoreComplete().
        if (loadingMore){
            messages.addAll(msgList)
            getAdapter().notifyDataSetChanged()
            if (msgList.size < 1) {
                getAdapter().loadMoreEnd()
            } else {
                getAdapter().loadMoreComplete()
            }
        }else{
            messages.clear()
            messages.addAll(msgList)
            getAdapter().notifyDataSetChanged()
            // An empty replacing page is the only place the empty view is installed.
            if(messages.size == 0){
                getAdapter().setEmptyView(emptyView)
            }
            getAdapter().loadMoreComplete()
            // After a replacing page the flag stays true, so any later result is appended unless a
            // refresh sets it back to false.
            loadingMore = true

        }
    }

    override fun showError(errorMsg: String?, errortype: Int) {
        // Only a pending load more is marked failed. A failed first load or refresh just reaches
        // handleHttpError, with a null message passed as an empty string.
        if (getAdapter().isLoading()){
            getAdapter().loadMoreFail()
        }
        handleHttpError(errorMsg ?: "", errortype)
    }

    override fun showLoading() {

    }

    override fun hideLoading() {
        // Stops the pull-to-refresh spinner that onCreate and onRefresh turn on.
        switch_layout_notifi.isRefreshing = false
    }

    override fun showSetSuccess(result: UserMessageSetSuccess) {
        // Removes the row by the index stored at confirmation. The whole list is then redrawn,
        // because every row after it moves up one position.
        messages.removeAt(deletePosition)
        getAdapter().notifyDataSetChanged()
        Toast.makeText(this,"删除成功",Toast.LENGTH_SHORT).show()
    }

    override fun showNetworkError(errorMsg: String?, errortype: Int) {
        val show = DialogShow2()
        show.show(fragmentManager, errorMsg)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        getPresenter().detachView()
    }
    private fun getSavedUserId(): String {
        return userid
    }

    private fun getPresenter(): NotificationPersenter {
        return notificationPersenter
    }

    private fun getAdapter(): NotificationAdapter {
        return notificationAdapter
    }


}
