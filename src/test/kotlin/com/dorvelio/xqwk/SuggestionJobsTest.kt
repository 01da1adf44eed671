package com.dorvelio.xqwk

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.dorvelio.xqwk.ui.activity.SuggestionActivity
import kotlinx.android.synthetic.main.activity_suggestion.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SuggestionJobsTest {

    private val server get() = Jobs.server

    /** Signs a fresh mobile in as the property-certified owner of seed room [uuid]; its user id. */
    private fun resident(uuid: String): Int {
        val mobile = Jobs.newMobile()
        shadowOf(Jobs.signIn(mobile)).clearNextStartedActivities() // what signing in started
        val id = server.user(mobile).id
        val url = URL(server.baseUrl() + "v1/identification?userid=$id&type=0&roomuuid=$uuid&username=" + URLEncoder.encode("周九", "UTF-8"))
        (url.openConnection() as HttpURLConnection).run { requestMethod = "POST"; responseCode; disconnect() }
        server.approveIdentification(server.records().last { it.userId == id }.id, null)
        return id
    }

    /** A photo as the system picker hands it back: a real PNG. */
    private fun photo(): File {
        val img = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        img.setRGB(0, 0, 64, 48, IntArray(64 * 48) { (Math.random() * 0xffffff).toInt() }, 0, 64)
        return File(RuntimeEnvironment.getApplication().filesDir, "pick${System.nanoTime()}.png").also { ImageIO.write(img, "png", it) }
    }

    /** Taps the grid's "add" cell and answers the picker it starts with [files]. */
    private fun pick(a: SuggestionActivity, files: List<File>) {
        a.rcy_suggest.findViewHolderForAdapterPosition(a.rcy_suggest.adapter!!.itemCount - 1)!!.itemView
                .findViewById<View>(R.id.fiv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(a).nextStartedActivityForResult
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun suggestionWithStarsTextAndAtMostFourPhotosReachesTheServer() {
        val me = resident("1-1-12-101")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = Robolectric.buildActivity(SuggestionActivity::class.java).setup().get()
        Jobs.waitUntil { a.tv_suggest_village_message.text.isNotEmpty() }
        assertEquals("阳光花园", a.tv_suggest_village_message.text.toString())
        val text = "电梯异响，希望尽快检修" + (100..999).random()
        a.edit_suggestion_message.setText(text)
        a.btn_add_suggest.performClick() // no stars yet
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(a.fragmentManager.findFragmentByTag("请将信息填写完整"))

        a.ratingbar_suggestion.rating = 4f
        val photos = List(5) { photo() }
        pick(a, photos.take(3))
        pick(a, photos.drop(3)) // one more place is left
        a.btn_add_suggest.performClick()
        Jobs.waitUntil { a.isFinishing }
        assertEquals("提交意见成功", ShadowToast.getTextOfLatestToast())
        val s = server.suggestions().last { it.userId == me }
        assertEquals(1, s.villageId)
        assertEquals(4, s.star)
        assertEquals(text, s.content)
        assertEquals(4, s.images.size)
        photos.take(4).forEachIndexed { i, f -> assertArrayEquals(f.readBytes(), server.file(s.images[i])) }
    }
}
