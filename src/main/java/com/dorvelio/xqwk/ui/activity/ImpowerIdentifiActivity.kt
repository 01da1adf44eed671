/*
 * Shows one authorization request passed in through intent extras and lets the user approve it
 * with an expiry date or reject it. A single click listener routes taps. The date row opens a
 * year-month-day picker whose choice is written into the shown date text. Approve and reject fill
 * a shared parameter map and send it, with the authorized person's id, to the presenter. The
 * presenter is attached in onCreate before any button can fire. Its callbacks show or hide a
 * loading dialog, pass errors to the base activity, or on success return RESULT_OK and close.
 */
package com.dorvelio.xqwk.ui.activity

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.orhanobut.logger.Logger
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.ImpowerIdentifiPersenter
import com.dorvelio.xqwk.mvp.vieww.ImpowerIdentifiView
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_impower_identifi.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Acts as the view side of the presenter, which calls back into the show and hide methods below.
 */
class ImpowerIdentifiActivity : BaseActivity(), ImpowerIdentifiView.View {
    //声明日期选择器
    private var pickerView: TimePickerView? = null
    //保存当前选中的日期
    private var selectedDate = ""
    //被授权人的id
    private var impowerId = ""
    //当前用户id
    private var userid by Preference(this, "userid", "")

    private val mImpowerIdentifiPersenter by lazy { ImpowerIdentifiPersenter() }
    //请求参数
    private var requestParams = HashMap<String, String>()

    /**
     * API level M is needed because initTimePicker uses the Context getColor(Int) overload.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impower_identifi)

        //添加日期选择
        line_imprower_choose_time.setOnClickListener(clickListener)

        //退出
        img_impower_identification_back.setOnClickListener(clickListener)

        //保存状态
        btn_impower_identifi_pass.setOnClickListener(clickListener)
        btn_impower_identifi_nopass.setOnClickListener(clickListener)

        // Attached before any listener can call the presenter, which only happens after the user
        // taps a button.
        mImpowerIdentifiPersenter.attachView(this)

        // Builds the picker once, so the choose-time row has something to show.
        initTimePicker()
        //接收传过来的数据
        var bundle = intent.extras
        if (!bundle.isEmpty) {
            tv_impower_identifi_name.text = bundle["impower_name"].toString()

            // Uses boxed equality, so the extra must be an Int. Code 1003 shows family, 1004 shows
            // tenant, and any other value, including a String "1003", shows blank.
            if (bundle!!["impower_type"] == 1003) {
                tv_impower_identifi_type.text = "家人"
            } else if (bundle!!["impower_type"] == 1004) {
                tv_impower_identifi_type.text = "租客"
            } else {
                tv_impower_identifi_type.text = ""
            }
            tv_impower_identifi_phone.text = bundle["impower_phone"].toString()
            tv_impower_identifi_room.text = bundle["impower_room"].toString()
            // The authorized person's id, used by both the approve and reject requests.
            impowerId = bundle["impower_id"].toString()
        }

    }


    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view!!.id) {
                R.id.img_impower_identification_back -> {//退出
                    finish()
                }

                R.id.line_imprower_choose_time -> {//选择授权时间
                    // Passing the text view makes the picker hand it back as v in the select
                    // listener, which writes the formatted date into it.
                    pickerView?.show(tv_impower_identifi_show_time)
                }

                R.id.btn_impower_identifi_pass -> {//保存当前状态，并提交服务器
                    //判断有效期是否选择
                    if (tv_impower_identifi_show_time.text.isNullOrEmpty()) {
                        DialogShow2().show(fragmentManager, "通过前请选择有效期")
                    } else {

                        // The value is in the picker's yyyy-MM-dd form. Status 1 marks approval
                        // and 3 marks rejection.
                        requestParams.put("endtime", tv_impower_identifi_show_time.text.toString())
                        requestParams.put("userid", userid)
                        requestParams.put("status", "1")

                        mImpowerIdentifiPersenter.putImpowerEndTime2(impowerId, requestParams)
                    }
                }

                R.id.btn_impower_identifi_nopass -> {//拒绝
                    requestParams.put("userid", userid)
                    requestParams.put("status", "3")
                    mImpowerIdentifiPersenter.putImpowerEndTime2(impowerId, requestParams)
                }
            }
        }
    }

    /**
     * 初始化时间选择器
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(Build.VERSION_CODES.M)
    private fun initTimePicker() {
        // Shadows the field of the same name. It serves as both the initial date and the range
        // start, so dates before today cannot be picked.
        val selectedDate = Calendar.getInstance()
        Logger.d("selectedDate=" + selectedDate.toString())
        val startDate = Calendar.getInstance()
        startDate.set(2013, 0, 23)
        val endDate = Calendar.getInstance()
        // Up to ten years from today.
        endDate.add(Calendar.YEAR, 10)

        pickerView = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            (v as TextView).text = formatDate(date)
            // Stores Date.toString(), not the yyyy-MM-dd text that is sent to the server.
            this@ImpowerIdentifiActivity.selectedDate = date.toString()
            Logger.d("timeData=" + date.getTime())

        })
                .setLayoutRes(R.layout.dialog_select_time, object : CustomListener {
                    override fun customLayout(v: View?) {
                        val tvFinish = v!!.findViewById(R.id.tv_dialog_select_finish) as TextView
                        tvFinish.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // returnData fires the select listener with the wheels' current
                                // date. The picker is then dismissed.
                                pickerView?.returnData()
                                pickerView?.dismiss()
                            }
                        })
                    }

                })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "", "", "")
                .isCyclic(false)//是否循环滚动
                .setTextColorCenter(getColor(R.color.colorgreen_btn))
                .setDividerColor(getColor(R.color.colorgreen_btn))
                .setContentTextSize(20)
                .setDate(selectedDate)//设置选中日期
                .setRangDate(selectedDate, endDate)//设置开始日期和结束日期
                .setOutSideColor(0)
                .isDialog(true)
                .isAlphaGradient(true)
                .setBgColor(Color.WHITE)
                .build()
    }

    private fun formatDate(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(date)
    }

    //修改完成后的返回结果
    override fun showSetSuccess(result: UserMessageSetSuccess) {
        Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show()
        // Returns RESULT_OK with an empty intent so the caller can tell the request was handled.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun showError(error: String?, flag: Int) {
        // A null message is passed on as an empty string.
        super.handleHttpError(error ?: "", flag)
    }

    override fun showLoading() {
        // Uses the shared loadingDialog instance, which hideLoading dismisses.
        loadingDialog.instance.show(fragmentManager, "load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }
}
