/*
 * Hosts the app's main screen: a ViewPager of fragments driven by a bottom navigation bar whose
 * tabs are rebuilt whenever the tab layout type changes. At creation it starts LinphoneService,
 * attaches four presenters, uploads the MobPush registration id, requests the room list and checks
 * for an app update, then asks for the user's permission status after a 1.5 s delay. That
 * permission result, or an EvenFragmentChangeBean from EventBus, sets fragmentsType and pageLimit
 * and calls updateTabs, which rebuilds mFragments and the menu together so page index and menu id
 * stay paired (page 0..3 to id 22..25). The room list result re-registers SIP accounts on the
 * Linphone core, and the update result may start DownloadService once install permission is
 * present.
 */
package com.dorvelio.xqwk.ui.activity

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View

import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager

import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushCallback
import com.orhanobut.logger.Logger
import com.tencent.bugly.crashreport.CrashReport
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.UpdateBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.message.EvenFragmentChangeBean
import com.dorvelio.xqwk.message.EvenNetworkChange
import com.dorvelio.xqwk.message.EvenPushToken
import com.dorvelio.xqwk.message.EvenVisitorPermissions
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.presenter.PutTokenPresenter
import com.dorvelio.xqwk.mvp.presenter.UpdatePersenter
import com.dorvelio.xqwk.mvp.presenter.UserPermissionStatuePersenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.mvp.vieww.UpdateView
import com.dorvelio.xqwk.mvp.vieww.UserPermissionStatueView
import com.dorvelio.xqwk.mvp.vieww.putTokenView
import com.dorvelio.xqwk.service.DownloadService
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.ui.dialog.DialogUpdate
import com.dorvelio.xqwk.ui.dialog.DialogUpdateProgress
import com.dorvelio.xqwk.ui.dialog.load_dialog.BaseDialog
import com.dorvelio.xqwk.ui.dialog.load_dialog.BaseDialogFragment
import com.dorvelio.xqwk.ui.fragment.CommunityFragment
import com.dorvelio.xqwk.ui.fragment.CommuntiyServiceFragment
import com.dorvelio.xqwk.ui.fragment.LifeFragment
import com.dorvelio.xqwk.ui.fragment.MyFragment
import com.dorvelio.xqwk.util.PhoneBrand
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.getVerName
import com.dorvelio.xqwk.util.showToastCenter

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.linphone.core.TransportType

/**
 * Serves as the view for four presenters; the empty hideLoading/showLoading and error callbacks
 * mean failures from them are silently dropped here.
 */
class Home_Activity : BaseActivity(), UpdateView.View, DialogUpdate.UpdateListener,
    UserPermissionStatueView.View, putTokenView.View, GetRoomMessageView.View {
    override fun hideLoading() {
    }

    override fun showLoading() {
    }

    /**
     * Presenters are created lazily on first use, which happens in onCreate where each gets this
     * activity attached; onDestroy detaches all of them.
     */
    private val updatePersenter by lazy { UpdatePersenter() }
    private val userPermissionStatuePersenter by lazy { UserPermissionStatuePersenter() }
    private val mTokenPersenter by lazy { PutTokenPresenter() }
    private val fragmentManagerLazy by lazy { supportFragmentManager }

    private var dialogTip: DialogTip? = null
    private val getRoomMessagePresenter by lazy {
        GetRoomMessagePresenter()
    }

    /**
     * Maps menu item ids to pager pages: ids 22, 23, 24 and 25 select pages 0 to 3. Returning
     * false for any other id tells BottomNavigationView not to mark that item selected.
     */
    private val navigationListener = object : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                22 -> {
                    viewPager_home.currentItem = 0
                }
                23 -> {
                    viewPager_home.currentItem = 1
                }
                24 -> {
                    viewPager_home.currentItem = 2
                }
                25 -> {
                    viewPager_home.currentItem = 3
                }
                else -> {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Set by startUpdateDownload; the update dialog's confirm button only closes the dialog once
     * this is true, so the dialog stays open while the user is sent to grant install permission.
     */
    private var haveInstallPermission = false
    /**
     * Copied from the update response when the user confirms; a value of 1 makes
     * startUpdateDownload show the download progress dialog.
     */
    private var mustUpdate: Int = 0
    /**
     * Read and written through the Preference delegate under the key "apkUrl"; showUserPermission
     * stores the certified value here.
     */
    private var apkurl: String by Preference("apkUrl", "")
    private lateinit var ApkUrl: String
    private var isForceUpdate = false
    /**
     * Timestamp in milliseconds of the last back press that only showed the exit hint; 0 means
     * none yet.
     */
    private var lastBackPressTime: Long = 0L
    var reservedCount: Int = 0

    var serviceFragment: CommuntiyServiceFragment? = null
    var lifeFragment: LifeFragment? = null
    var myFragment: MyFragment? = null

    /**
     * Backing list for the pager adapter; updateTabs mutates it in place and then notifies the
     * adapter, so index 0 always holds the fragment created on the first build.
     */
    lateinit var mFragments: MutableList<Fragment>
    /**
     * Each of these properties is read and written through the Preference delegate under the
     * string key given, rather than held in the activity.
     */
    private var userPhone: String by Preference("username", "")
    private var isNetworkChange: Boolean by Preference("is_network_change", false)
    private var pushToken: String by Preference("push_token_key", "")
    private var userid: String by Preference("userid", "")
    private var userstatue: String by Preference("userStatue", "")
    private var useridentifi: Boolean by Preference("user_identifi", false)
    private var userName: String by Preference("user_name", "")
    private var uuid: String by Preference("ibeacon_uuid", "")
    /**
     * Reused across calls; keys are overwritten, not cleared, before each request.
     */
    var requestParams: HashMap<String, String> = HashMap()
    var tokenParams: HashMap<String, String> = HashMap()

    /**
     * Order matters here: the presenters must be attached before the requests that report back to
     * this activity, and mFragments plus viewPageAdapter must exist before updateTabs runs,
     * because it fills the list and notifies the adapter.
     */
    @SuppressLint("CheckResult")
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Android 8.0 and later require startForegroundService for a service started while the app
        // may be in the background; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService::class.java))
        } else {
            startService(Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService::class.java))
        }

        updatePersenter.attachView(this)
        userPermissionStatuePersenter.attachView(this)
        mTokenPersenter.attachView(this)
        getRoomMessagePresenter.attachView(this)
        // The room list that comes back is handled by showImpowerIdentifi, which rebuilds the SIP
        // accounts from it.
        getRoomMessagePresenter.requestRoomMessage(userid)
        MobPush.restartPush()

        // The registration id arrives asynchronously; uploadPushToken ignores an empty id, so
        // nothing is sent until MobPush has one.
        MobPush.getRegistrationId(object : MobPushCallback<String> {

            override fun onCallback(rid: String) {
                uploadPushToken(userid, rid, "XIAOMI")
                Logger.e("rid: $rid")

            }
        })

        // 获取版本号 接口
        requestParams["version"] = getVerName(this)
        // These three fields plus the current version name form the update check request answered
        // in getappUpdateMessageSuccess.
        requestParams["device_type"] = "owner_android"
        requestParams["appid"] = packageName
        updatePersenter.getappUpdateMessage(requestParams)//检查应用升级接口

        mFragments = mutableListOf()
        // FragmentStatePagerAdapter
        viewPageAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            // Pages are served straight from mFragments, so the list content at notify time
            // decides what each page shows.
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }

            // Returning POSITION_NONE makes the pager drop and re-query every page on
            // notifyDataSetChanged, which is what lets updateTabs swap fragments at existing
            // indices.
            override fun getItemPosition(`object`: Any): Int {
                return PagerAdapter.POSITION_NONE
            }

        }

        // The adapter must be set before updateTabs, which calls notifyDataSetChanged on it and
        // sets the pager's offscreen limit.
        viewPager_home.adapter = viewPageAdapter
        bottom_navigation_view.setOnNavigationItemSelectedListener(navigationListener)
        // First build uses the defaults fragmentsType 333 and pageLimit 2, giving two pages: the
        // community service page and the personal page.
        updateTabs()

        // Observable.timer emits on RxJava's computation scheduler by default, so the permission
        // request starts off the main thread 1500 ms after creation; the rootView check skips it
        // when the presenter holds no view.
        Observable.timer(1500, TimeUnit.MILLISECONDS)
            .subscribe {
                if (userPermissionStatuePersenter.rootView != null) {
                    userPermissionStatuePersenter.loadUserPermissionStatue(userid)//检查用户认证信息接口
                }
            }
        // Tags Bugly crash reports with the stored user id.
        CrashReport.setUserId(userid)

    }

    // 更新fragment
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun UpdateFragment(even: EvenFragmentChangeBean) {
        // Only rebuilds when the type actually changes; a repeat event with the same type leaves
        // tabs and pageLimit untouched.
        if (even.fragmentsType != fragmentsType) {
            fragmentsType = even.fragmentsType
            pageLimit = even.fragmentsNumber
            updateTabs()
        }

    }

    /**
     * Builds tokenParams and sends them through mTokenPersenter; results arrive at
     * showTokenSetSuccess or showTokenSetError, which take no action.
     */
    private fun uploadPushToken(userId: String, token: String, brand: String) {
        // An empty token is never uploaded, which covers MobPush returning no registration id yet.
        if (token == "") return
        // Any exception while reading the device brand falls back to "other", so the upload still
        // proceeds.
        val brandBy = try {
            PhoneBrand.getPhoneBrand().toString().toLowerCase()
        } catch (e: Exception) {
            "other"
        }
        tokenParams["device_platform"] = "android"
        tokenParams["userid"] = userId
        tokenParams["device_token"] = token
        tokenParams["package_name"] = packageName
        tokenParams["brand"] = brandBy
        mTokenPersenter.putToken(tokenParams)//上传推送Token
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching on destroy stops the presenters from calling back into a dead activity.
        updatePersenter.detachView()
        userPermissionStatuePersenter.detachView()
        mTokenPersenter.detachView()
        getRoomMessagePresenter.detachView()
    }


    /**
     * Stores only the latest connectivity flag from EventBus; this activity does not act on it
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChangeEvents(event: EvenNetworkChange) {
        isNetworkChange = event.connected
    }

    /**
     * Updates stored user state from the permission response and chooses the tab layout. A
     * certified inhabitant (status 1) gets a sticky EvenVisitorPermissions(true), which later
     * subscribers still receive; anyone else gets false.
     */
    override fun showUserPermission(result: UserPermissionBean) {
        uuid = result.initinfo.ibeacon_uuid
        if (result.initinfo.inhabitant.status == 1) {//认证
            //true为认证
            EventBus.getDefault().postSticky(EvenVisitorPermissions(true))
            apkurl = result.initinfo.addcertified
            // Two taskbar icons select the full layout: type 300 with pageLimit 4. The pageLimit
            // check skips the rebuild if four pages are already shown.
            if (result.initinfo.owner_icon_code_list.icon_taskbar.size == 2) {
                if (pageLimit != 4){
                    fragmentsType = 300
                    pageLimit = 4
                    updateTabs()
                }
            } else if (result.initinfo.owner_icon_code_list.icon_taskbar.size == 1) {
                // With exactly one icon, its app_icon_code becomes the layout type and pageLimit
                // becomes 3; for example, code 301 yields home, community and personal pages. With
                // zero icons or more than two, the layout is left as it was.
                for (item in result.initinfo.owner_icon_code_list.icon_taskbar) {
                    fragmentsType = item.app_icon_code
                    pageLimit = 3
                    updateTabs()
                }
            }
            // Stored through the Preference delegate so other screens can read the certification
            // flag.
            useridentifi = true //true为认证
        } else {
            EventBus.getDefault().postSticky(EvenVisitorPermissions(false))
            useridentifi = false
        }
        userName = result.initinfo.username
        userstatue = result.initinfo.inhabitant.typecode.toString()
    }

    override fun showError(errorMessage: String, errorCode: Int) {
    }

    // 接口检查应用升级
    override fun getappUpdateMessageSuccess(result: UpdateBean) {
        // An update dialog is shown only when updateStatus is 1; otherwise nothing happens.
        if (result.updateinfo.updateStatus == 1 && result.updateinfo.updateStatus == 1) {
            BaseDialogFragment.Builder(this)
                .setContentView(R.layout.dialog_update)
                .setText(R.id.tv_messageVison, "更新版本号：${result.updateinfo.lastVersion}")
                .setText(
                    R.id.tv_dialog_update_message,
                    result.updateinfo.updateInfo.toString()// 设置内容
                )
                // 设置事件
                .setOnClickListener(R.id.btn_dialog_update_yes,
                    object : BaseDialog.OnClickListener<View> {
                        override fun onClick(dialog: BaseDialog, view: View) {
                            // DownloadService reads the URL from its static field, so it must be
                            // set before startUpdateDownload starts the service.
                            DownloadService.apkUrl = result.updateinfo.appUrl
                            mustUpdate = result.updateinfo.mustUpdate
                            startUpdateDownload()
                            // If install permission was missing, startUpdateDownload has already
                            // opened the settings screen, and the dialog stays open so the user
                            // can tap again after returning.
                            if (haveInstallPermission) dialog.dismiss()
                        }
                    }).
                setOnClickListener(R.id.btn_dialog_update_cancel, CancelClickListener<View>(result)).show()
        }
    }


    /**
     * Handles the dialog's cancel button. For a forced update (mustUpdate 1) the dialog stays open
     * and only touches outside are disabled; otherwise it is dismissed.
     */
    class CancelClickListener<V : View>(private val updateBean: UpdateBean) : BaseDialog.OnClickListener<View> {
        override fun onClick(dialog: BaseDialog, view: View) {
            if (updateBean.updateinfo.mustUpdate == 1) {
                dialog.setCanceledOnTouchOutside(false)
            } else {
                dialog.dismiss()
            }
        }

    }

    /**
     * Current layout type for updateTabs: 300 gives four tabs, 301 and 302 give three, and 333,
     * the starting value, gives two. pageLimit becomes the pager's offscreen page limit.
     */
    private var fragmentsType = 333
    private var pageLimit = 2

    /**
     * Android 8.0 and later need the per-app unknown-sources grant before an APK can be installed,
     * so the download only starts once canRequestPackageInstalls is true; earlier versions skip
     * the check.
     */
    private fun startUpdateDownload() {
        //做8.0手机的特殊适配
        haveInstallPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls()
        if (!haveInstallPermission) {//没有权限时跳转设置
            //弹窗提示设置安装权限
            val packageURI = Uri.parse("package:$packageName")
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
            // Opens this app's install-permission settings page; the download is not resumed
            // automatically on return, so the user must confirm in the update dialog again.
            startActivityForResult(intent, 100)
            showToastCenter("立即更新需要手动打开权限！")
        } else {
            startService(Intent(this, DownloadService::class.java))
            // A forced update (mustUpdate 1) also shows a progress dialog, on the platform
            // fragment manager.
            if (mustUpdate == 1) {
                val dialogUpdateProgress = DialogUpdateProgress()
                dialogUpdateProgress.show(fragmentManager, "updatemessageprogress")
            }
        }
    }

    /**
     * DialogUpdate.UpdateListener callback. Accepting starts DownloadService using ApkUrl, with a
     * progress dialog when isForceUpdate is set; declining a forced update kills the app's own
     * process.
     */
    override fun isUpdate(update: Boolean) {
        if (update) {
            DownloadService.apkUrl = ApkUrl
            startService(Intent(this, DownloadService::class.java))
            if (isForceUpdate) {
                val dialogUpdateProgress = DialogUpdateProgress()
                dialogUpdateProgress.show(fragmentManager, "updatemessageprogress")
            }
        } else {
            if (isForceUpdate) {
                android.os.Process.killProcess(android.os.Process.myPid())
                System.exit(0)
                val activityMgr = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                activityMgr.killBackgroundProcesses(packageName)
            }

        }
    }

    /**
     * Exits only when two back presses land within 2000 ms. Example: a press at t=10000 stores
     * 10000 and shows the hint; a press at t=11500 gives 1500 < 2000 and finishes; a press at
     * t=12500 instead gives 2500, so it shows the hint again and becomes the new reference time.
     */
    override fun onBackPressed() {
        //双击Back键退出app
        val backPressTime = System.currentTimeMillis()
        if (backPressTime - lastBackPressTime < (2 * 1000.toLong())) {
            super.onBackPressed()
            finish()
        } else {
            Toasts(this, getString(R.string.double_click_exit))
            lastBackPressTime = backPressTime
        }
    }

    /**
     * Keeps the first attached instance of each of the three fragment types; later instances, such
     * as ones the state adapter recreates, do not replace the cached reference.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is CommuntiyServiceFragment) {
            if (serviceFragment == null) {
                serviceFragment = fragment

            }
        } else if (fragment is LifeFragment) {
            if (lifeFragment == null) {
                lifeFragment = fragment
            }
        } else if (fragment is MyFragment) {
            if (myFragment == null) {
                myFragment = fragment
            }
        }
    }

    /**
     * Adds a hide step to the given transaction for each cached fragment that is non-null; the
     * caller still has to commit the transaction.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (serviceFragment != null) transaction.hide(serviceFragment as CommuntiyServiceFragment)
        if (lifeFragment != null) transaction.hide(lifeFragment as LifeFragment)
        if (myFragment != null) transaction.hide(myFragment as MyFragment)
    }


    /**
     * Rebuilds mFragments and the bottom menu for the current fragmentsType, then applies
     * pageLimit and registers the page-change listener. Page positions and menu ids must stay in
     * step (page n to id 22+n), because both navigationListener and onPageSelected rely on that
     * mapping.
     */
    @SuppressLint("ResourceType")
    private fun updateTabs() {
        when (fragmentsType) {
            300 -> {
                // 只保留第一个fragment，其余重新创建
                if (mFragments.size > 0) {
                    // Removes from the end size-1 times, so only index 0 survives. Example: with 4
                    // fragments the loop runs 3 times, leaving the original community service
                    // page. An empty list instead gets a new CommuntiyServiceFragment at index 0.
                    for (index in 0 until mFragments.size - 1) {
                        mFragments.removeAt(mFragments.size - 1)
                    }
                } else {
                    mFragments.add(CommuntiyServiceFragment())
                }
                // Layout 300 appends three pages after the kept first one, giving 4 pages in total
                // to match ids 22 to 25.
                mFragments.add(CommunityFragment())
                mFragments.add(LifeFragment())
                mFragments.add(MyFragment())
                // Must follow the list change; together with POSITION_NONE this makes the pager
                // reload every page.
                viewPageAdapter.notifyDataSetChanged()
                // Strips every menu item except id 22 whatever the previous layout was, so the ids
                // added below never collide. Example: a 4-item menu loses 23, 24 and 25; an empty
                // menu instead gets item 22 created with its icon.
                when (bottom_navigation_view.menu.size()) {
                    0 -> {
                        if (packageName == "cn.miwo.fanghua") {
                            bottom_navigation_view.menu.add(0, 22, 22, "首页导航")
                        } else {
                            bottom_navigation_view.menu.add(0, 22, 22, "首页")
                        }
                        bottom_navigation_view.menu.findItem(22).setIcon(R.mipmap.wk_01)
                    }
                    1 -> {
                    }
                    2 -> {
                        bottom_navigation_view.menu.removeItem(23)
                    }
                    3 -> {
                        bottom_navigation_view.menu.removeItem(23)
                        bottom_navigation_view.menu.removeItem(24)
                    }
                    4 -> {
                        bottom_navigation_view.menu.removeItem(23)
                        bottom_navigation_view.menu.removeItem(24)
                        bottom_navigation_view.menu.removeItem(25)
                    }
                }
                // Titles of items 23 and 24 depend on whether the app runs under one specific
                // package name; ids and icons are the same either way.
                if (packageName == "cn.miwo.fanghua") {
                    bottom_navigation_view.menu.add(0, 23, 23, "论坛")
                } else {
                    bottom_navigation_view.menu.add(0, 23, 23, "社群")
                }
                bottom_navigation_view.menu.findItem(23).setIcon(R.mipmap.wk_04)
                if (packageName == "cn.miwo.fanghua") {
                    bottom_navigation_view.menu.add(0, 24, 24, "智慧超市")
                } else {
                    bottom_navigation_view.menu.add(0, 24, 24, "服务")
                }
                bottom_navigation_view.menu.findItem(24).setIcon(R.mipmap.wk_02)
                bottom_navigation_view.menu.add(0, 25, 25, "我的")
                bottom_navigation_view.menu.findItem(25).setIcon(R.mipmap.wk_03)
            }
            // Layout 301: home, community and personal pages, so the personal page takes id 24
            // here rather than 25.
            301 -> {
                if (mFragments.size > 0) {
                    for (index in 0 until mFragments.size - 1) {
                        mFragments.removeAt(mFragments.size - 1)
                    }
                } else {
                    mFragments.add(CommuntiyServiceFragment())
                }
                mFragments.add(CommunityFragment())
                mFragments.add(MyFragment())
                viewPageAdapter.notifyDataSetChanged()
                when (bottom_navigation_view.menu.size()) {
                    0 -> {
                        if (packageName == "cn.miwo.fanghua") {
                            bottom_navigation_view.menu.add(0, 22, 22, "首页导航")
                        } else {
                            bottom_navigation_view.menu.add(0, 22, 22, "首页")
                        }
                        bottom_navigation_view.menu.findItem(22).setIcon(R.mipmap.wk_01)
                    }
                    1 -> {
                    }
                    2 -> {
                        bottom_navigation_view.menu.removeItem(23)
                    }
                    3 -> {
                        bottom_navigation_view.menu.removeItem(23)
                        bottom_navigation_view.menu.removeItem(24)
                    }
                    4 -> {
                        bottom_navigation_view.menu.removeItem(23)
                        bottom_navigation_view.menu.removeItem(24)
                        bottom_navigation_view.menu.removeItem(25)
                    }
                }
                if (packageName == "cn.miwo.fanghua") {
                    bottom_navigation_view.menu.add(0, 23, 23, "论坛")
                } else {
                    bottom_navigation_view.menu.add(0, 23, 23, "社群")
                }
                bottom_navigation_view.menu.findItem(23).setIcon(R.mipmap.wk_04)
                bottom_navigation_view.menu.add(0, 24, 24, "我的")
                bottom_navigation_view.menu.findItem(24).setIcon(R.mipmap.wk_03)
            }
            // Layout 302: home, service and personal pages, so the service page takes id 23 with
            // the service icon.
            302 -> {
                if (mFragments.size > 0) {
                    for (index in 0 until mFragments.size - 1) {
                        mFragments.removeAt(mFragments.size - 1)
                    }
                } else {
                    mFragments.add(CommuntiyServiceFragment())
                }
                mFragments.add(LifeFragment())
                mFragments.add(MyFragment())
                viewPageAdapter.notifyDataSetChanged()
                when (bottom_navigation_view.menu.size()) {
                    0 -> {
                        if (packageName == "cn.miwo.fanghua") {
                            bottom_navigation_view.menu.add(0, 22, 22, "首页导航")
                        } else {
                            bottom_navigation_view.menu.add(0, 22, 22, "首页")
                        }
                        bottom_navigation_view.menu.findItem(22).setIcon(R.mipmap.wk_01)
                    }
                    1 -> {
                    }
                    2 -> {
                        bottom_navigation_view.menu.removeItem(23)
                    }
                    3 -> {
                        bottom_navigation_view.menu.removeItem(23)
                        bottom_navigation_view.menu.removeItem(24)
                    }
                    4 -> {
                        bottom_navigation_view.menu.removeItem(23)
                        bottom_navigation_view.menu.removeItem(24)
                        bottom_navigation_view.menu.removeItem(25)
                    }
                }
                if (packageName == "cn.miwo.fanghua") {
                    bottom_navigation_view.menu.add(0, 23, 23, "智慧超市")
                } else {
                    bottom_navigation_view.menu.add(0, 23, 23, "服务")
                }
                bottom_navigation_view.menu.findItem(23).setIcon(R.mipmap.wk_02)
                bottom_navigation_view.menu.add(0, 24, 24, "我的")
                bottom_navigation_view.menu.findItem(24).setIcon(R.mipmap.wk_03)
            }
            333 -> {
//                当没有状态时，默认初始化UI

                if (mFragments.size > 0) {
                    // Layout 333, the starting layout: trims to the first page and adds only the
                    // personal page, so the menu ends with ids 22 and 23.
                    for (index in 0 until mFragments.size - 1) {
                        mFragments.removeAt(mFragments.size - 1)
                    }
                } else {
                    mFragments.add(CommuntiyServiceFragment())
                }
                mFragments.add(MyFragment())
                viewPageAdapter.notifyDataSetChanged()
                // A menu of size 1 already holds only item 22 and needs no removal before item 23
                // is added below.
                when (bottom_navigation_view.menu.size()) {
                    0 -> {
                        if (packageName == "cn.miwo.fanghua") {
                            bottom_navigation_view.menu.add(0, 22, 22, "首页导航")
                        } else {
                            bottom_navigation_view.menu.add(0, 22, 22, "首页")
                        }
                        bottom_navigation_view.menu.findItem(22).setIcon(R.mipmap.wk_01)
                    }
                    1 -> {
                    }
                    3 -> {
                        bottom_navigation_view.menu.removeItem(23)
                        bottom_navigation_view.menu.removeItem(24)
                    }
                    4 -> {
                        bottom_navigation_view.menu.removeItem(23)
                        bottom_navigation_view.menu.removeItem(24)
                        bottom_navigation_view.menu.removeItem(25)
                    }
                }
                // The personal page sits at index 1 in this layout, matching id 23.
                bottom_navigation_view.menu.add(0, 23, 23, "我的")
                bottom_navigation_view.menu.findItem(23).setIcon(R.mipmap.wk_03)
            }

        }

        // Runs after the menu has been rebuilt, because it refreshes the checked state of each
        // menu item view that exists at that moment.
        disableShiftMode(bottom_navigation_view)
        // Keeps up to pageLimit pages on each side of the current one alive; showUserPermission
        // sets it to 4 or 3 and the initial value is 2.
        viewPager_home.offscreenPageLimit = pageLimit
        viewPager_home.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Mirrors a swipe back onto the menu: page 0 to id 22 up to page 3 to id 25, the
            // inverse of navigationListener.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        bottom_navigation_view.selectedItemId = 22
                    }
                    1 -> {
                        bottom_navigation_view.selectedItemId = 23
                    }
                    2 -> {
                        bottom_navigation_view.selectedItemId = 24
                    }
                    3 -> {
                        bottom_navigation_view.selectedItemId = 25
                    }
                }
            }

        })
    }

    /**
     * Assigned in onCreate before updateTabs is first called; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewPageAdapter: FragmentStatePagerAdapter

    /**
     * Turns off the support library's shifting animation by writing its private mShiftingMode
     * field through reflection, so every item shows its label. Calling setChecked again with each
     * item's current state makes the item views redraw under the new mode.
     */
    @SuppressLint("RestrictedApi")
    fun disableShiftMode(view: BottomNavigationView) {
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            // Only NoSuchFieldException and IllegalAccessException are caught and logged; any
            // other failure, or a first child that is not a BottomNavigationMenuView, propagates.
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            for (count in 0 until menuView.childCount) {
                val item: BottomNavigationItemView = menuView.getChildAt(count) as BottomNavigationItemView
                item.setChecked(item.itemData.isChecked)
            }
        } catch (e: NoSuchFieldException) {
            Log.e("TAG", "Unable to get shift mode field")
        } catch (e: IllegalAccessException) {
            Log.e("TAG", "Unable to change value of shift mode")
        }
    }


    /**
     * No follow-up is taken on a token upload result, whether it succeeds or fails.
     */
    override fun showTokenSetSuccess(result: UserMessageSetSuccess) {

    }

    override fun showTokenSetError(errorMessage: String, errorCode: Int) {

    }

    // GetRoomMessageView接口的实现
    override fun showImpowerIdentifi(result: ImpowerIdentifiBean) {
        // Does nothing unless LinphoneService is running and has a core; an empty room list leaves
        // the existing accounts in place.
        if(LinphoneService.instance==null) return
        if (!result.myroomlist.isEmpty()) {
            if (LinphoneService.lc == null) return
            // Clears the default config, auth info and proxy configs before re-adding, so repeated
            // calls do not pile up duplicate SIP accounts.
            LinphoneService.lc!!.setDefaultProxyConfig(null)
            LinphoneService.lc!!.clearAllAuthInfo()
            LinphoneService.lc!!.clearProxyConfig()
            //创造默认账号
            LinphoneService.instance?.saveNewAccount(userPhone, userPhone, userPhone, userPhone, null, null, "voip.example", TransportType.Tcp, true)
            result.myroomlist.forEach {
                // Each room gets an account whose identifiers are the room uuid with "1" in front
                // (uuid "42" gives "142") and whose display name is the room name; unlike the
                // user's own account, the last flag is false here.
                LinphoneService.instance?.saveNewAccount("1" + it.roomuuid, "1" + it.roomuuid, "1" + it.roomuuid, it.roomname, null, null, "voip.example", TransportType.Tcp, false)
                Log.e("RoomSip", "添加新账号：${it.roomname}\nid:${it.roomuuid}")
            }
            // Registers the newly added accounts with the server.
            LinphoneService.lc!!.refreshRegisters()
        }
    }

    /**
     * Uploads a push token delivered through EventBus, using the stored user id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getPushTokenEvents(event: EvenPushToken) {
        uploadPushToken(userid, event.token, event.brand)
    }
}
