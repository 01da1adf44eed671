/*
 * Collects a name, phone, end date, authorization type and room, then asks the presenter to create
 * a room authorization for the stored user. onCreate attaches the view and requests the user's
 * rooms. showImpowerIdentifi fills two parallel room lists. The date picker and the two popups
 * write their choices into TextViews, and submit reads those views back into one parameter map. On
 * success the same displayed values go to ImpowerSuccessActivity and this screen closes.
 */
package com.dorvelio.xqwk.ui.activity

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.ImpowerAddPresenter
import com.dorvelio.xqwk.mvp.vieww.ImpowerAddView
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import kotlinx.android.synthetic.main.activity_impower_add.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

//添加房间授权（家人/租客）
class ImpowerAddActivity : BaseActivity(), ImpowerAddView.View {

    private val presenter: ImpowerAddPresenter by lazy { ImpowerAddPresenter() }

    private var timePicker: TimePickerView? = null

    /**
     * roomList and roomNames stay index-aligned: entry i of roomNames is the roomname of entry i
     * of roomList, so one popup position can index both.
     */
    private val roomList = ArrayList<ImpowerIdentifiBean.MyroomlistBean>()
    private val roomNames = ArrayList<String>()
    /**
     * A popup position indexes this list, and these exact labels are matched in onCreate and at
     * submit, so renaming or reordering them changes the typeid that is sent.
     */
    private val typeNames = listOf<String>("租客", "家人")

    //选择房间后设置RoomUuid
    private var roomUuid = ""

    private val submitParams = HashMap<String, String>()

    private var popupWindow: RankingPopupWindow? = null

    /**
     * Read through Preference under the key "userid" with "" as the default. It is sent both when
     * rooms are loaded and in every submit.
     */
    private var userId: String by Preference(this, "userid", "")
    private var endTime = ""

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impower_add)
        btn_impower_add_put.setOnClickListener(clickListener)
        img_impower_add_back.setOnClickListener(clickListener)
        line_imprower_add_choose_time.setOnClickListener(clickListener)

        line_impower_select_type.setOnClickListener(clickListener)
        line_imprower_add_select_room.setOnClickListener(clickListener)
        // attachView comes before the load request so the presenter has a view to deliver the room
        // list, errors and loading state to.
        presenter.attachView(this)
        presenter.loadImpowerRoomMessage(userId)
        initTimePicker()
//        获取传递过来的类型
        val bundle = intent.extras
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so only an explicit 1 selects 租客, which
            // later becomes typeid "2". Any other value, or no extras at all, selects 家人.
            if (bundle.getInt("impower_add_type") == 1) {
                tv_impwower_add_type.text = "租客"
            } else {
                tv_impwower_add_type.text = "家人"
            }
        } else {
            tv_impwower_add_type.text = "家人"
        }
    }

    override fun showImpowerIdentifi(result: ImpowerIdentifiBean) {
        // New rooms are appended without clearing the lists. The first room is preselected for
        // display and submit. An empty list leaves roomUuid at "".
        if (result.myroomlist.isNotEmpty()) {
            val myroomlist = result.myroomlist
            roomList.addAll(myroomlist)
            val roomCount = myroomlist.count()
            for (i in 0 until roomCount) {
                Logger.d("myroomlist: $myroomlist")
                roomNames.add(myroomlist.get(i).roomname)
            }
            tv_impower_add_room.text = roomNames.get(0)
            roomUuid = roomList.get(0).roomuuid
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        handleHttpError(errorMsg, errorCode)
    }

    override fun showSetSuccess(result: UserMessageSetSuccess) {
        // The success screen is filled from what the form currently shows, not from the result
        // object. finish() then removes this form from the back stack.
        val intent = Intent(this, ImpowerSuccessActivity::class.java)
        val bundle = Bundle()
        bundle.putString("name", edit_impower_add_name.text.toString())
        bundle.putString("mobile", edit_impower_add_phone.text.toString())
        bundle.putString("endtime", tv_impower_add_show_time.text.toString())
        bundle.putString("type", tv_impwower_add_type.text.toString())
        bundle.putString("room", tv_impower_add_room.text.toString())
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }

    override fun showNetworkError(msg: String, code: Int) {
        val dialogshow = DialogShow2()
        // msg is passed as the second argument of show, the same slot the validation branch uses
        // for its prompt text. code is ignored.
        dialogshow.show(fragmentManager, msg)
    }

    override fun showLoading() {
        // The same loadingDialog.instance is shown here and dismissed in hideLoading, so the two
        // calls must stay paired.
        loadingDialog.instance.show(fragmentManager, "load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    /**
     * getColor(int) on Context needs API 23, which is why both annotations are present.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(Build.VERSION_CODES.M)
    private fun initTimePicker() {
        var selectedDate = Calendar.getInstance()
        Logger.d("selectedDate=" + selectedDate.toString())
        var startDate = Calendar.getInstance()
        startDate.set(2013, 0, 23)
        var endDate = Calendar.getInstance()
        // Up to ten years from today.
        endDate.add(Calendar.YEAR, 10)

        // v is the view passed to timePicker.show, which is tv_impower_add_show_time in the click
        // handler, so the cast holds only while show gets a TextView.
        timePicker = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            run {
                val tv_show_time = v as TextView
                tv_show_time.text = formatSelectedDate(date)
                endTime=date.toString()
                Logger.d("timeData=" + date.time)
            }
        })
                .setLayoutRes(R.layout.dialog_select_time, CustomListener { v ->
                    run {
                        //设置完成按钮
                        val tv_finish = v.findViewById(R.id.tv_dialog_select_finish) as TextView
                        tv_finish.setOnClickListener {
                            // returnData runs before dismiss, so the select listener writes the
                            // date into the TextView before the dialog closes.
                            timePicker?.returnData()
                            timePicker?.dismiss()
                        }
                    }
                })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "", "", "")
                .isCyclic(false)
                .setTextColorCenter(getColor(R.color.colorgreen_btn))
                .setDividerColor(getColor(R.color.colorgreen_btn))
                .setContentTextSize(20)
                .setDate(selectedDate)
                // 可选范围从当前日期开始
                .setRangDate(selectedDate, endDate)
                .setOutSideColor(0)
                .isDialog(true)
                .isAlphaGradient(true)
                .setBgColor(Color.WHITE)
                .build()
    }

    private fun formatSelectedDate(d: Date): String {
        // Uses zero-padded year-month-day in the default locale, for example a day in March comes
        // out as year-03-day. This text is what submit sends as endtime.
        return SimpleDateFormat("yyyy-MM-dd").format(d)
    }

    /**
     * 弹出框的的选择事件
     */
    private val typeSelectListener = object : RankingPopupWindow.Listener {
        override fun onDismiss() {
        }

        override fun onItemSelected(position: Int) {
            // Only the label changes here. The numeric typeid is worked out from this label at
            // submit time.
            tv_impwower_add_type.text = typeNames[position]
        }
    }

    /**
     * 房间选择事件
     */
    private val roomSelectListener = object : RankingPopupWindow.Listener {
        override fun onDismiss() {
        }

        override fun onItemSelected(position: Int) {
            tv_impower_add_room.text = roomNames[position]
            // Text and roomUuid are set together so the room that is shown is the room that is
            // submitted.
            roomUuid = roomList[position].roomuuid
        }
    }

    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btn_impower_add_put -> {
                    // Only name, phone and the displayed end date are checked here. The type always
                    // carries a value; with no room loaded, roomuuid goes out empty and the server
                    // refuses it.
                    if (edit_impower_add_name.text.isNotEmpty() && edit_impower_add_phone.text.isNotEmpty() && tv_impower_add_show_time.text.isNotEmpty()) {
                        // submitParams is one map kept across submits. Every key is written
                        // again on each submit, so earlier values are overwritten.
                        val typeLabel = tv_impwower_add_type.text.toString()
                        var type=""
                        // 租客 maps to "2" and 家人 to "1". Any other label leaves typeid as "".
                        when (typeLabel) {
                            "租客" -> {
                                type = "2"
                            }
                            "家人" -> type = "1"
                        }
                        submitParams.put("typeid", type)
                        submitParams.put("userid", userId)
                        submitParams.put("name", edit_impower_add_name.text.toString())
                        submitParams.put("mobile", edit_impower_add_phone.text.toString())
                        submitParams.put("endtime", tv_impower_add_show_time.text.toString())
                        submitParams.put("roomuuid",roomUuid)
                        // The presenter gets the map itself, so any later submit rewrites the same
                        // instance.
                        presenter.putImpowerCertified2(submitParams)

                    } else {
                        val dialogshow = DialogShow2()
                        dialogshow.show(fragmentManager, "请将信息补充完整")
                    }
                }
                R.id.img_impower_add_back -> finish()
                R.id.line_imprower_add_choose_time -> timePicker?.show(tv_impower_add_show_time)
                R.id.line_impower_select_type -> popupWindow = RankingPopupWindow(this@ImpowerAddActivity, typeNames, tv_impwower_add_type.text.toString(), typeSelectListener, line_impower_select_type, 0.95, 40)
                // The room popup opens only when there are at least two rooms. With zero or one
                // room a notice is shown, since the single room is already preselected.
                R.id.line_imprower_add_select_room -> if (roomNames.count() > 1) {
                    popupWindow = RankingPopupWindow(this@ImpowerAddActivity, roomNames, tv_impower_add_room.text.toString(), roomSelectListener, line_imprower_add_select_room, 0.95, 40)
                } else {
                    val dialogshow = DialogShow2()
                    dialogshow.show(fragmentManager, "暂无多余的房间可选择")
                }

            }

        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate, so the presenter stops addressing this activity once
        // it is destroyed.
        presenter.detachView()
    }
}
