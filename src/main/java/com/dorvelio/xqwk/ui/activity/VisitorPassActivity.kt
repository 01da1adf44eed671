/*
 * Collects the details for a visitor pass (room, guest name, guest number, optional car plate and
 * a stay of 1 to 3 days) and submits them, then shows the returned pass in a dialog. On create it
 * attaches both presenters, pre-fills the plate's province from one location fix and asks for the
 * user's rooms. The room list fills the parallel lists roomNames and rooms, whose shared indices
 * drive both the popup choice and roomUuid. Submitting sends requestParams through
 * visitorPassPresenter, and the answer comes back through showAddedVisitorPass or
 * showAddVisitorPassError.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.parkingwang.keyboard.KeyboardInputController
import com.parkingwang.keyboard.PopupKeyboard
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.AddVisitorPassBean
import com.dorvelio.xqwk.bean.CarProvince
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.VisitorPassDialogBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.presenter.VisitorPassPersenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.mvp.vieww.VisitorPassView
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.DialogVisitorPassSuccess
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.showMessage
import kotlinx.android.synthetic.main.activity_visitor_pass.*

class VisitorPassActivity : BaseActivity(), TencentLocationListener, GetRoomMessageView.View, VisitorPassView.View {
    // Read from and written to the stored preference under the key "userid", with an empty string
    // when nothing is stored; it is sent with both the room request and the pass request.
    private var userid by Preference(this, "userid", "")
    private lateinit var locationRequest: TencentLocationRequest
    private lateinit var locationManager: TencentLocationManager
    private lateinit var carKeyboard: PopupKeyboard //软键盘
    private var rankingPopup: RankingPopupWindow? = null
    private val requestParams = HashMap<String, String>()
    // Empty means no room is chosen yet, and the add button refuses to submit in that state.
    private var roomUuid = ""
    // Kept index-aligned with rooms: entry i of each comes from the same room record, so an index
    // from the popup can be used for both.
    private var roomNames: MutableList<String> = ArrayList()
    private var rooms: MutableList<ImpowerIdentifiBean.MyroomlistBean> = ArrayList()
    private val roomMessagePresenter by lazy { GetRoomMessagePresenter() }//房间列表请求
    private val visitorPassPresenter by lazy { VisitorPassPersenter() }//添加访客通行码请求

    // Number of days added to the current time to get the pass end time; set only to 1, 2 or 3 by
    // the duration buttons.
    private var durationOption = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visitor_pass)
        // Both presenters are attached before any request is made, because the room request below
        // already reports back to this view.
        roomMessagePresenter.attachView(this)
        visitorPassPresenter.attachView(this)
        //控件点击事件监听
        img_visitor_pass_close.setOnClickListener(clickListener)
        line_visitor_pass.setOnClickListener(clickListener)
        line_visitor_room_message_show.setOnClickListener(clickListener)
        btn_visit_long1.setOnClickListener(clickListener)
        btn_visit_long2.setOnClickListener(clickListener)
        btn_visit_long3.setOnClickListener(clickListener)
        btn_add_visitor_pass.setOnClickListener(clickListener)
        tv_visitor_pass_message.setOnClickListener(clickListener)
        // Runs before location setup, because the location callback later looks up the province
        // through CarProvince.getProvince.
        CarProvince.intiAddProvice()
        initLocation()//定位
        initCarKeyboard()//键盘布局
        // The reply arrives in showImpowerIdentifi, which picks the first room as the default.
        roomMessagePresenter.requestRoomMessage(userid)
    }
    /**
     * 初始化车键盘
     */
    private fun initCarKeyboard() {
        // 创建弹出键盘
        carKeyboard = PopupKeyboard(this)
        // 附加到Activity
        carKeyboard.attach(input_view_visitor_pass, this)
        // Hides the keyboard's OK key.
        carKeyboard.keyboardEngine.setHideOKKey(true)
        // 绑定新能源切换按钮
        carKeyboard.controller.setDebugEnabled(true)
                .bindLockTypeProxy(object : KeyboardInputController.ButtonProxyImpl(btn_visit_car_change) {
                    // Swaps the check icon on btn_visit_car_change to match the keyboard's current
                    // number mode.
                    override fun onNumberTypeChanged(isNumberMode: Boolean) {
                        super.onNumberTypeChanged(isNumberMode)
                        if (isNumberMode) {
                            btn_visit_car_change.setBackgroundResource(R.drawable.icon_select_yes)
                        } else {
                            btn_visit_car_change.setBackgroundResource(R.drawable.icon_select_no)
                        }
                    }
                })
        // The keyboard opens at start and stays open until the location callback has filled in the
        // province.
        carKeyboard.show(this)
    }

    //定位初始化
    private fun initLocation() {
        // Admin-area level is requested because only the province name from the result is used.
        locationRequest = TencentLocationRequest.create().setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA)
        locationManager = TencentLocationManager.getInstance(this)
        locationManager.requestLocationUpdates(locationRequest, this)
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }

    // Handles only the first fix: both branches fill the province and then remove updates. A
    // failed fix falls back to one fixed province name, so the first plate field is always
    // pre-filled.
    override fun onLocationChanged(location: TencentLocation?, errno: Int, desc: String?) {
        if (errno == TencentLocation.ERROR_OK) { //定位成功
            location?.let {
                carKeyboard.keyboardEngine.setLocalProvinceName(it.province)
                // The first field is selected so the province character lands there.
                // updateSelectedCharAndSelectNext then moves the selection forward, and the second
                // performFirstFieldView selects the first field again.
                input_view_visitor_pass.performFirstFieldView()
                input_view_visitor_pass.updateSelectedCharAndSelectNext(CarProvince.getProvince(it.province))//填充省份
                input_view_visitor_pass.performFirstFieldView()
                carKeyboard.dismiss(this)
                locationManager.removeUpdates(this)
            }
        } else {//定位失败
            carKeyboard.keyboardEngine.setLocalProvinceName("广东省")
            input_view_visitor_pass.performFirstFieldView()
            input_view_visitor_pass.updateSelectedCharAndSelectNext(CarProvince.getProvince("广东省"))//填充省份
            input_view_visitor_pass.performFirstFieldView()
            carKeyboard.dismiss(this)
            locationManager.removeUpdates(this)
        }
    }
    /**
     * 房间列表
     */
    override fun showImpowerIdentifi(result: ImpowerIdentifiBean) {
        // On an empty list nothing changes, roomUuid stays empty and submitting stays blocked.
        // Otherwise the rooms are appended and the first one becomes the shown selection.
        if (!result.myroomlist.isEmpty()) {
            val myroomlist = result.myroomlist
            rooms.addAll(myroomlist)
            for (i in myroomlist.indices) {
                roomNames.add(myroomlist[i].roomname)
            }
            tv_visitor_room_message.text = roomNames[0]
            roomUuid = rooms[0].roomuuid
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        handleHttpError(errorMsg, errorCode)
    }
    /**
     * 添加访客通行码响应
     */
    override fun showAddedVisitorPass(result: AddVisitorPassBean) {
        // The placeholder is replaced only when the plate input is complete and its number is not
        // a single character.
        var carno = "无"
        if (input_view_visitor_pass.isCompleted() && input_view_visitor_pass.number.length != 1) {
            carno = input_view_visitor_pass.number
        }
        // The start time is the current time and the end time is the current time plus
        // durationOption days. Both are formatted as yyyy-MM-dd HH:mm, so option 2 at 09:30 on day
        // D gives an end of D+2 at 09:30.
        val visitorPassMessage = VisitorPassDialogBean(result.passportid
                ,tv_visitor_room_message.text.toString()
                ,edit_visitor_user_name.text.toString()
                ,edit_visitor_user_number.text.toString()
                ,carno,result.passwd, DateUtils.formatDate(DateUtils.addDays(DateUtils.gainCurrentDate(),durationOption),"yyyy-MM-dd HH:mm")
                ,DateUtils.formatDate(DateUtils.gainCurrentDate(),"yyyy-MM-dd HH:mm"))
        val rxPermission = RxPermissions(this)
        // requestEachCombined reports one combined result for both storage permissions, so the
        // success dialog opens only when both are granted.
        rxPermission.requestEachCombined(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { permission ->
                    when (permission.granted) {
                        true -> {
                            val dialogVisitorPassSuccess = DialogVisitorPassSuccess()
                            val bundle = Bundle()
                            bundle.putSerializable("visitorPassMessage",visitorPassMessage)
                            dialogVisitorPassSuccess.arguments = bundle
                            // The pass data reaches the dialog as a Serializable argument under
                            // the key "visitorPassMessage".
                            dialogVisitorPassSuccess.show(fragmentManager, "dialogvisitor")
                        }
                        else -> if (!permission.shouldShowRequestPermissionRationale) {
                            //说明第一次reject和选择了 never show，允许弹窗
                            showMessage(this, "是否去设置中打开读取权限？")
                        }
                    }
                }
    }
    override fun showAddVisitorPassError(errorMsg: String, errorCode: Int) {
        val showErrorDialog = DialogShow2()
        showErrorDialog.show(fragmentManager, errorMsg)
    }

    override fun showLoading() {
        // Uses the single shared loadingDialog instance, so showLoading and hideLoading calls must
        // come in pairs.
        loadingDialog.instance.show(fragmentManager, "load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    // Presenters are detached so late replies do not touch this view. Location updates are removed
    // here too, in case no fix arrived before the screen closed.
    override fun onDestroy() {
        super.onDestroy()
        roomMessagePresenter.detachView()
        visitorPassPresenter.detachView()
        locationManager.removeUpdates(this)
    }

    // Created as the activity is constructed, so it already exists when onCreate registers it on
    // each view.
    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.line_visitor_pass ->
                carKeyboard.dismiss(this@VisitorPassActivity)
            // Each of the three duration buttons turns itself green and the other two grey, so
            // exactly one option looks selected and matches durationOption.
            R.id.btn_visit_long1 -> {
                btn_visit_long1.setBackgroundResource(R.drawable.btn_down_green)
                btn_visit_long2.setBackgroundResource(R.drawable.btn_down_hui)
                btn_visit_long3.setBackgroundResource(R.drawable.btn_down_hui)
                durationOption = 1
            }
            R.id.btn_visit_long2 -> {
                btn_visit_long2.setBackgroundResource(R.drawable.btn_down_green)
                btn_visit_long1.setBackgroundResource(R.drawable.btn_down_hui)
                btn_visit_long3.setBackgroundResource(R.drawable.btn_down_hui)
                durationOption = 2
            }
            R.id.btn_visit_long3 -> {
                btn_visit_long3.setBackgroundResource(R.drawable.btn_down_green)
                btn_visit_long2.setBackgroundResource(R.drawable.btn_down_hui)
                btn_visit_long1.setBackgroundResource(R.drawable.btn_down_hui)
                durationOption = 3
            }
            R.id.img_visitor_pass_close ->
                finish()
            // Submits only when a room is chosen and the name and number fields are non-empty;
            // otherwise an error dialog appears and nothing is sent.
            R.id.btn_add_visitor_pass ->
                if (roomUuid != "" && !edit_visitor_user_name.text.isNullOrEmpty() && !edit_visitor_user_number.text.isNullOrEmpty()) {
                    // requestParams is one map kept across submits, and each key here is
                    // overwritten on every send (carno removed when no plate is complete).
                    requestParams["userid"] = userid
                    requestParams["roomUuid"] = roomUuid
                    requestParams["roomName"] = tv_visitor_room_message.text.toString()
                    requestParams["guestName"] = edit_visitor_user_name.text.toString()
                    requestParams["guestNumber"] = edit_visitor_user_number.text.toString()
                    if (input_view_visitor_pass.isCompleted()) {
                        requestParams["carno"] = input_view_visitor_pass.number
                    } else {
                        requestParams.remove("carno")
                    }
                    // Built the same way as the end time shown in the success dialog, from
                    // durationOption days after the current time.
                    requestParams["endTime"] = DateUtils.formatDate(DateUtils.addDays(DateUtils.gainCurrentDate(),durationOption),"yyyy-MM-dd HH:mm")
                    visitorPassPresenter.addVisitorPass(requestParams)
                } else {
                    val showErrorDialog = DialogShow2()
                    showErrorDialog.show(fragmentManager, "请将信息填写完整")
                }
            // Opens the room list with the current selection; the chosen index comes back through
            // roomSelectListener.
            R.id.line_visitor_room_message_show ->
                rankingPopup = RankingPopupWindow(this, roomNames, tv_visitor_room_message.text.toString(),
                        roomSelectListener, line_visitor_room_message_show, 1.13, 40)
            R.id.tv_visitor_pass_message -> {
                val intent = Intent(this@VisitorPassActivity, VisitonPassMessageActivity::class.java)
                startActivity(intent)
            }
            else -> {
            }
        }
    }
    private val roomSelectListener = object : RankingPopupWindow.Listener {
        override fun onDismiss() {
        }

        // The index is used in both roomNames and rooms, which relies on their shared order from
        // showImpowerIdentifi.
        override fun onItemSelected(index: Int) {
            tv_visitor_room_message.text = roomNames[index]
            roomUuid = rooms[index].roomuuid
        }
    }
}
