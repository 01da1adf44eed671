/*
 * Shows two grids of feature icons and opens the screen, web page or WeChat mini program that
 * belongs to the icon tapped. Each onResume and each pull-to-refresh asks
 * UserPermissionStatuePersenter for the user's status, using the stored userid and selected
 * village id. On success, both icon lists are rebuilt from the server's upper and lower icon
 * codes, and the status is saved to preferences. On failure, a built-in list of default icons is
 * used instead. Icon codes become target activities through iconMap, which onCreate fills. Code
 * 207 fetches the user's rooms through GetRoomMessagePresenter and then starts the MSmartH5
 * smart-home entry.
 */
package com.dorvelio.xqwk.ui.activity.home

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.midea.msmartsdk.access.SDKContext
import com.midea.msmartsdk.h5.MSmartH5
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity2
import com.dorvelio.xqwk.base.BaseApplication
import com.dorvelio.xqwk.bean.IconBean
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.RoomWisdomBean
import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.bean.VillageListBean
import com.dorvelio.xqwk.message.EvenVisitorPermissions
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.presenter.UserPermissionStatuePersenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.mvp.vieww.UserPermissionStatueView
import com.dorvelio.xqwk.retrofit.IdTokenMessage
import com.dorvelio.xqwk.ui.activity.NearbyParkingActivity
import com.dorvelio.xqwk.ui.activity.PermitRelaseActivity
import com.dorvelio.xqwk.ui.activity.SuggestionActivity
import com.dorvelio.xqwk.ui.activity.car_identifi.CarIdentifiActivity
import com.dorvelio.xqwk.ui.activity.elevator.ElevatorActivity
import com.dorvelio.xqwk.ui.activity.house_keeping.HouseKingActivity
import com.dorvelio.xqwk.ui.activity.identification.IdentificationRecordActivity
import com.dorvelio.xqwk.ui.activity.impower.ImpowerActivity
import com.dorvelio.xqwk.ui.activity.living_pay.LivingPayActivity
import com.dorvelio.xqwk.ui.activity.lock_car.LockCarActivity
import com.dorvelio.xqwk.ui.activity.monitor.MonitorListActivity
import com.dorvelio.xqwk.ui.activity.more_car_prepaid.MonthCardPrepaidFirstActivity
import com.dorvelio.xqwk.ui.activity.notification.NotificationActivity
import com.dorvelio.xqwk.ui.activity.notification.WebViewPage
import com.dorvelio.xqwk.ui.activity.open_room.OpenRoomActivity
import com.dorvelio.xqwk.ui.activity.open_room.OpenRoomRecordActivity
import com.dorvelio.xqwk.ui.activity.open_room.QrOpenRoomActivity
import com.dorvelio.xqwk.ui.activity.parking_pay.ParkingPaymentActivity
import com.dorvelio.xqwk.ui.activity.renting.RentingActivity
import com.dorvelio.xqwk.ui.activity.repair.RepairMessageActivity
import com.dorvelio.xqwk.ui.activity.room_light_open.RoomLightListActivity
import com.dorvelio.xqwk.ui.activity.video.VideoActivity
import com.dorvelio.xqwk.ui.activity.visitor_pass.VisitorPassActivity
import com.dorvelio.xqwk.ui.adapter.IconAdapter
import com.dorvelio.xqwk.ui.dialog.DialogSelect
import com.dorvelio.xqwk.util.showToastCenter
import com.dorvelio.xqwk.util.Preference

import org.greenrobot.eventbus.EventBus

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

class MoreIconActivity : BaseActivity2() ,UserPermissionStatueView.View,GetRoomMessageView.View{
    /**
     * Each property here is delegated to a Preference built from a key and a default. userid and
     * selVillageId are the two arguments of every permission-status request.
     */
    private val useridPref = Preference("userid", "")
    private var userid by useridPref
    private val userstatuePref = Preference("userStatue", "")
    private var userstatue by userstatuePref
    /**
     * Written from the inhabitant status in getUserPermissionStatueSuccess. onCreate copies it
     * into isVisitor once.
     */
    val useridentifiPref = Preference("user_identifi", false)
    var useridentifi: Boolean by useridentifiPref
    private val userNamePref = Preference("user_name", "")
    private var userName by userNamePref
    private val uuidPref = Preference("ibeacon_uuid", "")
    private var uuid by uuidPref
    //临时选择的小区id
    private val selVillageIdPref = Preference("sel_village_id", "")
    private var selVillageId by selVillageIdPref
    //小区集
    private val selVillageListPref = Preference("sel_village", "")
    private var selVillageList by selVillageListPref

    /**
     * Created in onCreate. Code 207 only sends a room request while this dialog exists and is not
     * showing, so a second tap while the picker is open sends nothing.
     */
    var dialogRoomSelect: DialogSelect? = null
    var villageListBean: VillageListBean? = null
    /**
     * Set in onCreate by matching selVillageId against the stored village list; it stays empty
     * when nothing matches or parsing fails. It decides whether the extra 901 icon is added to the
     * lower grid.
     */
    private var villageName = ""

    /**
     * Upper-grid data. This list and iconMoreListMessage2 are cleared and refilled in place, never
     * reassigned, and then the matching adapter is notified.
     */
    var iconMoreListMessage1: MutableList<IconBean> = ArrayList()
    /**
     * Lazy, so the adapter is built on first access in onCreate, when it is attached to its
     * RecyclerView.
     */
    private val mainAdapter: IconAdapter by lazy {
        IconAdapter(
            this,
            iconMoreListMessage1
        )
    }
    var iconMoreListMessage2: MutableList<IconBean> = ArrayList()
    private val subAdapter: IconAdapter by lazy {
        IconAdapter(
            this,
            iconMoreListMessage2
        )
    }
    //物业房间选择的Persenter
    private val getHomeRoomPersenter: GetRoomMessagePresenter by lazy {
        GetRoomMessagePresenter()
    }
    private val userPermissionStatuePersenter: UserPermissionStatuePersenter by lazy {
        UserPermissionStatuePersenter()
    }
    /**
     * Gates most features: when false, gated taps only show the tip_no_power toast.
     */
    var isVisitor = false
    /**
     * Filled at the end of onCreate. getIconList and the success callback read it, so they must
     * not run before onCreate has finished. Codes with no entry here fall back to a Home_Activity
     * instance.
     */
    lateinit var iconMap:HashMap<Int, Activity>
    //option start
    private val mainItemClickListener = object:BaseQuickAdapter.OnItemClickListener{
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
            "我点击的是${iconMoreListMessage1[position].getApp_icon_code()}".also { println(it) }

            if (iconMoreListMessage1.get(position).getApp_icon_code() > 1000) {
                if (iconMoreListMessage1.get(position).getHyper_link().length > 0) {
                    openWebPage(
                        iconMoreListMessage1.get(position).getHyper_link(),
                        iconMoreListMessage1.get(position).getIcon_name()
                    )
                }
            } else {
                when (iconMoreListMessage1.get(position).getApp_icon_code()) {
                    // These codes open their mapped activity with no isVisitor check.
                    101,107->{
                        startActivity(Intent(this@MoreIconActivity, iconMoreListMessage1.get(position).activity::class.java))
                    }
                    // Neither code has an iconMap entry; the tap only shows a toast whose text
                    // depends on isVisitor.
                    113,111->{
                        showPermissionTip()
                    }
                    119->{
                        // Same steps as launchMiniProgram, but with a fixed mini-program name; the
                        // iconMap entry for 119 is not used here.
                        val wxAppId = resources.getString(R.string.wei_xin_app_id)
                        val api = WXAPIFactory.createWXAPI(BaseApplication.getContext(), wxAppId);
                        api.registerApp(wxAppId)
                        val req = WXLaunchMiniProgram.Req()
                        req.userName = "YOUR_MINI_PROGRAM_ID_1"
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE
                        api.sendReq(req)
                    }
                    110,115->{
                        startActivity(Intent(this@MoreIconActivity, iconMoreListMessage1.get(position).activity::class.java))
                    }
                    116 -> {
                        // 116 has no iconMap entry, so the elevator screen is named by its class
                        // directly.
                        val intent = Intent(this@MoreIconActivity, ElevatorActivity::class.java)
                        startActivity(intent)
                    }
                    else -> {
                        // Any other code opens its mapped activity only when isVisitor is true.
                        openActivityIfPermitted(iconMoreListMessage1.get(position).activity)
                    }
                }
            }
        }
    }
    /**
     * Lower-grid taps. Link icons are handled as in the upper grid. Any icon whose code is missing
     * from iconMap resolves to Home_Activity and is stopped here with tip_no_user before the code
     * switch runs.
     */
    private val subItemClickListener = object:BaseQuickAdapter.OnItemClickListener{
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
            if (iconMoreListMessage2.get(position).getApp_icon_code() > 1000) {
                if (iconMoreListMessage2.get(position).getHyper_link().length > 0) {
                    openWebPage(
                        iconMoreListMessage2.get(position).getHyper_link(),
                        iconMoreListMessage2.get(position).getIcon_name()
                    )
                }
            } else {
                if (iconMoreListMessage2.get(position).activity::class.java == Home_Activity::class.java) {
                    showToastCenter(
                        this@MoreIconActivity,
                        getString(R.string.tip_no_user)
                    )
                } else {
                    //其它的功能按钮
                    when(iconMoreListMessage2.get(position).getApp_icon_code()){
                        203->{
                            startActivity(Intent(this@MoreIconActivity, iconMoreListMessage2.get(position).activity::class.java))
                        }
                        204->{
                            // Inviting needs both isVisitor and the saved user type code "1",
                            // which getUserPermissionStatueSuccess stores in userstatue.
                            if (isVisitor) {
                                //跳转到邀请页面
                                if (userstatue.equals("1")) {
                                    val impower =
                                        Intent(this@MoreIconActivity, ImpowerActivity::class.java)
                                    startActivity(impower)
                                } else {
                                    showToastCenter(
                                        this@MoreIconActivity,
                                        "您暂无邀请权限"
                                    )
                                }
                            } else {
                                showToastCenter(
                                    this@MoreIconActivity,
                                    getString(R.string.tip_no_power)
                                )
                            }

                        }
                        207->{
                            if (isVisitor) {
                                if (dialogRoomSelect != null && !dialogRoomSelect!!.isShowing) {
                                    // The reply arrives in getImpowerRoomMessageSuccess or
                                    // getImpowerRoomMessageFailed.
                                    getHomeRoomPersenter.getImpowerRoomMessage(userid)
                                }
                            } else {
                                showToastCenter(
                                    this@MoreIconActivity,
                                    getString(R.string.tip_no_power)
                                )
                            }
                        }
                        206->{
                            showPermissionTip()
                        }
                        901->{
                            // 901 maps to this activity in iconMap, so it gets past the
                            // Home_Activity check and reaches this case.
                            launchMiniProgram("YOUR_MINI_PROGRAM_ID_2")
                        }
                        else->{
                            openActivityIfPermitted(iconMoreListMessage2.get(position).activity)
                        }
                    }
                }
            }
        }
    }
    /**
     * Drag-to-reorder callback, enabled by long press. Only drag flags are set, so swiping does
     * nothing.
     */
    var helper =
        ItemTouchHelper(object: ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
            ): Int {
                val dragFlag: Int
                // A grid can drag in all four directions, a linear list only vertically, and any
                // other layout manager not at all.
                dragFlag = if (recyclerView.layoutManager is GridLayoutManager) {
                    ItemTouchHelper.LEFT or ItemTouchHelper.UP or ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN
                } else if (recyclerView.layoutManager is LinearLayoutManager) {
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN
                } else {
                    0
                }
                return makeMovementFlags(dragFlag, 0)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                source: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean {
                // The item moves by adjacent swaps so the others keep their order. From 1 to 3 the
                // code does swap(1,2) then swap(2,3): the item ends at 3 and the old items 2 and 3
                // shift to 1 and 2. From 3 to 1 it does swap(3,2) then swap(2,1).
                val fromPosition = source.adapterPosition
                val toPosition = target.adapterPosition
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        Collections.swap(iconMoreListMessage1, i, i + 1)
                    }
                } else {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(iconMoreListMessage1, i, i - 1)
                    }
                }
                subAdapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                // A drag has started: highlight the row in red and vibrate for 70 ms.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    if (viewHolder != null) {
                        viewHolder.itemView.setBackgroundColor(Color.RED)
                    }
                    //获取系统震动服务
                    val vib = getSystemService(VIBRATOR_SERVICE) as Vibrator //震动70毫秒
                    vib.vibrate(70)
                }
                super.onSelectedChanged(viewHolder, actionState)
            }

            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
            ) {
                // Runs when the drag ends. It undoes the red highlight and redraws the whole list.
                super.clearView(recyclerView, viewHolder)
                // A fully transparent background clears the drag highlight.
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
                subAdapter.notifyDataSetChanged()
            }
        })
    //option end
    private fun launchMiniProgram(name: String) {
        val wxAppId = resources.getString(R.string.wei_xin_app_id)
        val api = WXAPIFactory.createWXAPI(BaseApplication.getContext(), wxAppId);
        api.registerApp(wxAppId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = name
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE
        api.sendReq(req)
    }
    /**
     * Builds a RoomWisdomBean from the safe-message token and the room and village details, and
     * hands it to MSmartH5 as JSON. The first five characters of roomuuid are dropped, so
     * "ABCDE123" gives "123". A uuid shorter than five characters throws; that error, like any
     * other here, is reported to CrashReport and not rethrown.
     */
    private fun enterSmartHome(roomuuid: String, roomname: String, vname : String, vid : Int) {
        try {
            val roomopenname = roomuuid.subSequence(5, roomuuid.length).toString()
            val bean = RoomWisdomBean(
                IdTokenMessage.putSafeMessage(
                    BaseApplication.getContext()
                ),
                "MiWo",
                RoomWisdomBean.ExtraAttrBean(
                    vid,
                    vname,
                    roomopenname,
                    roomname,
                    roomuuid
                )
            )
            Log.e("TAG", "美的")
            MSmartH5.getInstance()
                .entryMSmartApplication(
                    this,
                    Gson().toJson(bean).toString(),
                    "SmartHome"
                )
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }
    /**
     * Fallback used when the status request fails. Defaults 0 to 15 go to the upper grid and 16 to
     * 23 to the lower grid. Entries 24 to 27 (codes 207, 208, 901 and 100) are left out.
     */
    private fun refreshIconLists() {
        iconMoreListMessage1.clear()
        iconMoreListMessage2.clear()
        for (i in 0..15) {
                iconMoreListMessage1.add(getIconList().get(i))
        }
        for (i in 16..23) {
            iconMoreListMessage2.add(getIconList().get(i))
        }
        mainAdapter.notifyDataSetChanged()
        subAdapter.notifyDataSetChanged()
    }
    private fun openWebPage(url: String?, title: String?) {
        // WebViewPage receives the page under the extras "title" and "url".
        val intent = Intent(this, WebViewPage::class.java)
            .putExtra("title", title)
            .putExtra("url", url)
        startActivity(intent)
    }
    /**
     * Only the class of the given instance is used, to build the Intent.
     */
    private fun openActivityIfPermitted(activity: Activity) {
        if (!isVisitor) {
            showToastCenter(this, getString(R.string.tip_no_power))
        } else {
            startActivity(Intent(this, activity::class.java))
        }
    }
    /**
     * Both branches only show a toast; nothing is opened.
     */
    private fun showPermissionTip() {
        if (!isVisitor) {
            showToastCenter(this, getString(R.string.tip_no_power))
        } else {
            showToastCenter(this, getString(R.string.tip_no_user))
        }
    }
    //图标数据加载
    fun getIconList(): MutableList<IconBean> {

        val iconNames = listOf(
        "认证", "通知", "智能开门", "访客通行证", "物业报修",
        "物业缴费", "停车缴费", "可视对讲", "家政服务", "房屋租赁",
        "月卡办理", "月卡充值", "车辆准入", "一键锁车", "车位查询",
        "乘坐电梯", "二维码锁", "瑞德智能", "放行条",
        "投诉建议", "车辆认证", "邀请认证", "开锁记录",
        "通话记录", "智能家居", "家居安防", "易庐智能", "更多"
        )
        // IntArray(28) starts as all zeros, and every index is then set.
        val iconActivity = IntArray(28)
            .toMutableList()
            .also { list ->
                list[0] = 101
                list[1] = 102
                list[2] = 103
                list[3] = 104
                list[4] = 105
                list[5] = 106
                list[6] = 107
                list[7] = 108
                list[8] = 109
                list[9] = 110
                list[10] = 111
                list[11] = 112
                list[12] = 113
                list[13] = 114
                list[14] = 115
                list[15] = 116
                list[16] = 117
                list[17] = 118
                list[18] = 201
                list[19] = 202
                list[20] = 203
                list[21] = 204
                list[22] = 205
                list[23] = 206
                list[24] = 207
                list[25] = 208
                list[26] = 901
                list[27] = 100
            }
            .toList()
        var iconList = ArrayList<IconBean>()
        val size = iconActivity.size
        for (i in 0 until size) {
            // Default icons get an empty icon URL and hyperlink, plus false as the last argument.
            iconList.add(IconBean(iconActivity[i], iconNames[i], "", "",(iconMap.get(iconActivity[i])?: Home_Activity()),false))
        }
        return iconList
    }

    override fun getImpowerRoomMessageFailed(detail: String?, code: Int) {
        showError(detail.toString(), code)
    }

    /**
     * No rooms means nothing happens. One room enters the smart home directly. More rooms fill the
     * picker dialog.
     */
    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        val arrayList = ArrayList<UserPermissionBean.InitinfoBean.Village_listBean>()
        if (!result.myroomlist.isEmpty()){
            if (result.myroomlist.size > 1) {
                for ((index, temp) in result.getMyroomlist().withIndex()){
                    // Each dialog entry's id is its index in myroomlist, so the id returned in
                    // onItemClick indexes that list directly.
                    arrayList.add(
                        UserPermissionBean.InitinfoBean.Village_listBean(
                            index,
                            temp.roomname
                        )
                    )
                }
                dialogRoomSelect?.message = arrayList
                dialogRoomSelect?.setTitle("请选择房间")
                dialogRoomSelect?.setonClickIdListener(object : DialogSelect.onClickIdListener {
                    override fun onItemClick(id: Int) {
                        try {
                            // The SDK is set up, and SDKContext is given the application, before
                            // each entry. Errors in this picker path are swallowed silently, and
                            // the dialog is dismissed either way.
                            MSmartH5.getInstance().initSDKWithAppIDPhone(
                                application,
                                "YOUR_MSMART_APP_ID",
                                "YOUR_MSMART_APP_KEY",
                                "23",
                                "23",
                                "",
                                "",
                                "",
                                ""
                                )
                            val instance = SDKContext.getInstance()
                            instance.context = application
                            enterSmartHome(
                                result.getMyroomlist().get(id).getRoomuuid(),
                                result.getMyroomlist().get(id).getRoomname(),
                                result.getMyroomlist().get(id).getVname(),
                                result.getMyroomlist().get(id).getVid()
                            )
                        } catch (e: Exception) { }
                        dialogRoomSelect?.dismiss()
                    }
                })
                dialogRoomSelect?.show()
            } else {
                //直接进入
                MSmartH5.getInstance().initSDKWithAppIDPhone(
                    application,
                    "YOUR_MSMART_APP_ID",
                    "YOUR_MSMART_APP_KEY",
                    "23",
                    "23",
                    "",
                    "",
                    "",
                    ""
                )
                val instance = SDKContext.getInstance()
                instance.context = application
                enterSmartHome(
                    result.getMyroomlist().get(0).getRoomuuid(),
                    result.getMyroomlist().get(0).getRoomname(),
                    result.getMyroomlist().get(0).getVname(),
                    result.getMyroomlist().get(0).getVid()
                )
            }
        }
    }

    /**
     * Shows the default icons, stops the refresh spinner and passes the error to failCode.
     */
    override fun getUserPermissionStatueFailed(detail: String?, code: Int) {
        refreshIconLists()
        findViewById<SwipeRefreshLayout>(R.id.switch_layout_icon).isRefreshing = false;
        failCode(detail, code)
    }
    override fun getUserPermissionStatueSuccess(result: UserPermissionBean) {
        // Status 1 posts EvenVisitorPermissions(true) on EventBus and stores useridentifi as true;
        // any other status stores false. isVisitor keeps the value it read in onCreate.
        uuid =  result.getInitinfo().getIbeacon_uuid() // 存储ibeacon的uuid码
        when (result.getInitinfo().getInhabitant().getStatus()) {
            1 -> {
                val even = EvenVisitorPermissions(true)
                EventBus.getDefault().post(even)
                useridentifi = true
            }
            else -> {
                val even = EvenVisitorPermissions(false)
                EventBus.getDefault().post(even)
                useridentifi = false
            }
        }
        //保存用户类型
        userstatue = result.getInitinfo().getInhabitant().getTypecode().toString()
        userName = result.getInitinfo().getUsername()

        // Both grids are rebuilt in the server's order. Each code is resolved through iconMap,
        // with Home_Activity used for unknown codes.
        iconMoreListMessage1.clear()
        iconMoreListMessage2.clear()
        result.getInitinfo().getOwner_icon_code_list().getIcon_upside()
            .forEach { it ->
                iconMoreListMessage1.add(
                    IconBean(
                        it.getApp_icon_code(),
                        it.getIcon_name(),
                        it.getIcon_url(),
                        it.getHyper_link(),
                        (iconMap.get(it.getApp_icon_code())?: Home_Activity())
                    )
                )
            }
        result.getInitinfo().getOwner_icon_code_list().getIcon_underside()
            .forEach { it ->
                iconMoreListMessage2.add(
                    IconBean(
                        it.getApp_icon_code(),
                        it.getIcon_name(),
                        it.getIcon_url(),
                        it.getHyper_link(),
                        (iconMap.get(it.getApp_icon_code())?: Home_Activity())
                    )
                )
            }
            ("名字：$villageName").also { println(it) }
            // Only for the village whose name matches this literal, the lower grid gets an extra
            // 901 icon, which opens a WeChat mini program.
            if (villageName.equals("米蜗城市")){
                iconMoreListMessage2.add(
                    IconBean(
                        901,
                        "易庐智能",
                        "",
                        "",
                        (iconMap.get(901)?: Home_Activity())
                    )
                )
            }



        // Both grids are redrawn and the spinner stops, so a manual refresh ends here.
        mainAdapter.notifyDataSetChanged()
        subAdapter.notifyDataSetChanged()
        findViewById<SwipeRefreshLayout>(R.id.switch_layout_icon).isRefreshing =
            false;
    }
    //lifecycle start
    override fun showLoading() {

    }

    override fun dismissLoading() {

    }



    /**
     * Presenters are attached before any request can be sent. iconMap is filled last; this is
     * still in time because the first request is sent from onResume, which runs after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_icon)
        userPermissionStatuePersenter.attachView(this)
        getHomeRoomPersenter.attachView(this)
        //刷新功能
        findViewById<SwipeRefreshLayout>(R.id.switch_layout_icon).setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Pull-to-refresh sends the same request as onResume.
                findViewById<SwipeRefreshLayout>(R.id.switch_layout_icon).isRefreshing = true;
                userPermissionStatuePersenter.getUserPermissionStatue(userid,selVillageId)
            }
        })
        //大量的初始化
        dialogRoomSelect = DialogSelect(this@MoreIconActivity)
        try {
            // Any error while parsing or reading the stored village list is reported to
            // CrashReport, including a null result hitting !!. villageName then stays empty.
            villageListBean = Gson().fromJson(selVillageList, VillageListBean::class.java)
            for (item in villageListBean!!.getVillage_list()){
                // Ids are compared as strings, since selVillageId is stored as a string.
                if (selVillageId.equals(item.getVillageID().toString())){
                    villageName =  item.getVillageName()

                }
            }

        }catch (e:Exception){
            CrashReport.postCatchedException(e)
        }

        //图标选择的关闭
        findViewById<ImageView>(R.id.img_more_icon_close).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // recycleView列表显示
        findViewById<RecyclerView>(R.id.gridview_more1).adapter = mainAdapter
        findViewById<RecyclerView>(R.id.gridview_more2).apply {
            adapter = subAdapter
        }
        mainAdapter.setOnItemClickListener(mainItemClickListener)
        subAdapter.setOnItemClickListener(subItemClickListener)
        // Registers this activity as an EventBus subscriber.
        EventBus.getDefault().register(this)

        // Read once; later status updates change only the stored preference.
        isVisitor = useridentifi

        // Values are plain instances, and only their classes are used, to build Intents. Codes
        // missing from the map (111, 113, 116, 206) resolve to Home_Activity.
        iconMap = HashMap<Int, Activity>()


        iconMap.put(101, IdentificationRecordActivity())
        iconMap.put(102, NotificationActivity())
        iconMap.put(103, OpenRoomActivity())
        iconMap.put(104, VisitorPassActivity())
        iconMap.put(105, RepairMessageActivity())
        iconMap.put(106, LivingPayActivity())
        iconMap.put(107, ParkingPaymentActivity())
        iconMap.put(108, VideoActivity())
        iconMap.put(109, HouseKingActivity())
        iconMap.put(110, RentingActivity())
        iconMap.put(112, MonthCardPrepaidFirstActivity())
        iconMap.put(114, LockCarActivity())
        iconMap.put(115, NearbyParkingActivity())
        iconMap.put(117, QrOpenRoomActivity())
        iconMap.put(118, RoomLightListActivity())
        iconMap.put(119, QrOpenRoomActivity())
        iconMap.put(201, PermitRelaseActivity())
        iconMap.put(202, SuggestionActivity())
        iconMap.put(203, CarIdentifiActivity())
        iconMap.put(204, ImpowerActivity())
        iconMap.put(205, OpenRoomRecordActivity())
        iconMap.put(207, MonitorListActivity())
        iconMap.put(208, MonitorListActivity())
        // Codes 100 and 901 map to this activity, so they are not caught by the lower grid's
        // Home_Activity check.
        iconMap.put(100, MoreIconActivity())
        iconMap.put(901, MoreIconActivity())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the presenters here pairs with attachView in onCreate.
        userPermissionStatuePersenter.detachView()
        getHomeRoomPersenter.detachView()
    }
    override fun onResume() {
        super.onResume()
        // Every return to the foreground shows the spinner and fetches the user's permission
        // status again.
        findViewById<SwipeRefreshLayout>(R.id.switch_layout_icon).isRefreshing = true;
        userPermissionStatuePersenter.getUserPermissionStatue(userid,selVillageId)
    }
}
