/*
 * Lets the user request a release permit for one of their rooms and, once the server accepts it,
 * opens the success screen. onCreate attaches both presenters and asks for the user's rooms.
 * showImpowerIdentifi fills parallel lists of room objects and names and preselects the first
 * room. Clicks pick a term button and a room, then post a multipart form through the release
 * presenter, whose reply lands in showPermitRelase. The loading and error callbacks serve both
 * view contracts the activity implements.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View

import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.PermitRelaseSuccessBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.presenter.PermitRelasePersenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.mvp.vieww.PermitRelaseView
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow

import kotlinx.android.synthetic.main.activity_permit_relase.*

import okhttp3.MultipartBody

class PermitRelaseActivity : BaseActivity(), GetRoomMessageView.View ,PermitRelaseView.View{
    /*用户id*/
    private var userid: String by Preference(this, "userid","")
    /*空字符串*/
    private var emptyText = ""
    private var stringMap = HashMap<String,String>()
    /*选择的期限，默认3为当天23:59截止*/
    private var selectedTerm = 3
    /*选择的房间id*/
    private var roomUuid = ""
    /*房间名字集合*/
    private var roomNames = mutableListOf<String>()
    /*房间对象集合*/
    private var rooms = mutableListOf<ImpowerIdentifiBean.MyroomlistBean>()
    /*获取房间presenter(懒加载)*/
    private val getRoomMessagePresenter: GetRoomMessagePresenter by lazy { GetRoomMessagePresenter() }
    /*申请放行presenter(懒加载)*/
    private val mPermitRelasePersenter: PermitRelasePersenter by lazy { PermitRelasePersenter() }
    /*列表选择的popwinow*/
    private var popupWindow: RankingPopupWindow? = null
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permit_relase)
        getRoomMessagePresenter.attachView(this)
        mPermitRelasePersenter.attachView(this)
        // The room list is requested once here, keyed by the stored user id; nothing else in the
        // activity reloads it.
        getRoomMessagePresenter.requestRoomMessage(userid)
        img_permit_relase_close.setOnClickListener(clickListener)
        line_permit_relase_room_message_show.setOnClickListener(clickListener)
        btn_add_permit_relase.setOnClickListener(clickListener)
        btn_permit_relase_long1.setOnClickListener(clickListener)
        btn_permit_relase_long2.setOnClickListener(clickListener)
        btn_permit_relase_long3.setOnClickListener(clickListener)
    }

    /*接口  显示房间*/
    override fun showImpowerIdentifi(result: ImpowerIdentifiBean) {
        // Rooms and names are appended in the same order, so one index addresses both lists; an
        // empty reply leaves roomUuid at its initial value, which blocks submission at the form
        // check.
        if(result.myroomlist.isNotEmpty()){
            rooms.addAll(result.myroomlist)
            result.myroomlist.forEach {
                roomNames.add(it.roomname)
            }
            // The first room is preselected, so a user with a single room can submit without
            // opening the selector.
            tv_permit_relase_room_message.text = roomNames[0]
            roomUuid = rooms[0].roomuuid
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        handleHttpError(errorMsg, errorCode)
    }
    override fun showLoading() {
        loadingDialog.instance.show(fragmentManager,"load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    /**
     * The permit id travels under the key "permitid", the same key PermitRelasesSuccessActivity
     * reads to draw its QR code, so both must change together.
     */
    override fun showPermitRelase(result: PermitRelaseSuccessBean) {
        val bundle = Bundle()
        bundle.putString("permitid", result.permitid)
        val intent = Intent(this,PermitRelasesSuccessActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun showNetworkError(errorMsg: String, errorCode: Int) {
        val dialog = DialogShow2()
        dialog.show(fragmentManager,errorMsg)
    }

    /*监听方法*/
    private val clickListener = View.OnClickListener {
        // Only one term button at a time carries the green background: each branch greens its own
        // button, greys the other two and records its term code, with button 2 giving term 1 and
        // button 3 giving term 2.
        when(it.id){
            R.id.img_permit_relase_close -> finish()
            R.id.btn_permit_relase_long1->{
                btn_permit_relase_long1.setBackgroundResource(R.drawable.btn_down_green)
                btn_permit_relase_long2.setBackgroundResource(R.drawable.btn_down_hui)
                btn_permit_relase_long3.setBackgroundResource(R.drawable.btn_down_hui)
                selectedTerm =3
            }
            R.id.btn_permit_relase_long2 -> {
                btn_permit_relase_long2.setBackgroundResource(R.drawable.btn_down_green)
                btn_permit_relase_long1.setBackgroundResource(R.drawable.btn_down_hui)
                btn_permit_relase_long3.setBackgroundResource(R.drawable.btn_down_hui)
                selectedTerm =1
            }
            R.id.btn_permit_relase_long3 -> {
                btn_permit_relase_long3.setBackgroundResource(R.drawable.btn_down_green)
                btn_permit_relase_long1.setBackgroundResource(R.drawable.btn_down_hui)
                btn_permit_relase_long2.setBackgroundResource(R.drawable.btn_down_hui)
                selectedTerm =2
            }
            /*添加放行申请*/
            R.id.btn_add_permit_relase->
                if(roomUuid==emptyText|| edit_permit_relase_message.text.isNullOrEmpty()){
                    val dialog = DialogShow2()
                    dialog.show(fragmentManager,"请将信息填写完整")
                }else{
                    val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    multipartBuilder.addFormDataPart("userid", userid)
                    multipartBuilder.addFormDataPart("roomUuid", roomUuid)
                    multipartBuilder.addFormDataPart("roomName", tv_permit_relase_room_message.text.toString())
                    // For term 3 the date is formatted with a trailing space and "23:59" is
                    // appended, giving the same yyyy-MM-dd HH:mm shape as the other branch. The
                    // other branch passes term 1 or 2 to DateUtils.addDays on the current date and
                    // keeps its time of day in the format.
                    val endTime = when (selectedTerm) {
                        3 -> DateUtils.formatDate(DateUtils.gainCurrentDate(), "yyyy-MM-dd ") + "23:59"
                        else -> DateUtils.formatDate(DateUtils.addDays(DateUtils.gainCurrentDate(), selectedTerm) , "yyyy-MM-dd HH:mm")
                    }
                    multipartBuilder.addFormDataPart("endTime",endTime)
                    multipartBuilder.addFormDataPart("content",edit_permit_relase_message.text.toString())
                    // Only the parts list of the built body is handed over, so the presenter
                    // receives each form field as a separate part.
                    mPermitRelasePersenter.submitPermitRelase(multipartBuilder.build().parts())
                }
            R.id.line_permit_relase_room_message_show->{
                // The selector opens only when there are at least two rooms; with one or none, a
                // dialog says there is no other room to choose.
                if (roomNames.size > 1) {
                    popupWindow = RankingPopupWindow(
                        this@PermitRelaseActivity,
                        roomNames,
                        tv_permit_relase_room_message.text.toString(),
                        selectRoomlistener,
                        line_permit_relase_room_message_show,
                        1.13,
                        40
                    )
                } else {
                    val dialog = DialogShow2()
                    dialog.show(fragmentManager, "暂无多余的房间可选择")
                }
            }
        }
    }
    /*房间选择的接口*/
    private val selectRoomlistener = object: RankingPopupWindow.Listener {
        override fun onItemSelected(position: Int) {
            // position indexes both roomNames and rooms, which stay aligned because
            // showImpowerIdentifi fills them together.
            tv_permit_relase_room_message.text = roomNames[position]
            roomUuid = rooms[position].roomuuid
        }

        override fun onDismiss() {
        }
    }
    /**
     * Detaching here pairs with the attachView calls in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        getRoomMessagePresenter.detachView()
        mPermitRelasePersenter.detachView()
    }
}
