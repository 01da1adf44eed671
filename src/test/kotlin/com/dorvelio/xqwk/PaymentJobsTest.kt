/*
 * Exercises property-fee payment, bill history, the wallet and the WeChat and Alipay result pages
 * under Robolectric against the shared in-process server. Each test makes a resident approved for
 * one seed room through the same Retrofit call the app uses. It then drives the screens and checks
 * the orders and bills the server keeps. Private server state is reached by reflection, and bills
 * are edited in place to set up partial payments or amounts with cents. Pay answers come from
 * outside the app: either as an intent shaped like the WeChat SDK's reply, or through PayTask's
 * test result, which is reset after each test.
 */
package com.dorvelio.xqwk

import android.app.Activity
import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.dorvelio.xqwk.backend.CommunityServer
import com.dorvelio.xqwk.retrofit.RetrofitManager
import com.dorvelio.xqwk.ui.activity.LivingPayActivity
import com.dorvelio.xqwk.ui.activity.LivingPayMessageActivity
import com.dorvelio.xqwk.ui.activity.LivingPayMessageShowActivity
import com.dorvelio.xqwk.ui.activity.MyWalletActivity
import com.dorvelio.xqwk.ui.activity.ParkingPaymentPayActivity
import com.dorvelio.xqwk.ui.activity.PaySuccessActivity
import com.dorvelio.xqwk.ui.activity.TradingRecordDetailActivity
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.a.a as WxChecksum
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.android.synthetic.main.activity_living_pay.*
import kotlinx.android.synthetic.main.activity_living_pay_message.*
import kotlinx.android.synthetic.main.activity_living_pay_message_show.*
import kotlinx.android.synthetic.main.activity_my_wallet.*
import kotlinx.android.synthetic.main.activity_trading_record_detail.*
import okhttp3.MultipartBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class PaymentJobsTest {
    private val server get() = Jobs.server
    /**
     * Reads the "orderid" preference, where the pay screens store the order handed to WeChat. It
     * defaults to an empty string.
     */
    private val storedOrderId by Preference("orderid", "")

    /**
     * Clears any Alipay answer a test set, so that it does not carry over into later tests.
     */
    @After
    fun answerUnpaidAgain() = PayTask.setResultForTests(null)

    /** A fresh resident whose identification of seed room [uuid] the property approved; its user id. */
    private fun resident(uuid: String): Int {
        val mobile = Jobs.newMobile()
        Jobs.signIn(mobile)
        val id = server.user(mobile).id
        fun part(k: String, v: String) = MultipartBody.Part.createFormData(k, v)
        // Submits an identification of type "0" for the room, with a name derived from the id.
        // blockingFirst waits for the server's reply before the user's latest record is approved.
        RetrofitManager.service.submitIdentification(listOf(part("userid", "$id"), part("type", "0"),
                part("roomuuid", uuid), part("username", "住户$id"))).blockingFirst()
        server.approveIdentification(server.records().last { it.userId == id }.id, null)
        drain() // what sign-in opened
        return id
    }

    /** Every row of the list, laid out on a tall screen. */
    private fun rows(list: RecyclerView): List<View> {
        // Idles the main looper first so that pending adapter updates reach the list before it is
        // measured. It then lays the list out 40000 pixels tall so every row is bound, and returns
        // all rows whatever they hold.
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 40000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Keeps only rows holding the id. row below throws NoSuchElementException when no row shows
     * that text.
     */
    private fun texts(list: RecyclerView, id: Int) = rows(list).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    private fun row(list: RecyclerView, id: Int, text: String) = rows(list).first { it.findViewById<TextView>(id)?.text?.toString() == text }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Chooses WeChat (or Alipay) in the pay dialog and pays. */
    private fun payIn(screen: Activity, weChat: Boolean = true): TextView {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (screen.fragmentManager.findFragmentByTag("pay") as DialogFragment).dialog
        // Only the Alipay row is ever clicked, so a WeChat payment uses the dialog's own
        // selection. The amount view is kept and returned after the pay click, so callers can read
        // the amount the dialog showed.
        if (!weChat) dialog.findViewById<View>(R.id.line_pay_zifu_select).performClick()
        val amount = dialog.findViewById<TextView>(R.id.tv_pay_money)
        dialog.findViewById<View>(R.id.btn_pay).performClick()
        return amount
    }

    /** The order the server created for the user's payment. */
    private fun newOrder(user: Int) = Jobs.waitUntil { server.orders().any { it.userId == user } }
            .let { server.orders().single { it.userId == user } }

    /** The server's bill of seed room [uuid] for [monthly], as the property enters it. */
    private fun bill(uuid: String, monthly: String): CommunityServer.Bill {
        @Suppress("UNCHECKED_CAST")
        val bills = CommunityServer::class.java.getDeclaredField("bills").apply { isAccessible = true }.get(server) as Map<Int, CommunityServer.Bill>
        return bills.values.single { it.room.uuid == uuid && it.monthly == monthly }
    }

    private fun feeScreen(): LivingPayActivity {
        val pay = Robolectric.buildActivity(LivingPayActivity::class.java).setup().get()
        // More than one item means the header and at least one month have loaded.
        Jobs.waitUntil { pay.rcy_living.adapter!!.itemCount > 1 }
        return pay
    }

    /** The result page WeChat opens with its pay answer, built as the WeChat SDK delivers it. */
    private fun weChatAnswers(errCode: Int): Activity {
        // toBundle writes the answer's error code into the extras. The checksum is computed from
        // the same content, SDK version and package that are put into the intent, so those values
        // must change together.
        val extras = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        val content = "weixin://sendresp"
        val intent = Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity::class.java).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", WxChecksum.a(content, 0x28000000, "com.tencent.mm"))
        return Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun unpaidFeesChosenMonthsPaidByWeChatAndItsResultPage() {
        val user = resident("1-1-11-201")
        val pay = feeScreen()
        val list = pay.rcy_living
        assertEquals(listOf("阳光花园 1栋1单元201"), texts(list, R.id.item_Living_roomName))
        assertEquals(listOf("2026-08", "2026-09", "2026-10", "2026-11"), texts(list, R.id.tv_living_item_month))
        assertEquals(listOf("物业管理费", "公共能耗费", "车位管理费", "滞纳金"), texts(list, R.id.tv_item_living_itemName).take(4))
        // The four months total 1368. Unticking one month drops the total to 1026, so that month
        // is 342.
        assertEquals("总计（元）：1368.0元", pay.tv_allMoney.text.toString())

        row(list, R.id.tv_living_item_month, "2026-09").findViewById<View>(R.id.img_item_living_chonse).performClick()
        assertEquals("总计（元）：1026.0元", pay.tv_allMoney.text.toString())
        pay.btn_living_pay.performClick()
        assertEquals("需缴金额：1026.0元", payIn(pay).text.toString())
        val order = newOrder(user)
        assertEquals(1026.0, order.amount, 0.001)
        // Months are stored as yyyyMM codes joined with commas. Sorting makes the check
        // independent of their order.
        assertEquals(listOf("202608", "202610", "202611"), order.months.split(",").sorted())
        // The order id is stored before WeChat would be opened. With no WeChat app present,
        // nothing is started.
        Jobs.waitUntil { storedOrderId == order.id }
        assertNull("no WeChat app: nothing is opened", shadowOf(pay).nextStartedActivity)

        // Answer -2 shows the unpaid page with the full amount owed and 0 paid. Answer 0 shows
        // success with the stored order id, and the amount as paid.
        val unpaid = weChatAnswers(-2)
        assertEquals("1026.0元", unpaid.text(R.id.tv_order_should_pay_cost))
        assertEquals("0元", unpaid.text(R.id.tv_order_cost))
        assertEquals("物业缴费", unpaid.text(R.id.tv_order_pay_type))
        assertEquals(View.GONE, unpaid.findViewById<View>(R.id.line_car_pay).visibility)
        val paid = weChatAnswers(0)
        assertEquals("支付成功", paid.text(R.id.tv_order_state))
        assertEquals(order.id, paid.text(R.id.tv_order_orderid))
        assertEquals("1026.0元", paid.text(R.id.tv_order_cost))
    }

    @Test
    fun selectAllNothingToPayAndAPaidBillRefused() {
        val user = resident("1-1-12-102")
        val pay = feeScreen()
        val list = pay.rcy_living
        row(list, R.id.tv_living_item_month, "2026-11").findViewById<View>(R.id.img_item_living_chonse).performClick()
        // Unticking one month takes the total from 822.0 to 616.5, so that month is 205.5.
        assertEquals("总计（元）：616.5元", pay.tv_allMoney.text.toString())
        // After one month is unticked, select-all selects every month again; tapped again, it clears.
        pay.img_all_chonse.performClick()
        Jobs.waitUntil { pay.tv_allMoney.text.toString() == "总计（元）：822.0元" }
        pay.img_all_chonse.performClick()
        Jobs.waitUntil { pay.tv_allMoney.text.toString() == "总计（元）：" }
        // With nothing selected the total label carries no amount at all, and paying shows the
        // no-fee message.
        pay.btn_living_pay.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(pay.fragmentManager.findFragmentByTag("您无费用可缴"))

        pay.img_all_chonse.performClick()
        Jobs.waitUntil { pay.tv_allMoney.text.toString() == "总计（元）：822.0元" }
        pay.btn_living_pay.performClick()
        payIn(pay)
        // confirmPayment marks the order paid on the server, while the screen keeps its old list.
        server.confirmPayment(newOrder(user).id)
        // The screen still lists the months just paid: paying them again is refused with the server's message.
        pay.btn_living_pay.performClick()
        payIn(pay)
        Jobs.waitUntil { pay.fragmentManager.findFragmentByTag("账单不存在或已缴清") != null }
    }

    @Test
    fun billHistoryExpandsOpensAMonthAndPaysIt() {
        val user = resident("1-2-21-101")
        val history = Robolectric.buildActivity(LivingPayMessageActivity::class.java).setup().get()
        val list = history.rcy_living_messsage
        Jobs.waitUntil { list.adapter!!.itemCount > 1 }
        assertEquals(listOf("阳光花园 2栋1单元101"), texts(list, R.id.item_Living_message_roomName))
        assertEquals(listOf("2026-08", "2026-09", "2026-10"), texts(list, R.id.tv_item_living_message_itemName))
        // Tapping "more" on the last month shown reveals one more month. Tapping it on that month
        // collapses the list back to three.
        row(list, R.id.tv_item_living_message_itemName, "2026-10").findViewById<View>(R.id.line_pay_message_more).performClick()
        assertEquals(listOf("2026-08", "2026-09", "2026-10", "2026-11"), texts(list, R.id.tv_item_living_message_itemName))
        row(list, R.id.tv_item_living_message_itemName, "2026-11").findViewById<View>(R.id.line_pay_message_more).performClick()
        assertEquals(3, texts(list, R.id.tv_item_living_message_itemName).size)

        row(list, R.id.tv_item_living_message_itemName, "2026-09").findViewById<View>(R.id.line_living_pay_message_more).performClick()
        val open = shadowOf(history).nextStartedActivity
        val month = Robolectric.buildActivity(LivingPayMessageShowActivity::class.java, open).setup().get()
        assertEquals(listOf("•物业管理费", "•公共能耗费"), texts(month.rcy_living_pay_show, R.id.item_living_name))
        assertEquals("￥205.5\n待缴金额", month.tv_living_show_payable.text.toString())
        assertEquals("￥205.5", month.tv_living_show_all_payable.text.toString())
        assertEquals("￥0.0", month.tv_living_show_alreadyPay.text.toString())
        month.btn_living_pay_message_show.performClick()
        assertEquals("需缴金额：205.5元", payIn(month).text.toString())
        // The order carries the single month's code and its 205.5.
        val order = newOrder(user)
        assertEquals("202609" to 205.5, order.months to order.amount)
        server.confirmPayment(order.id)

        val again = Robolectric.buildActivity(LivingPayMessageActivity::class.java).setup().get()
        Jobs.waitUntil { again.rcy_living_messsage.adapter!!.itemCount > 1 }
        // After the confirmation only the paid month reads as settled. Its detail page shows the
        // amount as already paid, with the pay button disabled.
        assertEquals(listOf("未缴清", "已缴清", "未缴清"), texts(again.rcy_living_messsage, R.id.tv_item_living_message_status))
        row(again.rcy_living_messsage, R.id.tv_item_living_message_itemName, "2026-09").findViewById<View>(R.id.line_living_pay_message_more).performClick()
        val paid = Robolectric.buildActivity(LivingPayMessageShowActivity::class.java, shadowOf(again).nextStartedActivity).setup().get()
        assertEquals("￥205.5", paid.tv_living_show_alreadyPay.text.toString())
        assertFalse(paid.btn_living_pay_message_show.isEnabled)
    }

    @Test
    fun monthPaidInPartShowsAndAsksTheRestInCents() {
        val user = resident("1-2-21-201")
        // Setting paid on the server's bill leaves a rest. The month page and the order both ask
        // for the bill's total less 128.2, asserted as 77.3 to the cent.
        bill("1-2-21-201", "202608").paid = 128.2   // paid in part at the property's desk
        val history = Robolectric.buildActivity(LivingPayMessageActivity::class.java).setup().get()
        Jobs.waitUntil { history.rcy_living_messsage.adapter!!.itemCount > 1 }
        row(history.rcy_living_messsage, R.id.tv_item_living_message_itemName, "2026-08").findViewById<View>(R.id.line_living_pay_message_more).performClick()
        val month = Robolectric.buildActivity(LivingPayMessageShowActivity::class.java, shadowOf(history).nextStartedActivity).setup().get()
        assertEquals("￥77.3\n待缴金额", month.tv_living_show_payable.text.toString())
        month.btn_living_pay_message_show.performClick()
        assertEquals("需缴金额：77.3元", payIn(month).text.toString())
        assertEquals(77.3, newOrder(user).amount, 0.001)
    }

    @Test
    fun feeTotalOfMonthsWithCentsIsInCents() {
        resident("1-1-12-202")
        // The property enters this month's management fee with cents.
        val fee = CommunityServer.Fee::class.java.getDeclaredConstructor(String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType)
                .apply { isAccessible = true }.newInstance("物业管理费", 180.07, 0.0)
        // Replaces the month's first item with a fee of 180.07 and keeps the other items, so the
        // total must show the two decimals exactly.
        bill("1-1-12-202", "202608").apply { items = listOf(fee) + items.drop(1) }
        assertEquals("总计（元）：822.07元", feeScreen().tv_allMoney.text.toString())
    }

    @Test
    @Config(qualifiers = "+fr")
    fun monthTickedOffOnAPhoneInFrenchUpdatesTheTotal() {
        resident("3-1-41-102")
        val pay = feeScreen()
        // French writes decimals with a comma, yet the total must still read 0.0 with a dot after
        // the month is unticked.
        row(pay.rcy_living, R.id.tv_living_item_month, "2026-11").findViewById<View>(R.id.img_item_living_chonse).performClick()
        assertEquals("总计（元）：0.0元", pay.tv_allMoney.text.toString())
    }

    @Test
    fun weChatResultPageWithoutAPayAnswerOpensAndCloses() {
        // Built with no intent extras at all, the page must still open, and its close button must
        // finish it.
        val page = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        page.findViewById<View>(R.id.tv_order_close).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun walletListsAConfirmedPaymentFiltersByTypeAndMonthAndOpensIt() {
        val user = resident("1-2-21-102")
        val pay = feeScreen()
        pay.btn_living_pay.performClick()
        payIn(pay)
        val order = newOrder(user)
        server.confirmPayment(order.id)

        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java).setup().get()
        val list = wallet.tcy_trading_record_my
        Jobs.waitUntil { list.adapter!!.itemCount == 1 && texts(list, R.id.tv_pay_type).isNotEmpty() }
        assertEquals(listOf("物业缴费"), texts(list, R.id.tv_pay_type))
        // The wallet row shows the 822 paid as "-822", without decimals, and with the server's pay
        // time.
        assertEquals(listOf("-822"), texts(list, R.id.tv_trading_pay_cost))
        assertEquals(listOf(server.order(order.id).payTime), texts(list, R.id.tv_pay_time))

        fun filter(index: Int) {
            wallet.tv_my_wallet_type.performClick()
            // The type choices open in a popup window whose content is a ListView, and
            // performItemClick selects an index as a tap would. Index 1 lists nothing, and index 3
            // lists the property payment again.
            val choices = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
            choices.performItemClick(choices.adapter.getView(index, null, choices), index, index.toLong())
        }
        filter(1)
        assertEquals(listOf("暂无消费记录"), texts(list, R.id.empty_view_tv))
        filter(3)
        assertEquals(listOf("物业缴费"), texts(list, R.id.tv_pay_type))

        rows(list)[0].performClick()
        val detail = Robolectric.buildActivity(TradingRecordDetailActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
        // The detail fills its lines after loading, so the test waits for the first child before
        // reading it.
        Jobs.waitUntil { detail.line_trading_record_detail.childCount > 0 }
        assertEquals("缴费类型：物业缴费", detail.tv_trading_pay_type.text.toString())
        assertEquals("￥822元", detail.tv_trading_cost.text.toString())
        assertEquals("应缴金额：822元", (detail.line_trading_record_detail.getChildAt(0) as TextView).text.toString())

        // Another month from the picker: nothing was paid in January 2016.
        wallet.img_month_show.performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The first wheel holds the year and the second the month. A month with no payments shows
        // the empty-list text.
        val wheels = all(picker.window!!.decorView).filterIsInstance<NumberPicker>()
        wheels[0].value = 2016
        wheels[1].value = 1
        picker.findViewById<View>(R.id.tv_dialog_select_finish).performClick()
        Jobs.waitUntil { texts(list, R.id.empty_view_tv) == listOf("暂无消费记录") }
    }

    /**
     * Returns a depth-first list of the view and every descendant, with the view itself first.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun alipayPaidAnswerSetByTheTestShowsTheSuccessPage() {
        val user = resident("1-1-11-102")
        // Derives the plate from the user id, so user 42 gives 粤B00042 and each user below 100000
        // gets a different plate.
        val carno = "粤B" + (user % 100000).toString().padStart(5, '0')
        // The pay screen receives its extras directly, with a stay entered three hours ago as the
        // order id.
        val fee = Intent(RuntimeEnvironment.getApplication(), ParkingPaymentPayActivity::class.java)
                .putExtra("orderid", server.carEnters(carno, 1, LocalDateTime.now().minusHours(3))).putExtra("carno", carno)
                .putExtra("cost", "15").putExtra("duration", "3小时0分钟").putExtra("intime", "").putExtra("parkingname", "停车场")
        val screen = Robolectric.buildActivity(ParkingPaymentPayActivity::class.java, fee).setup().get()
        // Sets resultStatus "9000" as the Alipay answer. With it, the screen opens the success
        // page instead of the unpaid one.
        PayTask.setResultForTests(mapOf("resultStatus" to "9000", "result" to "", "memo" to ""))
        screen.findViewById<View>(R.id.btn_parking_payment_pay_ok).performClick()
        payIn(screen, weChat = false)
        // peekNextStartedActivity waits without removing the intent, so the next read still
        // returns it.
        Jobs.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val result = shadowOf(screen).nextStartedActivity
        assertEquals(PaySuccessActivity::class.java.name, result.component!!.className)
        val paid = Robolectric.buildActivity(PaySuccessActivity::class.java, result).setup().get()
        assertEquals("支付成功", paid.text(R.id.tv_order_state))
        assertEquals("￥15元", paid.text(R.id.tv_order_cost))
        assertEquals("停车缴费", paid.text(R.id.tv_order_pay_type))
        assertEquals(carno, paid.text(R.id.tv_order_carno))
    }
}
