/*
 * Tests the notification list, a notification's content screen and the suggestion form against the
 * shared local server. Each test first makes a certified resident of a seed room with
 * Jobs.resident and puts data straight into the server. It then works the screens and compares
 * them with the server's state: the unread count read over HTTP, and the suggestion and files the
 * server stored. Titles and texts carry random numbers so they are told apart from other data on
 * the same server.
 */
package com.dorvelio.xqwk

import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dorvelio.xqwk.bean.NotificationBean
import com.dorvelio.xqwk.ui.activity.NotificationActivity
import com.dorvelio.xqwk.ui.activity.NotificationContentActivity
import kotlinx.android.synthetic.main.activity_notification.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import com.dorvelio.xqwk.ui.activity.SuggestionActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.android.synthetic.main.activity_suggestion.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationJobsTest {

    private val server get() = Jobs.server

    private fun http(method: String, path: String) = Jobs.http(method, path)

    private fun resident(uuid: String) = Jobs.resident(uuid, "孙八")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits until the refresh spinner stops, which is when the first page is in the adapter.
     */
    private fun list(): NotificationActivity =
            Robolectric.buildActivity(NotificationActivity::class.java).setup().get().also { a -> Jobs.waitUntil { !a.switch_layout_notifi.isRefreshing } }

    @Suppress("UNCHECKED_CAST")
    private fun adapter(a: NotificationActivity) = a.rcy_notification.adapter as BaseQuickAdapter<NotificationBean.MessagelistBean, *>

    /**
     * Reads items from index 0 up to the first null, which the adapter gives past the end of its
     * data.
     */
    private fun titles(a: NotificationActivity) = generateSequence(0) { it + 1 }.map { adapter(a).getItem(it) }.takeWhile { it != null }.map { it!!.title }.toList()

    /**
     * A row only has a view holder once it is laid out, so the list is scrolled to it and the
     * looper idled first.
     */
    private fun row(a: NotificationActivity, i: Int): View {
        a.rcy_notification.scrollToPosition(i)
        idle()
        return a.rcy_notification.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Scrolls to the footer until it says there is no more. */
    private fun scrollToEnd(rcy: RecyclerView) {
        // Each round scrolls to the last item, which starts loading the next page, and waits for
        // the load to end. It then scrolls again, because the new rows have moved the footer. The
        // loop stops when the footer says there is no more data; 20 rounds without that fail the
        // test.
        repeat(20) {
            rcy.scrollToPosition(rcy.adapter!!.itemCount - 1)
            idle()
            Jobs.waitUntil { !(rcy.adapter as BaseQuickAdapter<*, *>).isLoading }
            rcy.scrollToPosition(rcy.adapter!!.itemCount - 1)
            idle()
            val footer = rcy.findViewHolderForAdapterPosition(rcy.adapter!!.itemCount - 1)?.itemView as? TextView
            if (footer?.text == "没有更多数据了") return
        }
        throw AssertionError("no end of the list")
    }

    private fun pull(layout: SwipeRefreshLayout) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        Jobs.waitUntil { !layout.isRefreshing }
    }

    /**
     * Pulls the number from the count field of the server's answer.
     */
    private fun unread(me: Int) = Regex("\"count\":(\\d+)").find(http("GET", "v1/messagecount/$me"))!!.groupValues[1].toInt()

    @Test
    fun listPagesMarksUnreadDeletesAndPagesAgainAfterRefresh() {
        // The notices below go to community 3, which is the first part of this room's id.
        resident("3-1-41-101")
        val run = (1000..9999).random()
        val mine = (1..17).map { "停电通知$run-$it" }
        mine.forEach { server.postNotification(3, "物业通知", it, "<p>$it</p>") }
        val a = list()
        // 17 notices are posted and the first page holds 15, newest first: from the 17th down to
        // the 3rd.
        assertEquals(mine.reversed().take(15), titles(a))
        assertEquals(View.VISIBLE, row(a, 0).findViewById<View>(R.id.img_notifi_dian).visibility)
        scrollToEnd(a.rcy_notification)
        val all = titles(a)
        // The list may hold older notices after these, so only its first 17 are compared.
        assertEquals(mine.reversed(), all.take(17))

        // Deleting the newest row leaves the other rows in the same order.
        row(a, 0).findViewById<View>(R.id.tv_delde).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        Jobs.waitUntil { ShadowToast.getTextOfLatestToast() == "删除成功" }
        assertEquals(all.drop(1), titles(a))

        // After the end was reached, a refresh starts from the newest page and paging works again.
        pull(a.switch_layout_notifi)
        // After the refresh, only the first page of 15 is back.
        assertEquals(15, titles(a).size)
        scrollToEnd(a.rcy_notification)
        assertEquals(all.drop(1), titles(a))
    }

    @Test
    fun readingOneShowsItsHtmlAndMarksItRead() {
        val me = resident("2-1-31-302")
        val title = "燃气检修" + (1000..9999).random()
        val html = "<h3>$title</h3><p>周五上门检修，请留人在家。</p>"
        server.postNotification(2, "物业通知", title, html)
        // The new notice is unread, so opening it should lower the count by exactly one.
        val before = unread(me)
        val a = list()
        assertEquals(title, titles(a)[0])
        row(a, 0).findViewById<View>(R.id.content).performClick()
        idle()
        // The unread dot hides on the tap itself, before the content screen is built.
        assertFalse(row(a, 0).findViewById<View>(R.id.img_notifi_dian).visibility == View.VISIBLE)
        val open = Robolectric.buildActivity(NotificationContentActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val web = open.findViewById<WebView>(R.id.webview)
        // The content arrives from the server after the screen is built, so the test waits for the
        // WebView's load.
        Jobs.waitUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertEquals(html, shadowOf(web).lastLoadDataWithBaseURL.data)
        assertEquals(before - 1, unread(me))
        assertTrue(before > 0)
    }

    /** A photo as the system picker hands it back: a real PNG. */
    private fun photo(): File {
        val img = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        // Random pixels make each file's bytes different, so the comparison at the end tells which
        // stored image is which.
        img.setRGB(0, 0, 64, 48, IntArray(64 * 48) { (Math.random() * 0xffffff).toInt() }, 0, 64)
        // The app's files directory lets the screen read the photo through a file URI.
        return File(RuntimeEnvironment.getApplication().filesDir, "pick${System.nanoTime()}.png").also { ImageIO.write(img, "png", it) }
    }

    /** Taps the grid's "add" cell and answers the picker it starts with [files]. */
    private fun pick(a: SuggestionActivity, files: List<File>) {
        // The add cell is the grid's last item.
        a.rcy_suggest.findViewHolderForAdapterPosition(a.rcy_suggest.adapter!!.itemCount - 1)!!.itemView
                .findViewById<View>(R.id.fiv).performClick()
        idle()
        val asked = shadowOf(a).nextStartedActivityForResult
        // Several photos come back as one ClipData: the first is its first item and the rest are
        // added after it.
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        idle()
    }

    @Test
    fun suggestionWithStarsTextAndAtMostFourPhotosReachesTheServer() {
        val me = resident("1-1-12-101")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = Robolectric.buildActivity(SuggestionActivity::class.java).setup().get()
        // The community name comes from the server, so the form is used only once it is shown.
        Jobs.waitUntil { a.tv_suggest_village_message.text.isNotEmpty() }
        assertEquals("阳光花园", a.tv_suggest_village_message.text.toString())
        val text = "电梯异响，希望尽快检修" + (100..999).random()
        a.edit_suggestion_message.setText(text)
        a.btn_add_suggest.performClick() // no stars yet
        idle()
        assertNotNull(a.fragmentManager.findFragmentByTag("请将信息填写完整"))

        a.ratingbar_suggestion.rating = 4f
        val photos = List(5) { photo() }
        pick(a, photos.take(3))
        // 3 photos and then 2 are picked, but only 4 are kept: the fifth is dropped.
        pick(a, photos.drop(3)) // one more place is left
        a.btn_add_suggest.performClick()
        Jobs.waitUntil { a.isFinishing }
        assertEquals("提交意见成功", ShadowToast.getTextOfLatestToast())
        // The newest suggestion from this user is the one just sent.
        val s = server.suggestions().last { it.userId == me }
        assertEquals(1, s.villageId)
        assertEquals(4, s.star)
        assertEquals(text, s.content)
        assertEquals(4, s.images.size)
        // Each stored file is compared with the picked photo in the same place, in picking order.
        photos.take(4).forEachIndexed { i, f -> assertArrayEquals(f.readBytes(), server.file(s.images[i])) }
    }
}
