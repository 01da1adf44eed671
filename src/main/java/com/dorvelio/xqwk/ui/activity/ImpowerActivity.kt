/*
 * Shows the current user's family and tenant authorizations in one list, and lets the user add,
 * view, extend or delete them. Each onResume asks the presenter to load data for the stored
 * userid. showImpowerMessage splits the result into familyItems and tenantItems, then copies the
 * active tab's list into shownItems, which is the list the adapter displays. The extend flow runs
 * in order: the delay button records the entry's end date in startDate and its id in
 * selectedImpowerId, then opens the picker, whose callback sends the new date. A successful delete
 * or extension triggers a reload.
 */
package com.dorvelio.xqwk.ui.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.logger.Logger
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.constant.Constant
import com.dorvelio.xqwk.bean.ImpowerMessageBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.ImpowerPersenter
import com.dorvelio.xqwk.mvp.vieww.ImpowerView
import com.dorvelio.xqwk.ui.adapter.ImpowerAdapter
import com.dorvelio.xqwk.ui.adapter.ImpowerItemMessage
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_impower.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ImpowerActivity : BaseActivity(), ImpowerView.View {



    /**
     * Created lazily, attached to this view in onCreate and detached in onDestroy.
     */
    private val mImpowerPersenter by lazy { ImpowerPersenter() }

    //时间选择器
    private var timePicker: TimePickerView? = null
    private var emptyView: View? = null
    private lateinit var emptyIcon: ImageView
    private lateinit var emptyTip: TextView
    /**
     * Follows the selected tab position, 0 for family and 1 for tenant, and is passed to the add
     * screen.
     */
    private var impowerType = 0

    private var placeholder = ""
    /**
     * Id of the certified entry being extended; it is set before the picker opens and read in the
     * picker callback.
     */
    private var selectedImpowerId = ""
    /**
     * Holds the year, month and day pieces of an endtime string split on "-".
     */
    private var dateParts = mutableListOf<String>()
    /**
     * Mutated in place by the delay click; the picker callback requires the new date to fall after
     * it.
     */
    private val startDate = Calendar.getInstance()

    /**
     * Delegates reads and writes to the stored "userid" preference, defaulting to "".
     */
    private var userid by Preference(this, "userid", "")

    /**
     * Rebuilt from scratch on every load, certified entries first.
     */
    private var familyItems = mutableListOf<ImpowerItemMessage>()
    /**
     * The adapter was built with this exact list, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private var shownItems = mutableListOf<ImpowerItemMessage>()
    private var tenantItems = mutableListOf<ImpowerItemMessage>()

    /**
     * Shared by the delete and extend requests; keys set by one request stay in the map for later
     * ones.
     */
    private var requestParams = HashMap<String, String>()

    /**
     * Tells showImpowerMessage which list to copy into shownItems after a reload.
     */
    private var isFamilyTab = true

    private val familyImpowerAdapter by lazy { ImpowerAdapter(this, shownItems) }

    @SuppressLint("ResourceAsColor")
    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.img_impower_back -> {
                finish()
            }

            // For example, with the tenant tab selected the add screen receives type 1.
            R.id.btn_add_power -> {
                val addIntent = Intent(this, ImpowerAddActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("impower_add_type", impowerType)
                addIntent.putExtras(bundle)
                startActivity(addIntent)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impower)

        tv_btn_impower_fimaly.setOnClickListener(clickListener)
        tv_btn_impower_visit.setOnClickListener(clickListener)
        img_impower_back.setOnClickListener(clickListener)
        btn_add_power.setOnClickListener(clickListener)

        mImpowerPersenter.attachView(this)

        //添加tabLayout选项卡
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // Tabs are added in this order, so position 0 means the family list and position 1 means
        // the tenant list in onTabSelected.
        val tab = tabLayout.newTab()
        tab.text = "家人"
        tabLayout.addTab(tab)
        val tab2 = tabLayout.newTab()
        tab2.text = "租客"
        tabLayout.addTab(tab2)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                when (p0?.position) {
                    0 -> {
                        shownItems.clear()
                        shownItems.addAll(familyItems)
                        refreshList()
                        isFamilyTab = true
                    }

                    1 -> {
                        shownItems.clear()
                        shownItems.addAll(tenantItems)
                        refreshList()
                        isFamilyTab = false
                    }
                }
                // Recorded after the list swap so the add button opens with the current tab's
                // type.
                impowerType = p0!!.position
            }
        })
        // Built once here, before any delay click, so the picker starts from startDate as it
        // stands at creation, which is the current time.
        initTimePicker()

        //设置adapter
        val mRCVImpower = rcy_impower_identifi
        val layoutManager = LinearLayoutManager(this)
        mRCVImpower.layoutManager = layoutManager
        mRCVImpower.adapter = familyImpowerAdapter
        initEmptyView()

        // The position indexes shownItems, the same list the adapter renders.
        familyImpowerAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            Logger.d("view::$view")
            when (view.id) {
                R.id.btn_impower_identifi -> {
                    val identifiIntent =
                        Intent(this@ImpowerActivity, ImpowerIdentifiActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("impower_name", shownItems[position].unImpower?.name)
                    Logger.d("impower_name::" + shownItems[position].unImpower?.name)
                    bundle.putInt("impower_type", shownItems[position].position)
                    bundle.putString("impower_phone", shownItems[position].unImpower?.mobile)
                    bundle.putString("impower_room", shownItems[position].unImpower?.room)
                    // Kotlin's toString on a null id yields the text "null".
                    bundle.putString("impower_id", shownItems[position].unImpower?.id.toString())
                    identifiIntent.putExtras(bundle)
                    startActivity(identifiIntent)
                }

                R.id.btn_impower_message_delay -> {
                    // The endtime is read as yyyy-MM-dd; "05" in the month slot becomes 4 because
                    // Calendar months start at 0.
                    val endTime = shownItems[position].certified?.endtime
                    dateParts.clear()
                    dateParts.addAll(endTime?.split("-")!!)
                    startDate.set(
                        dateParts[0].toInt(),
                        dateParts[1].toInt() - 1,
                        dateParts[2].toInt()

                    )
                    selectedImpowerId = shownItems[position].certified?.id.toString()
                    timePicker?.show()
                }

                // Deletion runs only after the user confirms, and it targets the certified entry's
                // id.
                R.id.line_impower_message_delete -> {
                    val deleteImpowerDialog = DialogTip(this@ImpowerActivity)
                    deleteImpowerDialog.setMessage("一旦删除，对应的账号将自动取消与该房间的关联关系")
                    deleteImpowerDialog.setYesAction("确定", object : DialogTip.onYesOnclickListener {
                        override fun onYesClick() {
                            requestParams.put("userid", userid)
                            mImpowerPersenter.deleteImpower(
                                shownItems[position].certified?.id.toString(),
                                requestParams
                            )
                            deleteImpowerDialog.dismiss()
                        }
                    })
                    deleteImpowerDialog.setCancelAction("取消", object : DialogTip.onNoOnclickListener {
                        override fun onNoClick() {
                            deleteImpowerDialog.dismiss()
                        }
                    })
                    deleteImpowerDialog.show()
                }
            }
        })

    }

    /**
     * Inflates the view against the RecyclerView's parent so layout params resolve, without
     * attaching it. The icon is hidden and only the tip text shows.
     */
    private fun initEmptyView() {
        val inflater = layoutInflater
        val parenw = rcy_impower_identifi.parent as ViewGroup
        emptyView = inflater.inflate(R.layout.empty_view, parenw, false)
        emptyIcon = emptyView!!.findViewById(R.id.empty_view_ic)
        emptyTip = emptyView!!.findViewById(R.id.empty_view_tv)
        emptyIcon.visibility = View.GONE
        emptyTip.text = "暂无授权信息"
    }

    override fun onResume() {
        super.onResume()
        mImpowerPersenter.loadImpowerMessage(userid)
    }


    /**
     * Entries are appended certified first, then authstr, and that order becomes the display order
     * within each tab.
     */
    override fun showImpowerMessage(result: ImpowerMessageBean) {

        familyItems.clear()
        tenantItems.clear()

        result.family.certified.forEach {
            familyItems.add(ImpowerItemMessage(Constant.IMPOWER_CERIFIED, it, 1003))
        }
        result.family.authstr.forEach {
            familyItems.add(ImpowerItemMessage(Constant.IMPOWER_UNCERTIFIED, it, 1003))
        }
        result.tenant.certified.forEach {
            tenantItems.add(ImpowerItemMessage(Constant.IMPOWER_CERIFIED, it, 1004))
        }
        result.tenant.authstr.forEach {
            tenantItems.add(ImpowerItemMessage(Constant.IMPOWER_UNCERTIFIED, it, 1004))
        }

        if (isFamilyTab) {
            shownItems.clear()
            shownItems.addAll(familyItems)
            refreshList()
        } else {
            shownItems.clear()
            shownItems.addAll(tenantItems)
            refreshList()
        }
    }

    /**
     * The empty view is set only when shownItems is empty; otherwise the adapter shows its rows.
     */
    private fun refreshList() {
        familyImpowerAdapter.notifyDataSetChanged()
        if (shownItems.isEmpty()) {
            familyImpowerAdapter.setEmptyView(emptyView)
        }
    }

    override fun showError(errorMsg: String?, errorCode: Int) {
        // A null message is passed on as an empty string.
        handleHttpError(errorMsg ?: "", errorCode)
    }

    /**
     * Shown after a delete; it reloads so both lists reflect the removal.
     */
    override fun showSetSuccess(result: UserMessageSetSuccess) {
        val dialogShowSuccess = DialogShow2()
        dialogShowSuccess.show(fragmentManager, "删除成功")
        mImpowerPersenter.loadImpowerMessage(userid)
    }

    override fun showNetworkError(errorMsg: String?, errorCode: Int) {
        val dialogShowError = DialogShow2()
        dialogShowError.show(fragmentManager, errorMsg)
    }

    /**
     * Shown after an extension; it reloads to display the new end date.
     */
    override fun showSetResult(result: UserMessageSetSuccess) {
        val dialogShowError = DialogShow2()
        dialogShowError.show(fragmentManager, "延期成功")
        mImpowerPersenter.loadImpowerMessage(userid)
    }

    override fun showFailure(errorMsg: String?, errorCode: Int) {
        val dialogShowError = DialogShow2()
        dialogShowError.show(fragmentManager, errorMsg)
    }

    override fun showLoading() {
        // Uses the shared loadingDialog instance, dismissed again in hideLoading.
        loadingDialog.instance.show(fragmentManager, "load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(Build.VERSION_CODES.M)
    private fun initTimePicker() {
        // Captured once, when the picker is built, and compared against on every later selection.
        val selectedDate = Calendar.getInstance()
        Logger.d("selectedDate=${selectedDate}")
        val endDate = Calendar.getInstance()
        endDate.add(Calendar.YEAR, 10)
        timePicker = TimePickerBuilder(this,
            OnTimeSelectListener { date, v -> //选中事件回调
                if (selectedDate.time < date.parseDate() && startDate.time < date.parseDate()) {
                    requestParams["userid"] = userid
                    requestParams["endtime"] = date.formatDate()
                    // The status "2" is sent together with the new end date.
                    requestParams["status"] = "2"
                    mImpowerPersenter.putImpowerEndTime(selectedImpowerId, requestParams)
                } else {
                    val errorDialog = DialogShow2()
                    errorDialog.show(fragmentManager, "请选择对应日期以后的日期")
                }

                Logger.d("timeData=${date.time}")
            }).setLayoutRes(R.layout.dialog_select_time) { view ->
            val tvSubmit = view.findViewById<View>(R.id.tv_dialog_select_finish) as TextView
            tvSubmit.setOnClickListener {
                timePicker?.returnData()
                timePicker?.dismiss()
            }
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "", "", "")
            .setTextColorCenter(getColor(R.color.colorgreen_btn))
            .setDividerColor(getColor(R.color.colorgreen_btn))
            .setContentTextSize(20)
            .setDate(startDate)
            .setRangDate(startDate, endDate)
            .setOutSideColor(0)
            .isDialog(true)
            .isAlphaGradient(true)
            .setBgColor(Color.WHITE)
            .build()
    }

    /**
     * Drops the time of day by formatting to yyyy-MM-dd and parsing the result back, using the
     * default time zone.
     */
    private fun Date.parseDate(): Date {
        val strDate = SimpleDateFormat("yyyy-MM-dd").format(this)
        return SimpleDateFormat("yyyy-MM-dd").parse(strDate)
    }

    /**
     * Produces the yyyy-MM-dd string sent as endtime.
     */
    private fun Date.formatDate(): String {
        return SimpleDateFormat("yyyy-MM-dd").format(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached here, matching the attachView call in onCreate.
        mImpowerPersenter.detachView()
    }
}
