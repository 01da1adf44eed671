/*
 * Drives the visitor pass, pass history and release permit screens under Robolectric, and checks
 * both what the server stored and what the screens show. Each test starts from Jobs.resident for a
 * room, and the value it returns is compared with the userId of stored passes and permits. Results
 * that arrive later are awaited with Jobs.waitUntil, and the main looper is idled after clicks. QR
 * images on screen are decoded back to text and looked up on the server, so each check proves that
 * the shown code names the issued pass or permit. Visible outcomes are read from toasts and from
 * dialog fragments found by their tag.
 */
package com.dorvelio.xqwk

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorvelio.xqwk.ui.activity.PermitRelaseActivity
import com.dorvelio.xqwk.ui.activity.PermitRelasesSuccessActivity
import com.dorvelio.xqwk.ui.activity.VisitonPassMessageActivity
import com.dorvelio.xqwk.ui.activity.VisitorPassActivity
import com.dorvelio.xqwk.ui.dialog.DialogVisitorPassSuccess
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.android.synthetic.main.activity_permit_relase.*
import kotlinx.android.synthetic.main.activity_permit_relases_success.*
import kotlinx.android.synthetic.main.activity_visiton_pass_message.*
import kotlinx.android.synthetic.main.activity_visitor_pass.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * NATIVE graphics mode gives bitmaps real pixels, which decode needs in order to read a QR code.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisitorJobsTest {

    private val server get() = Jobs.server

    private fun http(method: String, path: String) = Jobs.http(method, path)

    /**
     * Every resident gets the same name; only the room uuid varies, and the tests later compare
     * that uuid with the stored room.
     */
    private fun resident(uuid: String) = Jobs.resident(uuid, "钱七")

    /**
     * Granting storage up front means pass creation and sharing never stop for a permission
     * prompt. The first test skips this so that it can answer the prompt itself.
     */
    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Copies the shown bitmap's ARGB pixels into ZXing's QR reader through a hybrid binarizer. A
     * drawable that is not a BitmapDrawable fails the cast, and an image with no readable code
     * makes decode throw.
     */
    private fun decode(view: ImageView): String {
        val b: Bitmap = (view.drawable as BitmapDrawable).bitmap
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    /**
     * Message dialogs are looked up by a fragment tag equal to the message text itself, so a
     * dialog is found by what it says.
     */
    private fun shown(a: Activity, msg: String) = a.fragmentManager.findFragmentByTag(msg) != null

    /** The pass screen with my rooms loaded and the plate's province filled in. */
    private fun passScreen(): VisitorPassActivity {
        val a = Robolectric.buildActivity(VisitorPassActivity::class.java).setup().get()
        // The room text and the province prefix of the plate field both fill in after setup, so
        // typing before this wait could be overwritten.
        Jobs.waitUntil { a.tv_visitor_room_message.text.isNotEmpty() && plate(a).text.isNotEmpty() }
        return a
    }

    /**
     * The plate input keeps its EditText as child 0; the province prefix shows there and the full
     * plate is typed there.
     */
    private fun plate(a: VisitorPassActivity) = a.input_view_visitor_pass.getChildAt(0) as EditText

    private fun fill(a: VisitorPassActivity, guest: String, number: String, plate: String?) {
        a.edit_visitor_user_name.setText(guest)
        a.edit_visitor_user_number.setText(number)
        // A null plate leaves the field as it is, so the province prefix stays.
        plate?.let { plate(a).setText(it) }
    }

    private fun passDialog(a: Activity): DialogVisitorPassSuccess {
        // The success dialog appears only after the pass has been created, so the wait is on its
        // fragment tag.
        Jobs.waitUntil { a.fragmentManager.findFragmentByTag("dialogvisitor") != null }
        return a.fragmentManager.findFragmentByTag("dialogvisitor") as DialogVisitorPassSuccess
    }

    /**
     * The random four-digit suffix makes the asserted name the one this run entered.
     */
    private fun guest() = "访客" + (1000..9999).random()

    @Test
    fun passIsCreatedAndItsDialogQrDecodesToTheIssuedPass() {
        val me = resident("1-1-12-201")
        val a = passScreen()
        val guest = guest()
        val plate = "粤B" + (10000..99999).random()
        fill(a, guest, "3", plate)
        // Selects the three-day validity that is checked against pass.end at the end of the test.
        a.btn_visit_long3.performClick()
        a.btn_add_visitor_pass.performClick()
        // Android asks for storage before the dialog; the user allows it.
        Jobs.waitUntil { shadowOf(a).lastRequestedPermission != null }
        // The permission request is answered with the same request code and permission list the
        // activity asked for.
        val ask = shadowOf(a).lastRequestedPermission
        shadowOf(a.application).grantPermissions(*ask.requestedPermissions)
        // A zero-filled IntArray reports each permission as PackageManager.PERMISSION_GRANTED,
        // whose value is 0.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size))
        val card = passDialog(a).dialog
        assertEquals(guest, card.findViewById<TextView>(R.id.tv_visitor_name).text.toString())
        assertEquals("车牌号码：$plate", card.findViewById<TextView>(R.id.tv_visitor_car).text.toString())
        // The QR on the dialog decodes to the pass id, and the pass stored under that id supplies
        // the fields checked below.
        val pass = server.pass(decode(card.findViewById(R.id.img_visitor_xzing)))
        assertEquals(me, pass.userId)
        assertEquals("1-1-12-201", pass.room.uuid)
        assertEquals(guest, pass.guestName)
        assertEquals(3, pass.guestNumber)
        assertEquals(plate, pass.carno)
        assertEquals("来访有效密码：" + pass.passwd, card.findViewById<TextView>(R.id.tv_visitor_passwork).text.toString())
        // Allows two minutes either way between the end time the screen sent and the one computed
        // here a moment later.
        assertTrue(Duration.between(LocalDateTime.now().plusDays(3), pass.end).abs() < Duration.ofMinutes(2))
    }

    @Test
    fun passIsSharedFromItsDialogToWeChatAndQq() {
        resident("1-1-12-202")
        grantStorage()
        val a = passScreen()
        fill(a, guest(), "1", null)
        a.btn_add_visitor_pass.performClick()
        val card = passDialog(a).dialog
        // No WeChat here: the served SDK sends nothing and nothing is started.
        card.findViewById<View>(R.id.img_visitor_share_weixin).performClick()
        idle()
        assertNull(shadowOf(a).nextStartedActivity)
        // The QQ stand-in answers cancelled; the dialog says so.
        card.findViewById<View>(R.id.img_visitor_share_qq).performClick()
        idle()
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast())
        // A card that cannot be captured is reported, not a crash.
        card.findViewById<View>(R.id.line_visiter_card).layout(0, 0, 0, 0)
        card.findViewById<View>(R.id.img_visitor_share_weixin).performClick()
        idle()
        assertEquals("分享失败，请重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun historyPagesMyPassesWithTheirStateAndSharesOne() {
        val me = resident("1-2-21-101")
        grantStorage()
        val day = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        // Five passes for guests g1 to g5 are posted straight over HTTP. g1 ends in one day and
        // the rest in three. Each response's passportid is pulled out with a regex, so ids[i]
        // belongs to guest g(i+1).
        val ids = (1..5).map { i ->
            Regex("\"passportid\":\"(\\w+)\"").find(http("POST", "v1/passport?userid=$me&roomUuid=1-2-21-101&guestName=g$i&guestNumber=1&endTime="
                    + URLEncoder.encode(LocalDateTime.now().plusDays(if (i == 1) 1 else 3).format(day), "UTF-8")))!!.groupValues[1]
        }
        // ids[1] is g2's pass.
        server.markPassUsed(ids[1])
        // Two days ahead, g1's one-day end has passed while the three-day ends have not.
        server.shiftClock(Duration.ofDays(2)) // g1 has run out
        // The shifted clock only needs to hold while the list loads. finally moves it back even
        // when a wait fails, so later requests see the normal time.
        val list = try {
            Robolectric.buildActivity(VisitonPassMessageActivity::class.java).setup().get().also { l ->
                Jobs.waitUntil { l.rcy_visitor_pass_message.adapter!!.itemCount >= 4 }
                l.rcy_visitor_pass_message.scrollToPosition(4) // the footer asks for page 2
                // Five passes plus the footer make six items once page 2 has arrived.
                Jobs.waitUntil { l.rcy_visitor_pass_message.adapter!!.itemCount >= 6 }
            }
        } finally {
            server.shiftClock(Duration.ofDays(-2))
        }
        val rcy = list.rcy_visitor_pass_message
        // Scrolling and idling bind the row before it is read, because
        // findViewHolderForAdapterPosition gives null for rows that are not laid out.
        fun row(i: Int): View { rcy.scrollToPosition(i); idle(); return rcy.findViewHolderForAdapterPosition(i)!!.itemView }
        fun text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()
        // Rows run newest first: g5 was created last and heads the list, and g1 ends it.
        assertEquals(listOf("g5", "g4", "g3", "g2", "g1"), (0..4).map { text(it, R.id.tv_visitor_name) })
        assertEquals("通行证状态：待使用", text(0, R.id.tv_visitor_staue))
        // Row 3 is g2, the pass marked used.
        assertEquals("通行证状态：已使用", text(3, R.id.tv_visitor_staue))
        // Row 4 is g1, which ran out under the shifted clock even though it was never used.
        assertEquals("通行证状态：已过期", text(4, R.id.tv_visitor_staue))
        // The used pass still carries a QR code, and that code decodes to its own id.
        assertEquals(ids[1], decode(row(3).findViewById(R.id.img_visitor_xzing)))

        row(0).findViewById<View>(R.id.img_visitor_share_weixin).performClick()
        idle()
        // A QR share from a history row gives the same cancel toast as a share from the dialog.
        row(0).findViewById<View>(R.id.img_visitor_share_qq).performClick()
        idle()
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast())
        val second = row(1)
        // A zero-size card on another row makes the WeChat capture fail, just as on the dialog.
        second.findViewById<View>(R.id.line_visiter_card).layout(0, 0, 0, 0)
        second.findViewById<View>(R.id.img_visitor_share_weixin).performClick()
        idle()
        assertEquals("分享失败，请重试", ShadowToast.getTextOfLatestToast())
    }

    /** Pass history holding one pass of mine (a resident of [uuid]); its row, laid out. */
    private fun onePassRow(uuid: String): View {
        val me = resident(uuid)
        grantStorage()
        // The pass is posted over HTTP with an end one day ahead, which makes it the newest pass
        // and puts it at row 0 of the history.
        http("POST", "v1/passport?userid=$me&roomUuid=$uuid&guestName=g&guestNumber=1&endTime="
                + URLEncoder.encode(LocalDateTime.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "UTF-8"))
        val rcy = Robolectric.buildActivity(VisitonPassMessageActivity::class.java).setup().get().rcy_visitor_pass_message
        // The list fills in after setup, so the wait is for row 0 to be bound with its card view.
        Jobs.waitUntil { rcy.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.line_visiter_card) != null }
        return rcy.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun weChatShareOfACardThatCannotBeCapturedIsReported() {
        val row = onePassRow("1-1-11-102")
        // Laying the card out at zero size leaves nothing to capture.
        row.findViewById<View>(R.id.line_visiter_card).layout(0, 0, 0, 0)
        row.findViewById<View>(R.id.img_visitor_share_weixin).performClick()
        idle()
        assertEquals("分享失败，请重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun qqShareOfACardThatCannotBeCapturedSharesNoEarlierCard() {
        val row = onePassRow("1-1-11-102")
        // A first QQ share, made while the card still has its size, ends with the cancel toast.
        row.findViewById<View>(R.id.img_visitor_share_qq).performClick()
        idle()
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast())
        row.findViewById<View>(R.id.line_visiter_card).layout(0, 0, 0, 0)
        row.findViewById<View>(R.id.img_visitor_share_qq).performClick()
        idle()
        // The failure toast replaces the earlier cancel toast, which shows the second share
        // captured nothing and did not reuse the first share's card.
        assertEquals("分享失败，请重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun releasePermitIsSubmittedAndItsQrDecodesToTheIssuedPermit() {
        val me = resident("1-1-11-201")
        val a = Robolectric.buildActivity(PermitRelaseActivity::class.java).setup().get()
        // The room text fills in later, and the permit cannot be submitted for a room before it
        // does.
        Jobs.waitUntil { a.tv_permit_relase_room_message.text.isNotEmpty() }
        val goods = "冰箱" + (1..99).random() + "台"
        a.edit_permit_relase_message.setText(goods)
        // Selects the validity whose end date is checked below as tomorrow.
        a.btn_permit_relase_long2.performClick()
        a.btn_add_permit_relase.performClick()
        // peek leaves the intent in place; nextStartedActivity then takes it, and the success
        // screen is built from that intent so its extras are the real ones.
        Jobs.waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val ok = Robolectric.buildActivity(PermitRelasesSuccessActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val permit = server.permit(decode(ok.img_permit_relase_success))
        // The permitid extra, the QR text and the stored permit must all name the same permit.
        assertEquals(ok.intent.getStringExtra("permitid"), permit.id)
        assertEquals(me, permit.userId)
        assertEquals(goods, permit.content)
        assertEquals("1-1-11-201", permit.room.uuid)
        // Only the first ten characters, the yyyy-MM-dd date, are compared, because the time of
        // day is left to the screen.
        assertEquals(LocalDateTime.now().plusDays(1).toLocalDate().toString(), permit.endTime.substring(0, 10))
    }

    @Test
    fun incompleteInputAndServerRefusalShowTheirMessages() {
        val me = resident("1-1-11-202")
        grantStorage()
        val pass = passScreen()
        // Both screens stay open together so that one run checks the same two messages on each.
        val permit = Robolectric.buildActivity(PermitRelaseActivity::class.java).setup().get()
        Jobs.waitUntil { permit.tv_permit_relase_room_message.text.isNotEmpty() }
        // An empty guest name leaves the pass incomplete, and the permit gets no goods text at
        // all.
        fill(pass, "", "2", null)
        pass.btn_add_visitor_pass.performClick()
        permit.btn_add_permit_relase.performClick()
        idle()
        assertTrue(shown(pass, "请将信息填写完整") && shown(permit, "请将信息填写完整"))

        // My identification is deleted meanwhile: the server refuses and its msg shows.
        http("DELETE", "v1/identification/${server.records().last { it.userId == me }.id}?userid=$me")
        fill(pass, guest(), "2", null)
        pass.btn_add_visitor_pass.performClick()
        permit.edit_permit_relase_message.setText("桌子")
        permit.btn_add_permit_relase.performClick()
        Jobs.waitUntil { shown(pass, "您未认证该房屋") && shown(permit, "您未认证该房屋") }
    }

    @Test
    fun aSecondPassWithoutPlateSendsNoPlateAndEachPassShowsOneDialog() {
        val me = resident("1-1-12-102")
        grantStorage()
        val a = passScreen()
        // The first pass carries a full plate.
        fill(a, guest(), "2", "粤C" + (10000..99999).random())
        a.btn_add_visitor_pass.performClick()
        passDialog(a).dismiss()
        // Idling finishes the dismissal before the second pass starts.
        idle()
        // Leaving only the province in the plate field must count as no plate, so the stored carno
        // is checked to be empty.
        plate(a).setText("粤")
        val second = guest()
        fill(a, second, "1", null)
        a.btn_add_visitor_pass.performClick()
        val id = decode(passDialog(a).dialog.findViewById(R.id.img_visitor_xzing))
        // Exactly one success dialog remains, which means the dismissed one did not come back and
        // the new one is not shown twice.
        assertEquals(1, a.fragmentManager.fragments.count { it is DialogVisitorPassSuccess })
        assertEquals(second, server.pass(id).guestName)
        assertEquals("", server.pass(id).carno)
    }
}
