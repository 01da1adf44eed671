/*
 * Tests the householder's authorisation screens against the shared local server: the request list
 * and its tabs, approving and refusing requests, extending, deleting and adding people, and the
 * success card. Most tests first make a fresh certified householder with certifiedHouseholder.
 * They then sign other fresh mobiles in to send requests for that room, sign back in as the
 * householder, and work the screens. Results are checked both on screen and in the server's
 * records through recordsOf. Dates are set with pickYearsAhead and compared with yearsAhead, so
 * both rest on the same year offset from today.
 */
package com.dorvelio.xqwk

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.ImageView
import com.dorvelio.xqwk.constant.Constant
import com.dorvelio.xqwk.retrofit.RetrofitManager
import com.dorvelio.xqwk.ui.activity.Home_Activity
import com.dorvelio.xqwk.ui.activity.IdentificationRecordActivity
import com.dorvelio.xqwk.ui.activity.ImpowerActivity
import com.dorvelio.xqwk.ui.activity.ImpowerAddActivity
import com.dorvelio.xqwk.ui.activity.ImpowerIdentifiActivity
import com.dorvelio.xqwk.ui.activity.ImpowerSuccessActivity
import com.squareup.picasso.PicassoProvider
import kotlinx.android.synthetic.main.activity_identification_record.*
import kotlinx.android.synthetic.main.activity_impower.*
import kotlinx.android.synthetic.main.activity_impower_add.*
import kotlinx.android.synthetic.main.activity_impower_identifi.*
import kotlinx.android.synthetic.main.activity_impower_success.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Authorisations, as the certified householder of a 阳光花园 room of each test's own (wheel
 * positions building, unit, floor, room; see register).
 */
@RunWith(RobolectricTestRunner::class)
class ImpowerJobsTest {

    /**
     * Builds a fresh list screen each time. Its rows come from a server answer, so callers wait
     * before reading them.
     */
    private fun list(): ImpowerActivity = Robolectric.buildActivity(ImpowerActivity::class.java).setup().get()

    /**
     * Rows are found by their text rather than their position, because the list's order is
     * whatever the server sends. The wait makes sure the row has arrived before the search, so
     * first() does not throw on a list that is still loading.
     */
    private fun row(list: ImpowerActivity, text: String): View {
        Jobs.waitUntil { listText(list.rcy_impower_identifi).contains(text) }
        return rows(list.rcy_impower_identifi).first { texts(it).contains(text) }
    }

    /** On the add screen: type row [typeRow] (0 租客, 1 家人), name, phone, end date; submit. */
    private fun add(add: ImpowerAddActivity, typeRow: Int, name: String, phone: String) {
        // The room label is filled from a server answer, so the form is only used once it has
        // arrived.
        Jobs.waitUntil { add.tv_impower_add_room.text.isNotEmpty() }
        add.line_impower_select_type.performClick()
        tapPopup(typeRow)
        add.edit_impower_add_name.setText(name)
        add.edit_impower_add_phone.setText(phone)
        add.line_imprower_add_choose_time.performClick()
        // Only the year wheel is turned, so the end date is today one year on. It then equals
        // yearsAhead(1), which addTenantOpensSuccessCard checks in the card and the record.
        pickYearsAhead(1)
        add.btn_impower_add_put.performClick()
        // peek leaves the started screen in the queue, so a caller such as
        // addTenantOpensSuccessCard can still read it afterwards.
        Jobs.waitUntil { shadowOf(add).peekNextStartedActivity() != null }
    }

    /**
     * After the submit, drain drops the started success card, so the next() calls that follow only
     * see screens started later.
     */
    private fun addDirectly(typeRow: Int, name: String, phone: String) {
        add(Robolectric.buildActivity(ImpowerAddActivity::class.java).setup().get(), typeRow, name, phone)
        drain()
    }

    @Test
    fun listShowsRequestsByTabWithEmptyView() {
        // Each test uses its own wheel positions. The server is shared by the whole JVM, so
        // different rooms keep one test's householder and requests out of the other tests.
        val room = intArrayOf(1, 0, 0, 1)
        val owner = certifiedHouseholder(room)
        val empty = list()
        Jobs.waitUntil { listText(empty.rcy_impower_identifi).contains("暂无授权信息") }
        val tenant = Jobs.newMobile()
        signIn(tenant)
        // The owner name and phone are the ones certifiedHouseholder registered the householder
        // with.
        register(2, "租客$tenant", "阳光", room, owner = "户主$owner", ownerPhone = owner)

        signIn(owner)
        val list = list()
        // The first tab stays empty: the only request is a tenant's, and it appears under tab 1.
        Jobs.waitUntil { listText(list.rcy_impower_identifi).contains("暂无授权信息") }
        list.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        assertTrue(texts(row(list, "租客$tenant")).contains(tenant))
    }

    @Test
    fun approveAndRejectPendingRequests() {
        val room = intArrayOf(0, 1, 0, 0)
        val owner = certifiedHouseholder(room)
        // Two family requests for the same room: one is approved and the other refused.
        val (yes, no) = Jobs.newMobile() to Jobs.newMobile()
        for (m in listOf(yes, no)) {
            signIn(m)
            register(1, "家人$m", "阳光", room, owner = "户主$owner", ownerPhone = owner)
        }
        signIn(owner)
        val list = list()
        row(list, "家人$yes").findViewById<View>(R.id.btn_impower_identifi).performClick()
        val pass: ImpowerIdentifiActivity = next(list)
        assertEquals("家人", pass.tv_impower_identifi_type.text.toString())
        pass.btn_impower_identifi_pass.performClick()
        // Passing without an end date only shows this prompt. The screen stays open until a date
        // is chosen.
        assertTrue(shows(pass, "通过前请选择有效期"))
        pass.line_imprower_choose_time.performClick()
        pickYearsAhead(1)
        pass.btn_impower_identifi_pass.performClick()
        Jobs.waitUntil { pass.isFinishing }
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast())

        row(list, "家人$no").findViewById<View>(R.id.btn_impower_identifi).performClick()
        val reject: ImpowerIdentifiActivity = next(list)
        reject.btn_impower_identifi_nopass.performClick()
        Jobs.waitUntil { reject.isFinishing }

        // Each requester signs in and sees the outcome in their own records. The permission
        // endpoint then gives status 1 for the approved one and 0 for the refused one.
        for ((m, shown, status) in listOf(Triple(yes, "认证通过", 1), Triple(no, "认证不通过", 0))) {
            signIn(m)
            val records = Robolectric.buildActivity(IdentificationRecordActivity::class.java).setup().get()
            Jobs.waitUntil { listText(records.rcy_identific_record_result).contains(shown) }
            val userid = Jobs.server.user(m).id.toString()
            // Calls the app's own Retrofit service directly; blockingFirst waits for its answer.
            assertEquals(status, RetrofitManager.service.getUserPermission(userid).blockingFirst().initinfo.inhabitant.status)
        }
        assertEquals(yearsAhead(1), recordsOf(yes).single().endtime)
    }

    @Test
    fun extendCertifiedPersonWithLaterDate() {
        certifiedHouseholder(intArrayOf(0, 1, 0, 1))
        val friend = Jobs.newMobile()
        addDirectly(1, "家人$friend", friend)
        val list = list()
        // The person was added with an end date one year on, so choosing that same year again is
        // refused with the later-date message.
        row(list, "家人$friend").findViewById<View>(R.id.btn_impower_message_delay).performClick()
        pickYearsAhead(1)
        assertTrue(shows(list, "请选择对应日期以后的日期"))
        row(list, "家人$friend").findViewById<View>(R.id.btn_impower_message_delay).performClick()
        pickYearsAhead(2)
        // Waits for both the dialog and the reloaded row, because the row shows the new end date
        // only after the list reloads.
        Jobs.waitUntil { shows(list, "延期成功") && texts(row(list, "家人$friend")).contains("有效期至：" + yearsAhead(2)) }
        assertEquals(yearsAhead(2), recordsOf(friend).single().endtime)
    }

    @Test
    fun deleteCertifiedPersonAfterConfirm() {
        certifiedHouseholder(intArrayOf(0, 1, 1, 0))
        val friend = Jobs.newMobile()
        addDirectly(0, "租客$friend", friend)
        val list = list()
        list.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // Tenants are listed under tab 1. Deleting asks for confirmation in a dialog before
        // anything is sent.
        row(list, "租客$friend").findViewById<View>(R.id.line_impower_message_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        Jobs.waitUntil { shows(list, "删除成功") && !listText(list.rcy_impower_identifi).contains("租客$friend") }
        assertTrue(recordsOf(friend).isEmpty())
    }

    @Test
    fun addTenantOpensSuccessCard() {
        certifiedHouseholder(intArrayOf(1, 0, 1, 0))
        val list = list()
        Jobs.waitUntil { listText(list.rcy_impower_identifi).contains("暂无授权信息") }
        list.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        list.btn_add_power.performClick()
        val add: ImpowerAddActivity = next(list)
        assertEquals("租客", add.tv_impwower_add_type.text.toString())
        // Submitting the empty form only shows the fill-in prompt and starts no screen.
        add.btn_impower_add_put.performClick()
        assertTrue(shows(add, "请将信息补充完整"))

        val friend = Jobs.newMobile()
        add(add, 0, "租客$friend", friend)
        val card = shadowOf(add).nextStartedActivity
        assertEquals(ImpowerSuccessActivity::class.java.name, card.component!!.className)
        // The card receives the details through these extras: the name, the mobile, the end date
        // and the type label.
        assertEquals(listOf("租客$friend", friend, yearsAhead(1), "租客"), listOf("name", "mobile", "endtime", "type").map { card.getStringExtra(it) })
        val rec = recordsOf(friend).single()
        // Someone the householder adds is stored with status 1 straight away. Self-registered
        // requests start at status 2, pending. Type row 0 is stored as type 2.
        assertEquals(listOf("2", "1", yearsAhead(1)), listOf(rec.type, rec.status, rec.endtime))
    }

    @Test
    fun addWithoutARoomShowsTheServersRefusal() {
        signIn(Jobs.newMobile())
        // This fresh user owns no certified room, so the add screen has no room, and the server
        // refuses the submit.
        val add = Robolectric.buildActivity(ImpowerAddActivity::class.java).setup().get()
        add.edit_impower_add_name.setText("家人")
        add.edit_impower_add_phone.setText(Jobs.newMobile())
        add.line_imprower_add_choose_time.performClick()
        pickYearsAhead(1)
        add.btn_impower_add_put.performClick()
        // shows() idles the looper only once, so it is repeated here until the server's refusal
        // arrives.
        Jobs.waitUntil { shows(add, "请选择房屋") }
    }

    @Test
    fun successCardLoadsInviteImageAndShares() {
        certifiedHouseholder(intArrayOf(0, 0, 1, 1))
        val app = RuntimeEnvironment.getApplication()
        // The app's preferences are named by the package name plus Constant.SHARED_NAME.
        val prefs = app.getSharedPreferences(app.packageName + Constant.SHARED_NAME, Context.MODE_PRIVATE)
        // A device creates the manifest's providers at start; Robolectric's runner does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Robolectric.buildActivity(Home_Activity::class.java).setup()
        // Building the home screen makes the app fetch values it keeps in these preferences. The
        // card is opened only once apkUrl has been stored.
        Jobs.waitUntil { prefs.getString("apkUrl", "") != "" }

        // These are the same extra keys the add screen sends, as checked in
        // addTenantOpensSuccessCard.
        val extras = Intent().putExtra("name", "租客").putExtra("mobile", "13912345678").putExtra("endtime", yearsAhead(1))
                .putExtra("type", "租客").putExtra("room", "阳光花园 1栋1单元202")
        val card = Robolectric.buildActivity(ImpowerSuccessActivity::class.java, extras).setup().get()
        // Picasso's dispatcher batches its answers on the device clock, which Robolectric moves only when told.
        Jobs.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            card.findViewById<ImageView>(R.id.img_impower_success).drawable.javaClass.simpleName == "PicassoDrawable" }

        // No WeChat app: the served SDK sends nothing; the QQ stand-in answers cancelled. The app shows nothing for either.
        val toasts = ShadowToast.shownToastCount()
        card.img_share_weixin.performClick()
        // The storage permissions are granted only after the WeChat tap, so the QQ share can go
        // ahead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        card.img_share_qq.performClick()
        Jobs.waitUntil { true }
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertFalse(card.isFinishing)
    }
}
