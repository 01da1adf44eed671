/*
 * Lets the user pick a room, a service tier and a number of hours for a temporary cleaning
 * request. On creation it attaches itself to GetRoomMessagePresenter and asks for the rooms of the
 * stored userid. The presenter answers through showImpowerIdentifi, which fills the parallel rooms
 * and roomNames lists and preselects the first room. Taps on the room and hour rows open a
 * RankingPopupWindow over a list, and the chosen index comes back through roomListener or
 * houseListener, which update the row labels. The presenter view is detached again in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.orhanobut.logger.Logger
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow

import kotlinx.android.synthetic.main.activity_house_keeping_temporary_clean.*

class HouseKeepingTemporaryCleanActivity : BaseActivity(), GetRoomMessageView.View {

    // Built once by initTimeOptionPicker; the finish view in its custom layout both returns the
    // current data and dismisses it.
    var timePicker: OptionsPickerView<String>? = null
    private var popupWindow: RankingPopupWindow? = null
    // Set by the two service-option click branches: false when the general option is marked, true
    // when the graded one is.
    private var gradeSelected = false
    // Uuid of the room shown in tv_hk_temporary_select_room_show; it is always set in the same
    // step as that label, so the two stay in step.
    private var selectedRoomUuid: String? = null
    // Delegated to Preference under the key userid with an empty-string default, and read once in
    // onCreate for the room request.
    private var userid by Preference(this, "userid", "")

    // roomNames and rooms are parallel, so index i of each refers to the same room, because
    // showImpowerIdentifi appends to both in one order; roomListener relies on this.
    private val roomNames = ArrayList<String>()
    private val rooms = ArrayList<ImpowerIdentifiBean.MyroomlistBean>()
    private val roomMessagePresenter by lazy { GetRoomMessagePresenter() }
    // Shown by the hour popup, and indexed by houseListener with the position that popup reports.
    private val hourOptions = listOf("1小时", "2小时", "3小时", "4小时", "5小时")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_keeping_temporary_clean)

        // Attached before the request so the presenter has a view to deliver the room list to.
        roomMessagePresenter.attachView(this)
        initView()
        roomMessagePresenter.requestRoomMessage(userid)
        initTimeOptionPicker()
    }



    private fun initView() {
        img_temporary_clean_close.setOnClickListener(clickListener)
        img_select_general.setOnClickListener(clickListener)
        tv_select_general.setOnClickListener(clickListener)
        img_select_grade.setOnClickListener(clickListener)
        tv_select_grade.setOnClickListener(clickListener)
        line_hk_temporary_select_house.setOnClickListener(clickListener)
        line_hk_temporary_select_room.setOnClickListener(clickListener)
    }

    // Initialized at construction like the other listener properties, so it already exists when
    // onCreate calls initView, even though it is declared below.
    private val clickListener = View.OnClickListener { view: View ->
        when (view.id) {
            R.id.img_temporary_clean_close -> finish()
            //选择普通经济
            R.id.tv_select_general, R.id.img_select_general -> {
                img_select_general.setImageResource(R.drawable.house_keep_chose)
                img_select_grade.setImageResource(R.drawable.house_keep_unchose)
                gradeSelected = false
            }
            //选择普级服务
            R.id.img_select_grade, R.id.tv_select_grade -> {
                img_select_grade.setImageResource(R.drawable.house_keep_chose)
                img_select_general.setImageResource(R.drawable.house_keep_unchose)
                gradeSelected = true
            }
            //选择房间
            R.id.line_hk_temporary_select_room -> {
                // With zero or one room there is nothing else to switch to, so a DialogShow2 is
                // shown instead; with three rooms, for example, the popup opens.
                if (roomNames.size <= 1) {
                    val dialogShow = DialogShow2()
                    dialogShow.show(fragmentManager, "暂无多余的房间可选择")
                } else {
                    val house = tv_hk_temporary_select_room_show.text.toString()
                    // The current label is passed along with the names, and the chosen position
                    // comes back through roomListener.
                    popupWindow = RankingPopupWindow(
                        this,
                        roomNames,
                        house,
                        roomListener,
                        line_hk_temporary_select_room,
                        1.5, 40
                    )
                }

            }
            //选择小时
            R.id.line_hk_temporary_select_house -> {
                val house = tv_hk_temporary_select_house_show.text.toString()
                // Same popup, built over hourOptions; the pick returns through houseListener.
                popupWindow = RankingPopupWindow(
                    this,
                    hourOptions,
                    house,
                    houseListener,
                    line_hk_temporary_select_house,
                    2.6, 30
                )
            }
        }
    }


    fun initTimeOptionPicker() {
        timePicker = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            //返回的分别是三个级别的选中位置
        }).setLayoutRes(R.layout.dialog_identification_select_building, CustomListener { v ->
            (v?.findViewById<View>(R.id.tv_dialog_select_finish) as TextView).setOnClickListener(object : View.OnClickListener {
                // Pressing the finish view hands the current selection to the select listener and
                // then closes the picker.
                override fun onClick(view: View?) {
                    timePicker?.returnData()
                    timePicker?.dismiss()
                }
            })
        }).setTextColorCenter(resources.getColor(R.color.colorgreen_btn)).isDialog(true).build()
    }

    private val houseListener = object : RankingPopupWindow.Listener {
        override fun onDismiss() {

        }

        override fun onItemSelected(position: Int) {
            tv_hk_temporary_select_house_show.text = hourOptions[position]
        }
    }

    private val roomListener = object : RankingPopupWindow.Listener {
        override fun onDismiss() {

        }

        // The same position indexes both lists, so it must be valid for rooms as well as for
        // roomNames.
        override fun onItemSelected(position: Int) {
            tv_hk_temporary_select_room_show.text = roomNames[position]
            selectedRoomUuid = rooms[position].roomuuid
        }
    }

    override fun showLoading() {

    }

    override fun showError(error: String, code: Int) {
    }

    override fun hideLoading() {
    }

    // Called by the presenter with the room result; an empty myroomlist leaves the lists, the
    // label and selectedRoomUuid unchanged.
    override fun showImpowerIdentifi(result: ImpowerIdentifiBean) {
        if (result.myroomlist.isNotEmpty()) {
            val myroomlist = result.myroomlist
            rooms.addAll(myroomlist)
            val size = myroomlist.size
            for (i in 0 until size) {
                Logger.d("myroomlist: $myroomlist")
                roomNames.add(myroomlist[i].roomname)
            }
            // The first room becomes the default choice, so a selected uuid exists before any
            // popup is used.
            tv_hk_temporary_select_room_show.text = roomNames[0]
            selectedRoomUuid = rooms[0].roomuuid
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call made in onCreate.
        roomMessagePresenter.detachView()
    }
}
