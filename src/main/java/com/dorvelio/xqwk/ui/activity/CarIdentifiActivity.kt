/*
 * Shows the stored user's car identifications, deletes one after a confirmation dialog and opens
 * another screen to add one. onCreate attaches the presenter and requests the list for the saved
 * user id, and the presenter reports back through showCarIdentification, showSetSuccess and the
 * error callbacks. Deletion is split across calls: the item-click handler records deletePosition
 * before asking the presenter to delete, and showSetSuccess later removes that index. After
 * adding, the list is cleared and fetched again so the appended results do not duplicate old
 * entries.
 */
package com.dorvelio.xqwk.ui.activity

import android.app.Activity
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
import com.dorvelio.xqwk.bean.CarIdentificationBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.CarIdentifiPersenter
import com.dorvelio.xqwk.mvp.vieww.CarIdentifiView
import com.dorvelio.xqwk.ui.adapter.CarIdentifiAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToast
import kotlinx.android.synthetic.main.activity_car_identifi.*

/**
 * 车辆认证界面
 */
class CarIdentifiActivity: BaseActivity(), CarIdentifiView.View{
    lateinit var  multipleStatusView: MultipleStatusView
    private var mNoDataView: View? = null
    private var mEmptyTv: TextView?=null
    private var tv : TextView?=null
    // Read from and written to stored preferences under the key "userid", with an empty string as
    // the default; it is sent with every list and delete request.
    private var userid : String by Preference(this,"userid", "")
    private var mtoken : String by Preference(this, "token", "")
    private val carIdentifiPersenter : CarIdentifiPersenter by lazy {
        CarIdentifiPersenter()
    }
    // Shared request map that is reused for every delete; each confirmation overwrites the same
    // three keys rather than building a new map.
    val param = HashMap<String,String>()
    // The activity owns this list and hands it to the adapter, so changing it and then calling
    // notifyDataSetChanged is how the screen updates.
    private val carList : MutableList<CarIdentificationBean.DataBean.CarlistBean> = mutableListOf()
    private val carIdentifiAdapter : CarIdentifiAdapter by lazy {
        CarIdentifiAdapter(this,carList)
    }
    override fun showCarIdentification(result: CarIdentificationBean) {
        val carlist = result.data.carlist
        if(carlist != null){
            // Appends rather than replaces, which is why onActivityResult clears the list before
            // fetching again.
            carList.addAll(carlist)
            refreshList()
        }
    }
    /**
     * list刷新
     */
    private fun refreshList() {
        //还在显示无数据View
        if(carList.size==0){
            // The empty view is attached only when there are no entries, showing the "no
            // identification" text set in onCreate.
            carIdentifiAdapter.setEmptyView(mNoDataView)
            carIdentifiAdapter.notifyDataSetChanged()
        }else{
            carIdentifiAdapter.notifyDataSetChanged()
        }
        // The add button is disabled only at exactly three entries: with 3 it turns grey and
        // unclickable, while with 2 (or after a delete from 3) it is clickable again.
        if(carList.size==3){
            btn_add_car_identifi.isClickable = false
            btn_add_car_identifi.setBackgroundResource(R.drawable.btn_down_hui)
        }else{
            btn_add_car_identifi.isClickable = true
            btn_add_car_identifi.setBackgroundResource(R.drawable.login_btn_style)
        }
    }
    /**
     * http错误请求信息
     */
    override fun showError(message: String?, errorCode: Int) {
        handleHttpError(message ?: "", errorCode)
    }
    /**
     * 删除
     */
    override fun showSetSuccess(result: UserMessageSetSuccess) {
        // Uses the index saved when the user confirmed, so it depends on deletePosition having
        // been set before deleteCarIdentification2 was called.
        carList.removeAt(deletePosition)
        refreshList()
        showToast(this,"删除成功")
    }
    override fun showNetworkError(message: String?, errorCode: Int) {
        val dialog = DialogShow2()
        dialog.show(fragmentManager,message)
    }
    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun hideLoading() {
        multipleStatusView.showContent()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_identifi)
        img_car_identification_back.setOnClickListener(onClickListener)
        btn_add_car_identifi.setOnClickListener(onClickListener)
        // Must be assigned before the request below, because the presenter may call showLoading or
        // hideLoading, which use this view.
        multipleStatusView = findViewById<View>(R.id.multiple_status_view) as MultipleStatusView
        carIdentifiPersenter.attachView(this)
        carIdentifiPersenter.requestCarIdentification(userid)
        tv = TextView(applicationContext)
        rcy_car_identifi.layoutManager = LinearLayoutManager(this)
        rcy_car_identifi.adapter = carIdentifiAdapter
        deleteItemClickListener()
        val inflater = this.layoutInflater
        // Inflated against the list's parent only to get layout params; passing false keeps it
        // detached until the adapter shows it as the empty view.
        mNoDataView = inflater.inflate(R.layout.empty_view, rcy_car_identifi.parent as ViewGroup, false)
        mEmptyTv = mNoDataView!!.findViewById(R.id.empty_view_tv)
        mEmptyTv!!.text = "暂无车辆认证信息，请自行添加"
    }
    /**
     * ItemClick监听
     */
    private var deletePosition : Int =0
    private fun deleteItemClickListener(){
        carIdentifiAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val dialog = DialogTip(this@CarIdentifiActivity)
                dialog.setMessage("确认删除 "+carList[position].carno+" 的认证信息？")
                dialog.setYesAction("确定", object : DialogTip.onYesOnclickListener{
                    override fun onYesClick() {
                        param["platform"] = "app"
                        // The deletion request carries the platform, the user id and delete type
                        // 1, plus the car's carid as a separate argument.
                        param["userid"] = userid.toString()
                        param["deltype"] =1.toString()
                        deletePosition = position
                        carIdentifiPersenter.deleteCarIdentification2(carList[position].carid.toString(),param)
                        dialog.dismiss()
                    }
                })
                dialog.setCancelAction("取消",object : DialogTip.onNoOnclickListener{
                    override fun onNoClick() {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        })
    }
    private val onClickListener = View.OnClickListener { view ->
        when(view.id){
            R.id.btn_add_car_identifi ->{
                val intent = Intent(this, CarOwnerIdentifiActivity::class.java)
                // Request code 1 is the value onActivityResult checks to know the add screen has
                // returned.
                startActivityForResult(intent,1)
            }
            R.id.img_car_identification_back ->{
                finish()
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            1 ->
                //添加认证完后回来
                if(resultCode == Activity.RESULT_OK){
                    // Emptied first because showCarIdentification adds to the existing list.
                    carList.clear()
                    carIdentifiPersenter.requestCarIdentification(userid)
                }
            else -> return
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Detached here so the presenter stops calling back into a destroyed activity.
        carIdentifiPersenter.detachView()
    }
}
