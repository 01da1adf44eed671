/*
 * Runs the home screen end to end under Robolectric against the test server in Jobs, one scenario
 * per test. Each test starts with openHome, which signs in a new user, has the server certify the
 * requested rooms and sets a password, then returns Home_Activity with the user's mobile number.
 * The tests then drive the tabs, grids, dialogs and services and check which activity or service
 * was started, what text shows, or what the server recorded. State shared between tests lives
 * outside the class: sticky EventBus events, the Picasso singleton, Build.VERSION.SDK_INT and the
 * server's app version. Tests that change SDK_INT or the app version put the old value back in a
 * finally block.
 */
package com.dorvelio.xqwk

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dorvelio.xqwk.message.EvenVisitorPermissions
import com.dorvelio.xqwk.push.PushReceiver
import com.dorvelio.xqwk.retrofit.RetrofitManager
import com.dorvelio.xqwk.service.DownloadService
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.activity.*
import com.dorvelio.xqwk.ui.dialog.load_dialog.BaseDialog
import com.dorvelio.xqwk.ui.fragment.CommunityFragment
import com.dorvelio.xqwk.ui.fragment.CommuntiyServiceFragment
import com.dorvelio.xqwk.ui.fragment.LifeFragment
import com.dorvelio.xqwk.ui.fragment.MyFragment
import com.fomin.push.bean.PushBrand
import com.fomin.push.bean.PushMsg
import com.mob.pushsdk.MobPush
import com.squareup.picasso.Picasso
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_more_icon.*
import kotlinx.android.synthetic.main.activity_setting_passwork.*
import kotlinx.android.synthetic.main.fragement_my.view.*
import kotlinx.android.synthetic.main.fragment_community_service.view.*
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    /**
     * A getter rather than a stored value, so each access reads the application Robolectric
     * currently holds.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The no-permission message. shown() finds its dialog by looking up a fragment tagged with
     * this exact text.
     */
    private val noAuth = "您暂无权限，请认证"

    /**
     * Signs a fresh user in (first login sets a password), with the given rooms certified by the
     * property (identification through the server's endpoint, then the operator's approval), and
     * returns Home_Activity built from the intent the app starts.
     */
    private fun openHome(vararg rooms: String, prepare: (String) -> Unit = {}): Pair<String, Home_Activity> {
        // Robolectric does not install manifest providers: Picasso gets its context as PicassoProvider gives it.
        try { Picasso.setSingletonInstance(Picasso.Builder(app).build()) } catch (e: IllegalStateException) {}
        // Clears sticky events left by earlier tests, so the wait for EvenVisitorPermissions below
        // sees only this login's answer.
        EventBus.getDefault().removeAllStickyEvents()
        val mobile = Jobs.newMobile()
        Jobs.signIn(mobile)
        // Pops started intents until the one for the password screen. first() throws if the queue
        // runs out, because generateSequence stops at the first null.
        val next = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == SettingPasswork::class.java.name }
        drain() // the login screen's permission request
        // The server's id for the user, as a string, because it goes into form fields.
        val id = Jobs.server.user(mobile).id.toString()
        for (room in rooms) {
            // Submits one identification per room, with type "0". blockingFirst waits for the
            // reply, so the record exists before the approval step reads the records.
            RetrofitManager.service.submitIdentification(listOf("userid" to id, "type" to "0", "roomuuid" to room, "username" to "业主$id")
                    .map { MultipartBody.Part.createFormData(it.first, it.second) }).blockingFirst()
        }
        // Approves every record of this user. With no rooms passed, nothing is approved and the
        // user stays uncertified, which gives the two-tab home.
        Jobs.server.records().filter { it.userId.toString() == id }.forEach { Jobs.server.approveIdentification(it.id, null) }
        // Runs after approval but before the password screen opens, so server-side changes such as
        // a nickname are in place when home loads its data.
        prepare(mobile)
        // Built from the intent captured above. Both fields get the same password before
        // submitting.
        val set = Robolectric.buildActivity(SettingPasswork::class.java, next).setup().get()
        set.setting_pw_edt1.setText("abc123")
        set.setting_pw_edt2.setText("abc123")
        set.setting_ok_edt.performClick()
        // peek rather than next, so the intent stays queued for the following line to consume.
        Jobs.waitUntil { shadowOf(set).peekNextStartedActivity() != null }
        val home = Robolectric.buildActivity(Home_Activity::class.java, shadowOf(set).nextStartedActivity).setup().get()
        // The permission answer (initinfo) comes 1.5 s after the start.
        Jobs.waitUntil { EventBus.getDefault().getStickyEvent(EvenVisitorPermissions::class.java) != null }
        drain()
        return mobile to home
    }

    /**
     * single() throws if no fragment of type T is attached, or if more than one is.
     */
    private inline fun <reified T : android.support.v4.app.Fragment> Home_Activity.fragment() = supportFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Checks the framework fragment manager, not the support one, because the message dialogs are
     * looked up there by tag.
     */
    private fun shown(a: Activity, message: String) = a.fragmentManager.findFragmentByTag(message) != null

    /**
     * Consumes the next started intent, so each call sees the intent after the one before. It
     * returns null when nothing was started.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** Jobs.waitUntil with the app's clock running too: Picasso hands its results over after a delay. */
    private fun waitTimed(done: () -> Boolean) = Jobs.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /**
     * Counts items from index 0 until getItem yields null. This is the count of loaded rows,
     * without any footer.
     */
    private fun rows(a: BaseQuickAdapter<*, *>) = generateSequence(0) { it + 1 }.takeWhile { a.getItem(it) != null }.count()

    /** Runs [action] as on a phone of Android [sdk]. */
    private fun <T> onAndroid(sdk: Int, action: () -> T): T {
        // Saves the real value, overwrites the static field by reflection, and restores it in
        // finally even if action throws.
        val real = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        try { return action() } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", real) }
    }

    /** The view of [f] destroyed and made anew, as when it comes back from the back stack. */
    private fun Home_Activity.remakeView(f: android.support.v4.app.Fragment) {
        // Detach and then attach, each committed at once. This destroys the fragment's view and
        // creates a new one while the same fragment instance stays.
        supportFragmentManager.beginTransaction().detach(f).commitNow()
        supportFragmentManager.beginTransaction().attach(f).commitNow()
    }

    @Test
    fun certifiedUserGetsFourTabsThatSwitchPagesAndDoubleBackExits() {
        val (_, home) = openHome("1-1-11-102")
        val menu = home.bottom_navigation_view.menu
        // One room is certified, so the menu grows to four items once the permission answer has
        // been handled.
        Jobs.waitUntil { menu.size() == 4 }
        assertEquals(listOf("首页", "社群", "服务", "我的"), (0 until 4).map { menu.getItem(it).title.toString() })
        for ((page, cls) in listOf(CommunityFragment::class.java, LifeFragment::class.java, MyFragment::class.java, CommuntiyServiceFragment::class.java).withIndex()) {
            // Visits pages 1, 2, 3 and then 0 by wrapping with % 4. For example, page 3 gives
            // index 0, so the first tab is clicked last. Each tab button is found by the id 22
            // plus its index, such as 23 for index 1.
            val index = (page + 1) % 4
            home.bottom_navigation_view.findViewById<View>(22 + index).performClick()
            // Lets the pager switch pages before the current item is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(index, home.viewPager_home.currentItem)
            // Exactly one fragment must be marked visible to the user, and its view must be on
            // screen.
            val shownFragment = home.supportFragmentManager.fragments.single { it.userVisibleHint }
            assertEquals(cls, shownFragment.javaClass)
            assertTrue(shownFragment.view!!.isShown)
        }
        // The first back press only shows the exit hint. The second one, right after it, finishes
        // the activity.
        home.onBackPressed()
        assertEquals(home.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun uncertifiedUserGetsTwoTabsAndTheNoPermissionMessages() {
        val (_, home) = openHome()
        // With no certified room, the menu keeps only two tabs.
        assertEquals(2, home.bottom_navigation_view.menu.size())
        val community = home.fragment<CommuntiyServiceFragment>().view!!
        val grid = community.service_grid_view
        // Grid item 2 needs certification. It shows the no-permission dialog and starts nothing.
        // Item 0 still opens the identification record.
        grid.performItemClick(null, 2, 2)
        Jobs.waitUntil { shown(home, noAuth) }
        assertNull(shadowOf(home).nextStartedActivity)
        grid.performItemClick(null, 0, 0)
        assertEquals(IdentificationRecordActivity::class.java.name, started(home))

        // Without certification, the wallet entry starts no activity.
        home.fragment<MyFragment>().view!!.line_my_money.performClick()
        assertNull(shadowOf(home).nextStartedActivity)

        // Built on its own with no intent. Items 1 and 3 of the second grid are both clicked
        // before the checks, so the null check covers both clicks.
        val more = Robolectric.buildActivity(MoreIconActivity::class.java).setup().get()
        more.gridview_more2.performItemClick(null, 1, 1)
        more.gridview_more2.performItemClick(null, 3, 3)
        Jobs.waitUntil { shown(more, noAuth) }
        assertNull(shadowOf(more).nextStartedActivity)
    }

    @Test
    fun pushTokenFromThePushServiceIsUploadedForTheUser() {
        val (mobile, home) = openHome()
        var rid = ""
        // The callback may run later. rid stays empty until then, which is why the wait is
        // followed by the non-empty check.
        MobPush.getRegistrationId { rid = it }   // this installation's id, the same on each call
        Jobs.waitUntil { Jobs.server.user(mobile).deviceToken == rid }
        assertTrue(rid.isNotEmpty())
        // A token from a vendor push channel replaces the one uploaded at login.
        PushReceiver().onReceiveToken(home, PushMsg("token-$mobile", PushBrand.HUAWEI))
        Jobs.waitUntil { Jobs.server.user(mobile).deviceToken == "token-$mobile" }
    }

    @Test
    fun newerVersionIsOfferedAndItsApkDownloadedOtherwiseNothing() {
        // A version above the installed one, so the update dialog appears at start.
        Jobs.server.setAppVersion("9.2.0", 1)
        try {
            val (_, home) = openHome()
            val dialog = ShadowDialog.getLatestDialog() as BaseDialog
            assertTrue(dialog.isShowing)
            assertEquals("更新版本号：9.2.0", dialog.findViewById<TextView>(R.id.tv_messageVison).text)
            // Without the right to install packages, the settings screen is opened first.
            dialog.findViewById<View>(R.id.btn_dialog_update_yes).performClick()
            // The dialog stays open here. Only after the package manager grants install requests
            // does the same button close it and start the download.
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(home).nextStartedActivity.action)
            assertTrue(dialog.isShowing)
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            dialog.findViewById<View>(R.id.btn_dialog_update_yes).performClick()
            assertFalse(dialog.isShowing)
            // Pops started services until DownloadService, then idles so the progress dialog
            // fragment gets added.
            val download = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == DownloadService::class.java.name }
            shadowOf(Looper.getMainLooper()).idle()
            val progress = home.fragmentManager.findFragmentByTag("updatemessageprogress") as android.app.DialogFragment

            // On a device Download lies in external storage (FileProvider's external-path); Robolectric keeps them apart.
            val apk = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "xqwk.apk")
            // Moves the external storage root to the folder above Download, so the app's external
            // path and the test's apk file point to the same place.
            ShadowEnvironment.setExternalStorageDirectory(apk.parentFile!!.parentFile!!.toPath())
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            // Runs the download with the intent the update button produced, and writes into the
            // progress dialog found above.
            Robolectric.buildIntentService(DownloadService::class.java, download).create().startCommand(0, 1)
            val text = progress.dialog.findViewById<TextView>(R.id.tv_progress_update)
            Jobs.waitUntil { text.text == "下载成功,请安装程序" }
            // The saved file must match, byte for byte, what the server serves at apkUrl.
            assertArrayEquals(Jobs.server.file(DownloadService.apkUrl), apk.readBytes())
            Jobs.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
            assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)

            // With a version of "1.0", a new login shows no new update dialog. The count stays at
            // the one dialog from the first login.
            Jobs.server.setAppVersion("1.0", 0)
            openHome()
            assertEquals(1, ShadowDialog.getShownDialogs().count { it is BaseDialog })
        } finally {
            // Puts back the version that other tests expect, so their logins show no update
            // dialog.
            Jobs.server.setAppVersion("1.1.0", 0)
        }
    }

    @Test
    fun updateButtonStartsTheDownloadOnAPhoneBeforeAndroid8() {
        Jobs.server.setAppVersion("9.2.0", 0)
        try {
            openHome()
            val dialog = ShadowDialog.getLatestDialog() as BaseDialog
            // On Android 7.1 the button skips the install-permission check and starts the download
            // directly.
            onAndroid(Build.VERSION_CODES.N_MR1) { dialog.findViewById<View>(R.id.btn_dialog_update_yes).performClick() }
            assertFalse(dialog.isShowing)
            assertTrue(generateSequence { shadowOf(app).nextStartedService }.any { it.component!!.className == DownloadService::class.java.name })
        } finally {
            Jobs.server.setAppVersion("1.1.0", 0)
        }
    }

    @Test
    fun downloadedApkOpensTheInstallerOnAPhoneBeforeAndroid7() {
        Jobs.server.setAppVersion("9.3.0", 0)
        try {
            // Points the download at a file this server serves.
            DownloadService.apkUrl = Jobs.server.baseUrl() + "files/app-9.3.0.apk"
            val apk = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "xqwk.apk")
            // On Android 6 the installer gets a plain file URI for the apk instead of a content
            // URI.
            val installer = onAndroid(Build.VERSION_CODES.M) {
                Robolectric.buildIntentService(DownloadService::class.java, Intent()).create().startCommand(0, 1)
                Jobs.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
                shadowOf(app).nextStartedActivity
            }
            assertEquals(Uri.fromFile(apk), installer.data)
            assertEquals("application/vnd.android.package-archive", installer.type)
        } finally {
            Jobs.server.setAppVersion("1.1.0", 0)
        }
    }

    @Test
    fun intercomGetsTheUsersAccountAndOnePerRoom() {
        // The SIP service is sticky: it may already run when Home_Activity starts it again.
        val service = Robolectric.buildService(LinphoneService::class.java).create()
        try {
            val rooms = listOf("1-1-11-102", "2-1-31-302")
            val (mobile, home) = openHome(*rooms.toTypedArray())
            assertEquals(LinphoneService::class.java.name, shadowOf(home).nextStartedService.component!!.className)
            service.startCommand(0, 1)
            val core = LinphoneService.lc!!
            Jobs.waitUntil { core.proxyConfigList.size == 3 }
            // One account for the mobile number, plus one per room made by prefixing "1". For
            // example, room "1-1-11-102" becomes "11-1-11-102". With two rooms that makes three
            // proxy configs and three auth entries.
            assertEquals(listOf(mobile) + rooms.map { "1$it" }, core.proxyConfigList.map { it.identityAddress.username })
            // The user's own account is the default one.
            assertEquals(mobile, core.defaultProxyConfig.identityAddress.username)
            assertEquals(3, core.authInfoList.size)
        } finally {
            service.destroy()
        }
    }

    @Test
    fun communityTabOpensServicesShowsBadgeBannersAndPagedNews() {
        val (_, home) = openHome("1-2-21-101")
        Jobs.waitUntil { home.bottom_navigation_view.menu.size() == 4 }
        val tab = home.fragment<CommuntiyServiceFragment>().view!!
        val grid = tab.service_grid_view
        // Waits for the message badge on grid item 3, which needs data loaded from the server.
        Jobs.waitUntil { grid.adapter.getView(3, null, grid).findViewById<View>(R.id.item_img_have_message).visibility == View.VISIBLE }
        for ((pos, cls) in listOf(2 to VisitorPassActivity::class.java, 3 to NotificationActivity::class.java,
                4 to LivingPayActivity::class.java, 5 to RepairMessageActivity::class.java, 6 to HouseKingActivity::class.java,
                7 to MoreIconActivity::class.java)) {
            // Positions 2 to 7 each open the activity paired with them. Position 1 shows the
            // not-yet-open message.
            grid.performItemClick(null, pos, pos.toLong())
            assertEquals(cls.name, started(home))
        }
        grid.performItemClick(null, 1, 1)
        Jobs.waitUntil { shown(home, "该功能暂未开放") }

        // The banner's pager is its first child. It needs three pages and a loaded image on the
        // first page before it is clicked.
        val pager = tab.home_banner.getChildAt(0) as ViewPager
        Jobs.waitUntil { pager.adapter!!.count == 3 }
        val page = pager.getChildAt(0) as ImageView
        waitTimed { (page.drawable as? BitmapDrawable)?.bitmap?.width == 640 }
        page.performClick()
        // The activity started by the banner carries its page address in "link". The page's text
        // is fetched and checked.
        val bannerLink = shadowOf(home).nextStartedActivity.getStringExtra("link")
        assertTrue(URL(bannerLink).readText().contains("社区生活节"))

        // Page 1 came when the tab first showed; rebuilt for the certified tab set, it went on with page 2.
        val news = tab.rcy_home_message.adapter as BaseQuickAdapter<*, *>
        // Seven rows before the refresh, five after it: the first page holds 5 rows and the second
        // adds 2.
        waitTimed { rows(news) == 7 }
        // The refresh listener is read from the private field and called directly, as a pull-down
        // gesture would trigger it.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(tab.switch_layout_home) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitTimed { rows(news) == 5 }
        // Scrolling to the bottom loads the next page and brings the count back to 7. A second
        // scroll finds no more data and shows the footer at position 7, while the row count stays
        // 7.
        tab.scorllview_home.run { scrollTo(0, getChildAt(0).height) }
        waitTimed { rows(news) == 7 }
        tab.scorllview_home.run { scrollTo(0, getChildAt(0).height) }
        waitTimed { (tab.rcy_home_message.findViewHolderForAdapterPosition(7)?.itemView as? TextView)?.text == "没有更多数据了" }
        assertEquals(7, rows(news))
        // The last row opens the news page. Its web view must load an address whose content
        // contains the row's title.
        tab.rcy_home_message.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        val item = shadowOf(home).nextStartedActivity
        assertEquals(NetworkItemShowActivity::class.java.name, item.component!!.className)
        val web = Robolectric.buildActivity(NetworkItemShowActivity::class.java, item).setup().get()
        val link = shadowOf(web.findViewById<android.webkit.WebView>(R.id.webview_show)).lastLoadedUrl
        assertTrue(URL(link).readText().contains(item.getStringExtra("title")))

    }

    @Test
    fun communityTabWorksWhenItsViewIsMadeAnew() {
        val (_, home) = openHome("1-2-21-102")
        Jobs.waitUntil { home.bottom_navigation_view.menu.size() == 4 }
        val tab = home.fragment<CommuntiyServiceFragment>()
        home.remakeView(tab)
        // The click must work on the recreated view, which shows that the listeners are bound
        // again when the view is made anew.
        tab.view!!.service_grid_view.performItemClick(null, 2, 2)
        assertEquals(VisitorPassActivity::class.java.name, started(home))
    }

    @Test
    fun newsReplyAfterTheCommunityTabsViewIsGoneIsDropped() {
        val (_, home) = openHome()
        val tab = home.fragment<CommuntiyServiceFragment>()
        val errors = mutableListOf<Throwable>()
        // Collects errors RxJava could not deliver, such as a reply that arrives after its
        // subscriber is gone.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (refresh.get(tab.view!!.switch_layout_home) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // Detaching destroys the tab's view while the refresh request is still pending.
            home.supportFragmentManager.beginTransaction().detach(tab).commitNow()
            // Waits up to 3 seconds for an error, then expects none.
            val end = System.currentTimeMillis() + 3000
            Jobs.waitUntil { errors.isNotEmpty() || System.currentTimeMillis() > end }
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // Restores RxJava's default handling so later tests are not affected.
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun newsPageLoadsNoInsecureContent() {
        val page = Intent(app, NetworkItemShowActivity::class.java).putExtra("link", Jobs.server.baseUrl()).putExtra("title", "通知")
        val web = Robolectric.buildActivity(NetworkItemShowActivity::class.java, page).setup().get()
        // The news web view must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.findViewById<android.webkit.WebView>(R.id.webview_show).settings.mixedContentMode)
    }

    @Test
    fun moreServicesOpenTheirScreensForACertifiedHouseholder() {
        val (_, home) = openHome("1-1-12-102")
        val more = Robolectric.buildActivity(MoreIconActivity::class.java).setup().get()
        // The activity's private flag starts out set and clears once the permission answer arrives
        // for the certified user. The clicks only make sense after that.
        val noPermission = MoreIconActivity::class.java.getDeclaredField("noPermission").apply { isAccessible = true }
        Jobs.waitUntil { noPermission.get(more) == false }
        for ((pos, cls) in listOf(1 to SuggestionActivity::class.java, 3 to ImpowerActivity::class.java, 0 to PermitRelaseActivity::class.java)) {
            more.gridview_more2.performItemClick(null, pos, pos.toLong())
            assertEquals(cls.name, started(more))
        }
        // Item 4 of the first grid opens living payment. Item 6 of the second grid shows the
        // not-yet-open message.
        more.gridview_more1.performItemClick(null, 4, 4)
        assertEquals(LivingPayActivity::class.java.name, started(more))
        more.gridview_more2.performItemClick(null, 6, 6)
        Jobs.waitUntil { shown(more, "该功能暂未开放") }
    }

    @Test
    fun myTabShowsTheProfileAndOpensItsEntries() {
        // Sets the nickname before home loads, so the profile shows it on first display.
        val (mobile, home) = openHome("1-1-11-202") { Jobs.server.user(it).nick = "小$it" }
        Jobs.waitUntil { home.bottom_navigation_view.menu.size() == 4 }
        val my = home.fragment<MyFragment>().view!!
        Jobs.waitUntil { my.tv_my_username.text == "昵称：小$mobile" }
        assertEquals("账号：$mobile", my.tv_my_userphon.text)
        // Waits until the avatar is loaded as a bitmap of the width the test expects.
        waitTimed { (my.img_user_my_ic.drawable as? BitmapDrawable)?.bitmap?.width == 500 }
        // Each profile entry must open the activity paired with it. The shop-order entry shows the
        // not-yet-open message.
        for ((line, cls) in listOf(my.line_my_compile to MyCompileActivity::class.java, my.line_my_setting to SettingActivity::class.java,
                my.line_my_about to AboutActivity::class.java, my.line_my_collect to MyCollectActivity::class.java,
                my.line_my_room to IdentificationRecordActivity::class.java, my.line_my_money to MyWalletActivity::class.java)) {
            line.performClick()
            assertEquals(cls.name, started(home))
        }
        my.line_my_shop_order.performClick()
        Jobs.waitUntil { shown(home, "该功能暂未开放") }
    }

    @Test
    fun myTabWorksWhenItsViewIsMadeAnew() {
        val (_, home) = openHome("1-1-12-202")
        Jobs.waitUntil { home.bottom_navigation_view.menu.size() == 4 }
        val my = home.fragment<MyFragment>()
        // Recreates the view, then checks that the wallet entry still opens its screen for a
        // certified user.
        home.remakeView(my)
        my.view!!.line_my_money.performClick()
        assertEquals(MyWalletActivity::class.java.name, started(home))
    }
}
