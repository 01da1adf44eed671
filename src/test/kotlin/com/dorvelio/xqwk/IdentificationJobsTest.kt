package com.dorvelio.xqwk

import android.app.Activity
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import com.dorvelio.xqwk.backend.CommunityServer
import com.dorvelio.xqwk.ui.activity.IdentificationFirstActivity
import com.dorvelio.xqwk.ui.activity.IdentificationRecordActivity
import com.dorvelio.xqwk.ui.activity.IdentificationRegisterSearchActivity
import com.dorvelio.xqwk.ui.activity.IdentificationRegisterSecindActivity
import com.dorvelio.xqwk.ui.activity.MoreIconActivity
import com.dorvelio.xqwk.ui.activity.VisitorPassActivity
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.MultipleStatusView
import kotlinx.android.synthetic.main.activity_identification_first.*
import kotlinx.android.synthetic.main.activity_identification_record.*
import kotlinx.android.synthetic.main.activity_identification_register_search.*
import kotlinx.android.synthetic.main.activity_identification_register_secind.*
import kotlinx.android.synthetic.main.activity_more_icon.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

// ---- helpers shared by the job tests

/** Signs [mobile] in (Jobs.signIn) and drops what was started, so next() sees later screens only. */
fun signIn(mobile: String) {
    Jobs.signIn(mobile)
    drain()
}

/** Forgets the screens started so far. */
fun drain() {
    while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
}

/** Starts the activity an intent names, as the system would. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/** The next screen [from] started (permission requests skipped). */
fun <T : Activity> next(from: Activity): T {
    while (true) shadowOf(from).nextStartedActivity.let { if (it.component != null) return open(it) }
}

/** Whether the code's DialogShow2 (its tag is its text) shows [msg]. */
fun shows(a: Activity, msg: String): Boolean {
    Jobs.waitUntil { true }
    return a.fragmentManager.findFragmentByTag(msg) != null
}

/** Taps row [row] of a list shown in a dialog or popup. */
fun tapRow(list: ListView, row: Int) {
    list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
    Jobs.waitUntil { true }
}

/** Taps row [row] of the last RankingPopupWindow. */
fun tapPopup(row: Int) = tapRow(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView, row)

/** Lays the list out and returns its row views. */
fun rows(rv: RecyclerView): List<View> {
    Jobs.waitUntil { true }
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 4000)
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

/** The texts of a list's rows, laid out. */
fun listText(rv: RecyclerView): String = rows(rv).joinToString("") { texts(it) }

/** All texts under [v]. */
fun texts(v: View): String = when (v) {
    is TextView -> v.text.toString() + " "
    is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
    else -> ""
}

/** Waits for a picker dialog (the code's layout with a finish text), turns its wheels to [values] and taps finish. */
fun finishPicker(vararg values: Int) {
    Jobs.waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.tv_dialog_select_finish) != null } == true }
    val dialog = ShadowDialog.getLatestDialog()
    values.forEachIndexed { i, v -> wheels(dialog.window!!.decorView)[i].value = v }
    dialog.findViewById<View>(R.id.tv_dialog_select_finish).performClick()
    Jobs.waitUntil { true }
}

fun wheels(v: View): List<NumberPicker> = when (v) {
    is NumberPicker -> listOf(v)
    is ViewGroup -> (0 until v.childCount).flatMap { wheels(v.getChildAt(it)) }
    else -> listOf()
}

/** In a date picker shown: the year [years] on from this one, then finish. */
fun pickYearsAhead(years: Int) = finishPicker(Calendar.getInstance().get(Calendar.YEAR) + years)

/** Today [years] on, as the app sends dates. */
fun yearsAhead(years: Int): String = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().apply { add(Calendar.YEAR, years) }.time)

/**
 * Step 1 as the signed-in user: identity row [identity] (本人/家属/租客), names and phone. Returns the
 * step-1 screen and the step-2 screen it opened (null when it opened none).
 */
fun stepOne(identity: Int?, name: String, owner: String = "", ownerPhone: String = ""): Pair<IdentificationFirstActivity, IdentificationRegisterSecindActivity?> {
    val record = Robolectric.buildActivity(IdentificationRecordActivity::class.java).setup().get()
    record.btn_identification_record_add.performClick()
    val first: IdentificationFirstActivity = next(record)
    if (identity != null) {
        first.line_change_people.performClick()
        tapPopup(identity)
    }
    first.edit_people_name.setText(name)
    first.edit_householder_name.setText(owner)
    first.edit_householder_phone.setText(ownerPhone)
    first.btn_identification_first_ok.performClick()
    val started = shadowOf(first).nextStartedActivity
    return first to started?.let { open<IdentificationRegisterSecindActivity>(it) }
}

/** Step 2: city row [cityRow] of the city picker, then the community found by [keyword]. */
fun chooseCommunity(second: IdentificationRegisterSecindActivity, cityRow: Int, keyword: String) {
    second.line_identifi_second_city.performClick()
    Jobs.waitUntil { second.supportFragmentManager.findFragmentByTag("CityPicker") != null }
    val picker = second.supportFragmentManager.findFragmentByTag("CityPicker") as DialogFragment
    tapRow(picker.dialog!!.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView, cityRow)
    assertTrue(second.tv_identifi_second_city_select.text.toString(), second.tv_identifi_second_city_select.text.endsWith("市"))
    second.line_identifi_second_community.performClick()
    val forResult = shadowOf(second).nextStartedActivityForResult
    assertEquals(IdentificationRegisterSearchActivity::class.java.name, forResult.intent.component!!.className)
    val search: IdentificationRegisterSearchActivity = open(forResult.intent)
    Jobs.waitUntil { search.multipleStatusView.viewStatus == MultipleStatusView.STATUS_CONTENT }
    search.edit_coummity_search.setText(keyword)
    rows(search.rcy_community)[0].performClick()
    shadowOf(second).receiveResult(forResult.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
}

/** Step 2 on: building, unit, floor and room (wheel positions [room]), then submit. */
fun chooseRoomAndSubmit(second: IdentificationRegisterSecindActivity, room: IntArray) {
    second.line_identifi_second_building.performClick()
    finishPicker(room[0], room[1])
    second.line_identifi_second_floor.performClick()
    finishPicker(room[2], room[3])
    assertTrue(second.tv_floors.text.toString(), second.tv_floors.text.matches(Regex("\\d+层\\d+房")))
    drain() // the permission request and the search screen
    second.btn_identification_second_put.performClick()
    Jobs.waitUntil { shadowOf(second).peekNextStartedActivity() != null || second.fragmentManager.fragments.any { it is DialogShow2 } }
}

/**
 * Registers the signed-in user as [identity] for a room (wheel positions: building, unit, floor,
 * room) of the community found by [keyword] in the city-picker row [cityRow] (1 广州, 2 深圳).
 */
fun register(identity: Int, name: String, keyword: String, room: IntArray, cityRow: Int = 2, owner: String = "", ownerPhone: String = ""): IdentificationRegisterSecindActivity {
    val second = stepOne(identity, name, owner, ownerPhone).second!!
    chooseCommunity(second, cityRow, keyword)
    chooseRoomAndSubmit(second, room)
    return second
}

/** A fresh user, signed in, certified by the operator as owner of the 阳光花园 room at [room]. */
fun certifiedHouseholder(room: IntArray): String {
    val mobile = Jobs.newMobile()
    signIn(mobile)
    register(0, "户主$mobile", "阳光", room)
    assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
    Jobs.server.approveIdentification(recordsOf(mobile).single().id, null)
    drain() // the records screen the submit opened
    return mobile
}

/** Pulls [layout] down as a user does: its refresh listener runs. */
fun pullToRefresh(layout: SwipeRefreshLayout) {
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** The signed-in user's records on the server, newest last. */
fun recordsOf(mobile: String): List<CommunityServer.Rec> {
    val id = Jobs.server.user(mobile).id
    return Jobs.server.records().filter { it.userId == id }
}

@RunWith(RobolectricTestRunner::class)
class IdentificationJobsTest {

    /** 黄芳 13800000006 owns 云山居 (广州市) 1栋1单元 1层101 in the seed's register; only this test uses it. */
    @Test
    fun registeredOwnerIsCertifiedAndMoreServicesOpen() {
        signIn("13800000006")
        val second = register(0, "黄芳", "云山", intArrayOf(0, 0, 0, 0), cityRow = 1)
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        val record: IdentificationRecordActivity = next(second)
        Jobs.waitUntil { rows(record.rcy_identific_record_result).isNotEmpty() }
        val row = texts(rows(record.rcy_identific_record_result)[0])
        assertTrue(row, row.contains("云山居") && row.contains("认证通过") && row.contains("业主"))
        assertEquals("1", recordsOf("13800000006").single().status)

        val more = Robolectric.buildActivity(MoreIconActivity::class.java).setup().get()
        Jobs.waitUntil { more.gridview_more1.performItemClick(null, 2, 2); shadowOf(more).peekNextStartedActivity() != null }
        assertEquals(VisitorPassActivity::class.java.name, shadowOf(more).nextStartedActivity.component!!.className)
    }

    @Test
    fun recordsListPendingRefreshRefusalAndDelete() {
        val mobile = Jobs.newMobile()
        signIn(mobile)
        val record = Robolectric.buildActivity(IdentificationRecordActivity::class.java).setup().get()
        Jobs.waitUntil { listText(record.rcy_identific_record_result).contains("您还没添加认证信息，请自行添加") }

        register(1, "家属$mobile", "阳光", intArrayOf(0, 0, 0, 0), owner = "王建国", ownerPhone = "13800000001")
        assertEquals("2", recordsOf(mobile).single().status)
        pullToRefresh(record.switch_layout_identification)
        Jobs.waitUntil { rows(record.rcy_identific_record_result).size == 1 && listText(record.rcy_identific_record_result).contains("待审核") }

        // The same room again: the server refuses and its message shows.
        val twice = register(1, "家属$mobile", "阳光", intArrayOf(0, 0, 0, 0), owner = "王建国", ownerPhone = "13800000001")
        assertTrue(shows(twice, "您已提交过该房屋的认证"))
        assertNull(shadowOf(twice).nextStartedActivity)

        rows(record.rcy_identific_record_result)[0].findViewById<View>(R.id.tv_identify_record_delde).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        Jobs.waitUntil { listText(record.rcy_identific_record_result).contains("您还没添加认证信息，请自行添加") }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertTrue(recordsOf(mobile).isEmpty())
    }

    @Test
    fun incompleteInputShowsTheCodesMessages() {
        signIn(Jobs.newMobile())
        val (noIdentity, none) = stepOne(null, "张三")
        assertNull(none)
        assertTrue(shows(noIdentity, "请将信息填写完整"))
        val (shortPhone, none2) = stepOne(1, "张三", "王建国", "1380000")
        assertNull(none2)
        assertTrue(shows(shortPhone, "请输入正确的手机号码"))

        val second = stepOne(2, "李四", "王建国", "13800000001").second!!
        second.line_identifi_second_community.performClick()
        assertTrue(shows(second, "请选择城市信息"))
        second.line_identifi_second_building.performClick()
        assertTrue(shows(second, "请选择小区信息"))
        second.btn_identification_second_put.performClick()
        assertTrue(shows(second, "请将信息填写完整"))
        // A building chosen, then another community: the building is dropped.
        chooseCommunity(second, 2, "阳光")
        second.line_identifi_second_building.performClick()
        finishPicker()
        chooseCommunity(second, 2, "翠湖")
        assertEquals(listOf("翠湖苑", ""), listOf(second.tv_community_name.text.toString(), second.tv_buildings.text.toString()))
        second.line_identifi_second_floor.performClick()
        assertTrue(shows(second, "请选择楼栋信息"))
    }
}
