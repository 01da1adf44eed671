/*
 * Shows a menu of two icon grids of community services and sends each tap to a screen or a dialog.
 * onCreate attaches the presenter and asks it for the user's permission status. It then fills both
 * grids from paired icon and label lists. The presenter answers through showUserPermission, which
 * sets the shared noPermission flag. Until that answer comes, or if it never comes, the flag stays
 * true. Both click listeners read the flag through openActivity and showFeatureDialog, so most
 * tiles open only after a status of 1 arrives, while a few start their screen with no check.
 */
package com.dorvelio.xqwk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.SimpleAdapter
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.GridViewItemBean
import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.mvp.presenter.UserPermissionStatuePersenter
import com.dorvelio.xqwk.mvp.vieww.UserPermissionStatueView
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_more_icon.*
import org.greenrobot.eventbus.EventBus

class MoreIconActivity :  BaseActivity(), UserPermissionStatueView.View {

    /**
     * Both values are read through the Preference delegate under the keys userid and userStatue,
     * each with an empty-string default. userid is sent to the presenter, and userstatue is
     * compared with "1" for the invite tile.
     */
    private var userid: String by Preference(this, "userid", "")
    private var userstatue: String by Preference(this, "userStatue", "")

    //第一个GridView中数据
    private val firstGridItems = ArrayList<HashMap<String, Any>>()
    //第二个GridView中数据
    private val secondGridItems = ArrayList<HashMap<String, Any>>()

    //GridView数据1
    private val gridViewItems = mutableListOf<GridViewItemBean>()


    //标识当前用户无权限
    private var noPermission = true


    /**
     * Created on first use, which is the attachView call in onCreate, and detached again in
     * onDestroy.
     */
    private val userPermissionStatuePersenter by lazy{ UserPermissionStatuePersenter() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_icon)
        userPermissionStatuePersenter.attachView(this)

        // The request is sent before the grids are built. Its answer arrives in showUserPermission
        // or showError, so any tap made before then still sees noPermission as true. An empty
        // userid from the preference default is passed on unchanged.
        userPermissionStatuePersenter.loadUserPermissionStatue(userid)


        img_more_icon_close.setOnClickListener {
            finish()
        }


        initGridViews()

        //第一个GridView
        gridview_more1.setOnItemClickListener(firstGridClickListener)

        //第二个GridView
        gridview_more2.setOnItemClickListener(secondGridClickListener)

        EventBus.getDefault().register(this)


    }

    /**
     * Builds each grid's rows as maps keyed name and img. SimpleAdapter puts img into
     * item_grid_img and name into item_grid_name of item_home_gridview2. The order of each list is
     * the order of positions that the click listeners switch on.
     */
    private fun initGridViews() {


        val imgs = arrayListOf(R.mipmap.dw_identifi, R.mipmap.dw_phone_open_room,
                R.mipmap.dw_visitor_pass, R.mipmap.dw_inotification2,
                R.mipmap.dw_living_pay, R.mipmap.dw_repair,
                R.mipmap.dw_home_clean, R.mipmap.dw_car_parking_pay,
                R.mipmap.dw_visitor_look, R.mipmap.dw_car_lock,
                R.mipmap.dw_month_car_pay, R.mipmap.dw_month_car_add,
                R.mipmap.dw_renting, R.mipmap.dw_car_give_in,
                R.mipmap.dw_room_open, R.mipmap.dw_carno)
        val names = arrayListOf("认证","智能开门","访客通行证","  通知","物业缴费",
                "物业报修","家政服务","停车缴费","可视对讲","一键锁车","月卡办理",
                "月卡充值","房屋租赁","准入申请","乘坐电梯","车位查询")

        // The loop counts by the icon list, so names must hold at least as many entries. Both hold
        // 16 here, which gives positions 0 to 15.
        val size = imgs.size

        for (i in 0 until size){
            val map = HashMap<String, Any>()
            map.put("name", names[i])
            map.put("img", imgs[i])
            firstGridItems.add(map)
        }

        //绑定到第一个GriView
        val simpleAdapter = SimpleAdapter(this, firstGridItems, R.layout.item_home_gridview2,
                arrayOf("img", "name" ), intArrayOf(R.id.item_grid_img,R.id.item_grid_name))
        gridview_more1.adapter = simpleAdapter


        val imgs2 = arrayListOf(
                R.mipmap.dw_permit_relases,
                R.mipmap.dw_suggest,
                R.mipmap.dw_caridentiif,
                R.mipmap.dw_impower_identifi,
                R.mipmap.dw_room_open_trading,
                R.mipmap.dw_call_trading,
                R.mipmap.dw_room_facility,
                R.mipmap.dw_room_safe)
        val names2 = arrayListOf("放行条","投诉建议",
                "车辆认证","邀请认证","开锁记录",
                "通话记录","智能家居","家居安防")
        // Eight icons and eight labels, so the second grid has positions 0 to 7.
        val size2 = imgs2.size
        for (i in 0 until size2) {
            val map = HashMap<String, Any>()
            map.put("name", names2[i])
            map.put("img", imgs2[i])
            secondGridItems.add(map)
        }

        //绑定到第二个GriView
        val simpleAdapter2 = SimpleAdapter(this, secondGridItems, R.layout.item_home_gridview2,
                arrayOf("img", "name" ), intArrayOf(R.id.item_grid_img,R.id.item_grid_name))
        gridview_more2.adapter = simpleAdapter2
    }

    /**
     * position is the tile index from initGridViews. For example, position 4 is the fifth entry,
     * 物业缴费, and goes through openActivity. Positions 0, 7, 12 and 15 start their screens directly
     * with no permission check; every other position goes through openActivity or
     * showFeatureDialog.
     */
    private val firstGridClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        when (position) {
            0 -> {
                val intent = Intent(this, IdentificationRecordActivity::class.java)
                startActivity(intent)
            }
            1 -> {
                //智能开门
                showFeatureDialog()
            }
            2 -> {
                //访客通行证
                openActivity(VisitorPassActivity())
            }
            3 -> {
                //通知
                openActivity(NotificationActivity())

            }
            4 -> {
                //物业缴费
                openActivity(LivingPayActivity())
            }
            5 -> {
                //物业报修
                openActivity(RepairMessageActivity())
            }
            6 -> {
                //家政服务
                openActivity(HouseKingActivity())
            }
            7 -> {
                //停车缴费
                val intent = Intent(this, ParkingPaymentActivity::class.java)
                startActivity(intent)
            }
            8 -> {
                //可视对讲
                showFeatureDialog()
            }
            9 -> {
                //一键锁车
                showFeatureDialog()
            }
            10 -> {
                //月卡办理
                showFeatureDialog()
            }
            11 -> {
                //月卡充值
                openActivity(MonthCardPrepaidFirstActivity())

            }
            12 -> {
                //房屋出租
                val intent = Intent(this, RentingActivity::class.java)
                startActivity(intent)
            }
            13 -> {
                //准入申请
                showFeatureDialog()
            }
            14 -> {
                //乘坐电梯
                showFeatureDialog()
            }
            15 -> {
                //车位查询
                val intent = Intent(this, NearbyParkingActivity::class.java)
                startActivity(intent)
            }
        }
    }


    /**
     * Same scheme for the second grid. Position 2 starts CarIdentifiActivity without a check, 0
     * and 1 use openActivity, 4 to 7 use showFeatureDialog, and 3 runs its own two-step test.
     */
    private val secondGridClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        when (position) {
            0 -> {
                //放行条
                openActivity(PermitRelaseActivity())

            }
            1 -> {
                //投诉建议
                openActivity(SuggestionActivity())
            }
            2 -> {
                //车辆认证
                val intent = Intent(this@MoreIconActivity, CarIdentifiActivity::class.java)
                startActivity(intent)
            }
            // Needs both a status of 1 from the presenter and a stored userstatue equal to "1".
            // While noPermission is true the first dialog is shown. If the status is 1 but
            // userstatue is anything else, including the empty default, the second dialog is shown
            // instead.
            3 -> {
                //邀请认证
                if (noPermission) {
                    DialogShow2().show(fragmentManager, "您暂无权限，请认证")
                } else {
                    if (userstatue == "1"){
                        //有权限并且已认证
                        val intent = Intent(this, ImpowerActivity::class.java)
                        startActivity(intent)
                    }else{
                        //已注册但未认证
                        DialogShow2().show(fragmentManager, "您暂无邀请权限")
                    }
                }


            }
            4 -> {
                //开锁记录
                showFeatureDialog()

            }
            5 -> {
                //通话记录
                showFeatureDialog()

            }
            6 -> {
                //智能家居
                showFeatureDialog()
            }
            7 -> {
                //家居安防
                showFeatureDialog()
            }
        }
    }



    /**
     * Only the runtime class of the passed instance is used to build the explicit Intent; the
     * instance itself is never started. While noPermission is true, a DialogShow2 is shown with
     * fragmentManager and the no-permission string instead.
     */
    private fun openActivity(activity: Activity) {
        if (noPermission) {
            DialogShow2().show(fragmentManager, "您暂无权限，请认证")
        } else {
            val intent= Intent(this@MoreIconActivity, activity.javaClass)
            startActivity(intent)
        }
    }

    /**
     * Used for gated tiles that have no screen behind them. Without permission they get the same
     * dialog as openActivity; with permission they get a dialog given the not-yet-open string.
     */
    private fun showFeatureDialog() {
        if (noPermission) {
            DialogShow2().show(fragmentManager, "您暂无权限，请认证")
        } else {
            DialogShow2().show(fragmentManager, "该功能暂未开放")
        }
    }


    /**
     * Only a status of exactly 1 clears noPermission. Any other value, for example 0, sets it back
     * to true, so a later result can also take access away.
     */
    override fun showUserPermission(result: UserPermissionBean) {
        val signStatus = result.initinfo.inhabitant.status
        noPermission = signStatus != 1
    }

    /**
     * On failure noPermission keeps its current value, which is true unless an earlier result
     * cleared it. The message and code go to handleHttpError.
     */
    override fun showError(error: String, errorCode: Int) {
        handleHttpError(error, errorCode)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in onCreate.
        userPermissionStatuePersenter.detachView()
    }
}
