/*
 * Displays the user's identification records in a pull-to-refresh list driven by a presenter. The
 * activity registers itself as the presenter's view in onCreate and detaches in onDestroy. It
 * requests records for the stored user id on every onResume, on pull-to-refresh and after a
 * successful delete, and the presenter answers through showRecordResult, showSetSuccess or the
 * error callbacks. One mutable list is shared with the adapter, so each load replaces its contents
 * in place. Deleting asks for confirmation in a dialog before the presenter is called.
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

import com.chad.library.adapter.base.BaseQuickAdapter
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.IdentificationRecordResulBean
import com.dorvelio.xqwk.bean.IdentificationrecordBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IdentificationRecordPresenterImpl
import com.dorvelio.xqwk.mvp.vieww.IdentificationRecordView
import com.dorvelio.xqwk.ui.adapter.IdentificationGetRecordAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.toast
import kotlinx.android.synthetic.main.activity_identification_record.*

class IdentificationRecordActivity : BaseActivity(), IdentificationRecordView.View{


    private val indentificationRecordPresenter : IdentificationRecordPresenterImpl by lazy { IdentificationRecordPresenterImpl() }
    //无数记录
    private var notDataView: View? = null
    private lateinit var empty: ImageView
    private lateinit var enptyTip: TextView
    private var params = HashMap<String,String>()
    // Read through the Preference delegate under the key "userid"; every load and delete request
    // sends this value.
    private var userid by Preference(this,"userid","")
    // The adapter holds this same list instance, so it is refilled with clear and addAll and never
    // reassigned.
    private var records = mutableListOf<IdentificationrecordBean>()
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification_record)
        indentificationRecordPresenter.attachView(this)
        //按钮绑定
        btn_identification_record_add.setOnClickListener(onClickListener)
        img_identification_record_back.setOnClickListener(onClickListener)
        identificationGetRecordAdapter.bindToRecyclerView(rcy_identific_record_result)
        identificationGetRecordAdapter.setOnItemChildClickListener(onItemChildClickListener)
        //RecyclerView 初始化
        rcy_identific_record_result.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter  = identificationGetRecordAdapter
        }
        //下拉刷新
        switch_layout_identification.setOnRefreshListener(onRefreshListener)
        //无数据情况下
        notDataView = layoutInflater.inflate(R.layout.empty_view, rcy_identific_record_result.parent as ViewGroup, false)
        // Only the text line of the empty view is shown; the icon stays hidden.
        empty = notDataView!!.findViewById<ImageView>(R.id.empty_view_ic)
        empty.visibility = View.GONE
        enptyTip  = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        enptyTip.text = "您还没添加认证信息，请自行添加"


    }

    // The lazy body first runs in onCreate, after construction has initialised records, so the
    // adapter receives the live list.
    private val identificationGetRecordAdapter by lazy { IdentificationGetRecordAdapter(this,records) }

    override fun onResume() {
        // Loading here reloads the list on first display and again when returning from the add or
        // result screens.
        indentificationRecordPresenter.loadIdentificationRecord(userid)
        super.onResume()
    }

    override fun showRecordResult(result: IdentificationRecordResulBean) {

        // A response whose record list is null leaves the list empty, so refreshList shows the
        // empty view.
        records.clear()
        val identificationrecord = result.data.identificationrecord
        if (identificationrecord != null){
            records.addAll(identificationrecord)
        }
        refreshList()
    }

    override fun showError(msg: String, error: Int) {

        handleHttpError(msg, error)
    }

    override fun showSetSuccess(result: UserMessageSetSuccess) {
        toast(this,"删除成功")
        // The indicator is switched on by hand because this reload does not come from a swipe.
        switch_layout_identification.isRefreshing = true
        indentificationRecordPresenter.loadIdentificationRecord(userid)

    }
    private fun refreshList(){
        // An empty list installs the empty view; otherwise the adapter is told its data changed.
        if( records.size == 0){
            identificationGetRecordAdapter.setEmptyView(notDataView)
        }else{
            identificationGetRecordAdapter.notifyDataSetChanged()
        }
    }

    // The lambda's position parameter is the clicked row and shadows the field of the same name;
    // inside the dialog, this.position means the field.
    private val onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->

        when(view.id){
            R.id.item_identifi_content ->{
                // Status "3" opens the result screen; status "1" does nothing here.
                if (records[position].status == "3"){
                    startActivity(Intent(this, IdentificationRecordResultActivity::class.java))
                }else if(records[position].status == "1"){
                }
            }
            R.id.tv_identify_record_delde ->{
                //删除
                val dialog = DialogTip(this)
                dialog.setMessage("确认删除认证信息？")
                dialog.setYesAction("确定"){
                    this.params["userid"] = userid
                    // The record id of the clicked row is sent along with params holding userid;
                    // on success showSetSuccess reloads the list.
                    indentificationRecordPresenter.deleteImpowerIdentifi2(records[position].id.toString(),this.params)
                    this.position = position
                    dialog.dismiss()

                }

                dialog.setCancelAction("取消"){
                    dialog.dismiss()
                }
                dialog.show()

            }
        }
    }

    override fun showNetworkError(msg: String, error: Int) {
        val dialog = DialogShow2()
        // The error message doubles as the dialog fragment's tag.
        dialog.show(fragmentManager, msg)
    }

    override fun showLoading() {

        switch_layout_identification.isRefreshing = true
    }

    override fun hideLoading() {
        switch_layout_identification.isRefreshing = false
    }

    private val onClickListener = View.OnClickListener { view ->

        when(view.id){
            R.id.img_identification_record_back -> {
                finish()
            }
            R.id.btn_identification_record_add -> {
                //添加
                startActivity(Intent(this, IdentificationFirstActivity::class.java))
            }
            else -> {

            }
        }

    }
    private val onRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        //发请求
        switch_layout_identification.isRefreshing = true
        // Swiping already shows the indicator; the reload's answer reaches showRecordResult like
        // any other load.
        indentificationRecordPresenter.loadIdentificationRecord(userid)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached after super.onDestroy so the presenter stops calling back into a destroyed
        // view.
        indentificationRecordPresenter.detachView()
    }
}
