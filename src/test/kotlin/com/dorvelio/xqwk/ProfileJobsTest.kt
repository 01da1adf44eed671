/*
 * Drives the profile screens end to end under Robolectric: signing in through Jobs, editing the
 * profile, picking avatars through the photo dialog and checking what Jobs.server stored, then
 * opening the about page and the favourites screen. Robolectric records the activities a screen
 * starts but does not launch them, so each next activity is built by hand from the intent the
 * previous one started. Jobs.waitUntil polls until asynchronous loads and saves show on screen.
 * The helpers click a view and then read the latest popup, dialog or started intent from the
 * shadows, so each must run right after the click that opens it.
 */
package com.dorvelio.xqwk

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.dorvelio.xqwk.ui.activity.AboutActivity
import com.dorvelio.xqwk.ui.activity.Home_Activity
import com.dorvelio.xqwk.ui.activity.MyCollectActivity
import com.dorvelio.xqwk.ui.activity.MyCompileActivity
import com.dorvelio.xqwk.ui.activity.RelationOuerActivity
import kotlinx.android.synthetic.main.activity_about.*
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_my_collect.*
import kotlinx.android.synthetic.main.activity_my_compile.*
import kotlinx.android.synthetic.main.activity_relation_ouer.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    @Before
    fun setUp() = accountSetUp()

    private val app get() = RuntimeEnvironment.getApplication()

    /** A real PNG of random pixels, 1400 x 1000, of a phone camera photo's size (some MB), as a gallery would hand it over. */
    private fun png(into: File): ByteArray {
        val image = BufferedImage(1400, 1000, BufferedImage.TYPE_INT_RGB)
        // Random colours keep the PNG from compressing well, so the file stays above the 1 MiB
        // that the gallery step asserts.
        for (x in 0 until 1400) for (y in 0 until 1000) image.setRGB(x, y, Random.nextInt(0xffffff))
        ImageIO.write(image, "png", into)
        return into.readBytes()
    }

    /**
     * Fetches the avatar the way the server serves it: base URL, then "files/", then the icon name
     * stored for that mobile.
     */
    private fun avatarOnServer(mobile: String) = URL(Jobs.server.baseUrl() + "files/" + Jobs.server.user(mobile).icon).readBytes()

    private fun chooseInPopup(position: Int) {
        // The latest popup's content is the choice list; the click passes the position as both
        // index and id.
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        list.performItemClick(list.getChildAt(position), position, position.toLong())
    }

    /** The photo dialog of the profile screen: its [button], then the picker's started intent. */
    private fun pick(edit: MyCompileActivity, button: Int): Intent {
        edit.line_my_ic.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(button).performClick()
        // The picker is started from the dialog's button, so the test waits until some activity
        // has been queued before taking it.
        Jobs.waitUntil { shadowOf(edit).peekNextStartedActivity() != null }
        // Keeps the for-result intent, because receiveResult needs that same intent to route the
        // picked photo back.
        val picker = shadowOf(edit).nextStartedActivityForResult.intent
        // Pulls every remaining started intent until the queue gives null, which also empties it;
        // exactly one may carry the picker's action.
        assertEquals(1, generateSequence { shadowOf(edit).nextStartedActivity }.count { it.action == picker.action })   // opened once
        return picker
    }

    private fun save(edit: MyCompileActivity) {
        edit.btn_mycompile_save.performClick()
        // Saving ends with the editor finishing itself and handing RESULT_OK back to its caller.
        Jobs.waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun editProfileWithGalleryThenCameraAvatarAndTheMyTabShowsIt() {
        val mobile = Jobs.newMobile()
        // Drops the intents the sign-in activity queued.
        shadowOf(Jobs.signIn(mobile)).clearNextStartedActivities()
        val home = Robolectric.buildActivity(Home_Activity::class.java, Intent().putExtra("loginType", "isLogin")).setup().get()
        home.bottom_navigation_view.selectedItemId = 25
        // The My fragment fills its username asynchronously, so its view is used only after that
        // text appears.
        Jobs.waitUntil { home.myFragment?.view?.findViewById<TextView>(R.id.tv_my_username)?.text?.isNotEmpty() == true }
        val my = home.myFragment!!.view!!
        my.findViewById<View>(R.id.line_my_compile).performClick()
        // The tap only queues an intent; the editor is built from the intent that startedBy(home)
        // yields.
        val edit = Robolectric.buildActivity(MyCompileActivity::class.java, startedBy(home)).setup().get()
        // Waiting on the relationship field's text means the loaded profile has been written into
        // the form.
        Jobs.waitUntil { edit.tv_user_love.text == "保密" }
        assertEquals(mobile, edit.tv_user_mobile.text.toString())

        // A random suffix makes this run's nickname different from any earlier value on the
        // server.
        val nick = "邻居" + Random.nextInt(1000, 9999)
        edit.edit_user_name.setText(nick)
        edit.line_user_sex.performClick()
        // Position 1 of the sex popup is saved as "女", as the server check below confirms.
        chooseInPopup(1)
        edit.edit_user_job.setText("教师")
        edit.edit_user_like.setText("篮球 读书")
        edit.line_user_love.performClick()
        // Position 2 of this popup is saved as "2" and shown as "恋爱中" when the editor is opened
        // again.
        chooseInPopup(2)
        val request = pick(edit, R.id.btn_dialog_photo_select)
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        val photo = File(app.filesDir, "gallery.png")
        // Infix shl binds tighter than >, so the file must exceed 1 shl 20 = 1,048,576 bytes.
        assertTrue(png(photo).size > 1 shl 20)
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        save(edit)

        val user = Jobs.server.user(mobile)
        // Every edited field is checked on the server in one list, so a mismatch shows all five
        // values at once.
        assertEquals(listOf(nick, "女", "教师", "篮球 读书", "2"), listOf(user.nick, user.sex, user.jobs, user.interest, user.marital))
        val avatar = ImageIO.read(avatarOnServer(mobile).inputStream())   // the picker's copy, its sides halved
        assertEquals(listOf(700, 500), listOf(avatar.width, avatar.height))
        // After saving, the My tab refreshes on its own; its label is the prefix plus the new
        // nickname.
        Jobs.waitUntil { my.findViewById<TextView>(R.id.tv_my_username).text == "昵称：$nick" }
        assertEquals("账号：$mobile", my.findViewById<TextView>(R.id.tv_my_userphon).text.toString())

        // Opened again, it shows what the server kept; a camera picture (handed back in "data", as
        // Robolectric's FileProvider gives the camera no output Uri) becomes the avatar.
        val again = Robolectric.buildActivity(MyCompileActivity::class.java).setup().get()
        Jobs.waitUntil { again.edit_user_name.text.toString() == nick }
        assertEquals(listOf("女", "教师", "恋爱中"), listOf(again.tv_user_sex.text, again.edit_user_job.text.toString(), again.tv_user_love.text))
        val shot = pick(again, R.id.btn_dialog_photo_get)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        // OR-ing 0xff into the top byte makes the random colour fully opaque.
        val bitmap = Bitmap.createBitmap(48, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Random.nextInt() or (0xff shl 24)) }
        shadowOf(again).receiveResult(shot, Activity.RESULT_OK, Intent().putExtra("data", bitmap))
        save(again)
        val kept = ImageIO.read(avatarOnServer(mobile).inputStream())
        // The camera bitmap keeps its 48 x 40 size, unlike the gallery picture, whose 1400 x 1000
        // came back as 700 x 500.
        assertEquals(listOf(48, 40), listOf(kept.width, kept.height))
    }

    @Test
    fun aboutShowsVersionChecksUpgradeAndOpensCompanyPage() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The expected label is the app name, " v", and the versionName the package manager
        // reports.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals(app.getString(R.string.app_name) + " v" + version, about.tv_about_versions.text.toString())
        // Bugly's upgrade module initialises only in the process named like the package; Robolectric's
        // process (pid 0) has no name, so the check is a no-op here. It must not break the screen.
        about.line_update.performClick()
        // Runs whatever the upgrade check posted to the main thread, so a failure there would
        // surface inside this test.
        shadowOf(Looper.getMainLooper()).idle()

        about.tv_relation_our.performClick()
        // The company page is built from the intent the about screen queued for its link.
        val company = Robolectric.buildActivity(RelationOuerActivity::class.java, startedBy(about)).setup().get()
        company.tv_company_url.performClick()
        val web = startedBy(company)
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("http://" + company.tv_company_url.text, web.data.toString())
    }

    @Test
    fun myFavouritesTabsOpen() {
        val collect = Robolectric.buildActivity(MyCollectActivity::class.java).setup().get()
        val tabs = collect.findViewById<TabLayout>(R.id.tabLayout_my_collect)
        // Reads every tab's title in order, from index 0 up to tabCount.
        assertEquals(listOf("收藏的商品", "收藏的店铺"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        tabs.getTabAt(1)!!.select()
        // Selecting a tab changes the empty-state text to match that tab, and selecting the first
        // tab changes it back.
        assertEquals("暂无收藏店铺", collect.tv_my_collect.text.toString())
        tabs.getTabAt(0)!!.select()
        assertEquals("暂无收藏商品", collect.tv_my_collect.text.toString())
    }
}
