/*
 * Exercises the renting features end to end under Robolectric against the server reached through
 * Jobs.server: browsing with filters and paging, listing details and dialling, publishing,
 * editing, unlisting and deleting one's own listings. Each test first builds its data over HTTP
 * with send, owner and addListing, most of them tagging titles with a nanoTime key so a search
 * matches only that test's listings. It then drives the activities and reads their RecyclerViews
 * through the BaseQuickAdapter items. PlaceNames replaces Geocoder's methods, and grantLocation
 * sets the place it answers through a shared companion field. Most steps click and then wait with
 * Jobs.waitUntil or idle the main looper, since lists, dialogs and uploads finish asynchronously.
 */
package com.dorvelio.xqwk

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dorvelio.xqwk.bean.RentingMessageBean.HouseinfolistBean
import com.dorvelio.xqwk.ui.activity.*
import kotlinx.android.synthetic.main.activity_renting.*
import kotlinx.android.synthetic.main.activity_renting_house.*
import kotlinx.android.synthetic.main.activity_renting_house_message.*
import com.squareup.picasso.PicassoProvider
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.util.Locale
import javax.imageio.ImageIO

/** The device's reverse geocoder, answering the place set here (Robolectric's answers nothing to a new Geocoder). */
@Implements(Geocoder::class)
class PlaceNames {
    companion object {
        /**
         * Shared by every Geocoder instance; null makes getFromLocation answer an empty list.
         */
        var place: Address? = null
        /**
         * Reporting a geocoder as present lets the app try reverse geocoding at all.
         */
        @JvmStatic @Implementation fun isPresent() = true
    }
    /**
     * The coordinates and the maximum are ignored: whatever place is set is the only answer.
     */
    @Implementation fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> = listOfNotNull(place)
}

@RunWith(RobolectricTestRunner::class)
class RentingJobsTest {
    /**
     * Room uuids that owner() asks the property to approve and that addListing attaches listings
     * to.
     */
    private val nanshan = "1-1-11-102"   // 阳光花园, 南山区
    private val futian = "2-1-31-302"    // 翠湖苑, 福田区
    private val app = RuntimeEnvironment.getApplication()

    /** Android creates the manifest's providers with the process; Robolectric does not. */
    @Before
    fun picassoProvider() { Robolectric.setupContentProvider(PicassoProvider::class.java) }

    @Test
    @Config(shadows = [PlaceNames::class])
    fun browseFindsListingsByEachFilterAndPages() {
        // The nanoTime key separates this run's listings from those other tests left on the same
        // server.
        val key = "K" + System.nanoTime()
        val owner = owner(nanshan, futian)
        // These set up 21 listings in 南山区, all for rent: nineteen homes at 2500, an office at 800
        // and a shop at 6000, plus one sale in 福田区.
        repeat(19) { addListing(owner, nanshan, "$key 两房$it", 1, 1, 2500, "2", "1", "1") }
        addListing(owner, nanshan, "$key 写字楼", 2, 1, 800, "1", "0", "1")
        addListing(owner, futian, "$key 出售", 1, 2, 300, "3", "2", "2")
        addListing(owner, nanshan, "$key 商铺", 3, 1, 6000, "4", "2", "1")
        // The viewer is signed in without owner(), so no room is approved and publishing is
        // refused.
        Jobs.signIn()   // a viewer without a certified room
        app.grantLocation(22.54, 113.93, "广东省", "深圳市", "南山区")

        val act = openBrowse()
        act.tv_renting_add.performClick()
        // The add button checks for an approved room before anything else and answers with the
        // message dialog.
        assertTrue(shown(act, "您暂无发布权限"))
        // The label joins the locality and sub-locality that PlaceNames returns: "深圳市" + "南山区".
        Jobs.waitUntil { act.tv_renting_location.text == "深圳市南山区" }
        val list = act.rcy_renting
        search(act, key)
        // The first page holds 10 rows; scrolling to the end loads the second 10 of the 21 in 南山区.
        assertEquals(10, rows(list).size)
        assertEquals(20, more(list))                                      // 南山区 only, 10 a page

        // Each choice reloads; the user waits for the list before the next one.
        fun choose(id: Int, vararg values: Int) { act.findViewById<View>(id).performClick(); pick(*values); allRows(list) }
        choose(R.id.line_renting_selltype_select, 1)                      // 出租, from page 1 again
        // All 21 南山区 listings are for rent, so the rent filter lists them all once every page is
        // loaded.
        assertEquals(21, rows(list).size)
        act.line_renting_house_select.performClick(); ShadowDialog.getLatestDialog().cancel()
        choose(R.id.line_renting_roommoney_select, 2)                     // 2000-3000
        // Only the nineteen homes at 2500 fall inside 2000-3000; the office at 800 and the shop at
        // 6000 drop out.
        assertEquals(19, rows(list).size)
        choose(R.id.line_renting_roommoney_select, 0)
        // Three wheels give rooms, halls and toilets; these values select only the shop, whose
        // listing has rooms "4" and halls "2".
        choose(R.id.line_renting_room_select, 4, 3, 0)                    // 4室2厅
        assertEquals(listOf("$key 商铺"), rows(list).map { it.title })
        choose(R.id.line_renting_room_select, 0, 0, 0)
        choose(R.id.line_renting_house_select, 2)                         // 写字楼
        assertEquals(listOf("$key 写字楼"), rows(list).map { it.title })
        choose(R.id.line_renting_house_select, 0)
        choose(R.id.line_renting_selltype_select, 2)                      // 出售: none in 南山区
        assertEquals(0, rows(list).size)
        // The tap is repeated on each poll until a dialog is showing, because the location picker
        // may not open at the first tap.
        Jobs.waitUntil { act.line_renting_location.performClick(); ShadowDialog.getLatestDialog().isShowing }
        pick(1, 1, 0)                                                      // 广东省 深圳市 福田区
        assertEquals("深圳市福田区", act.tv_renting_location.text.toString())
        // Changing the area reloads with the sale filter still set, so only the 福田区 sale remains.
        assertEquals(listOf("$key 出售"), allRows(list).map { it.title })
    }

    @Test
    fun detailShowsListingWithPhotosAndDialsContact() {
        val key = "D" + System.nanoTime()
        val owner = owner(nanshan)
        // Regenerating png(1) later gives the same bytes, which lets the uploaded photo be
        // compared with the one the server kept.
        addListing(owner, nanshan, "$key 南向两房", 1, 1, 3200, "2", "1", "1", png(1), png(2))
        Jobs.signIn()
        val list = openBrowse()
        search(list, key)
        row(list.rcy_renting, 0).performClick()

        // The detail screen is built from the intent the row tap queued on the browse activity.
        val show = Robolectric.buildActivity(RentingShowActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        fun text(id: Int) = show.findViewById<TextView>(id).text.toString()
        assertEquals("$key 南向两房", text(R.id.tv_renting_show_title))
        // The cost, sent as 3200, is shown as a decimal with the monthly unit, giving "3200.0元/月".
        assertEquals("3200.0元/月", text(R.id.tv_renting_show_cost))
        // The rooms, halls and toilets sent as "2", "1" and "1" are joined into one label.
        assertEquals("2室1厅1卫", text(R.id.tv_renting_show_room))
        assertEquals("出租", text(R.id.tv_renting_show_dealtype))
        assertEquals("住宅", text(R.id.tv_renting_show_housetype))
        // The banner's first child is its ViewPager; one page for each of the two uploaded photos.
        val pager = show.findViewById<ViewGroup>(R.id.banner_renting_show).getChildAt(0) as android.support.v4.view.ViewPager
        assertEquals(2, pager.adapter!!.count)
        // The photo URLs come to the detail screen as an "images" extra in the intent the list
        // sent.
        val urls = show.intent.getStringArrayListExtra("images")!!
        assertArrayEquals(png(1).readBytes(), Jobs.server.file(urls[0]))
        shadowOf(app).grantPermissions(CALL_PHONE)
        show.findViewById<View>(R.id.img_renting_show_tellphone).performClick()
        val dial = shadowOf(show).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The number is the contact mobile that addListing sends with every listing.
        assertEquals("tel:13700000000", dial.dataString)
    }

    @Test
    fun detailDialsContactWithoutPhonePermission() {
        // The screen is given only a mobile and an empty image list, so no server data is needed.
        val extras = Intent(app, RentingShowActivity::class.java).putExtra("mobile", "13700000000").putStringArrayListExtra("images", arrayListOf())
        val show = Robolectric.buildActivity(RentingShowActivity::class.java, extras).setup().get()
        shadowOf(app).denyPermissions(CALL_PHONE)
        show.findViewById<View>(R.id.img_renting_show_tellphone).performClick()
        val dial = shadowOf(show).nextStartedActivity
        // ACTION_DIAL needs no CALL_PHONE permission, so the dial intent is still expected after
        // the permission is denied.
        assertEquals(Intent.ACTION_DIAL to "tel:13700000000", dial.action to dial.dataString)
    }

    @Test
    fun rowOfListingWithoutPhotoShowsNoEarlierPhoto() {
        val key = "P" + System.nanoTime()
        val owner = owner(nanshan)
        addListing(owner, nanshan, "$key 有图", 1, 1, 2000, "1", "1", "1", png(6))
        // With no space before the suffix, neither title contains the other's search text, so each
        // search finds one row.
        addListing(owner, nanshan, "${key}无图", 1, 1, 2000, "1", "1", "1")
        Jobs.signIn()
        val act = openBrowse()
        search(act, "$key 有图")
        // The first search shows the row with its photo loaded; the second search puts the row
        // without a photo at position 0.
        Jobs.waitUntil { photoShown(row(act.rcy_renting, 0).findViewById(R.id.img_renting_item_picture)) }
        search(act, "${key}无图")
        // That row may reuse the view that just held the photo, so the old image must not still be
        // shown.
        assertFalse(photoShown(row(act.rcy_renting, 0).findViewById(R.id.img_renting_item_picture)))
    }

    @Test
    fun myListingWithoutPhotoShowsNoEarlierPhoto() {
        val key = "Q" + System.nanoTime()
        val owner = owner(nanshan)
        addListing(owner, nanshan, "$key 无图", 1, 1, 2000, "1", "1", "1")
        addListing(owner, nanshan, "$key 有图", 1, 1, 2000, "1", "1", "1", png(7))
        val lid = Jobs.server.listings().single { it.title == "$key 有图" }.id
        // The listing with a photo is unlisted (status 2), because only unlisted listings can be
        // deleted here.
        send("PUT", "v1/housestatus/$lid", mapOf("userid" to owner, "status" to "2"))
        val mine = Robolectric.buildActivity(RentingHouseMessageActivity::class.java).setup().get()
        Jobs.waitUntil { rows(mine.rcy_renting_house_message).size == 2 }
        // Row 0 is expected to be the listing with the photo; deleting it leaves the row without a
        // photo in a view that held one.
        Jobs.waitUntil { photoShown(row(mine.rcy_renting_house_message, 0).findViewById(R.id.img_renting_house_item_picture)) }
        row(mine.rcy_renting_house_message, 0).findViewById<View>(R.id.tv_house_delde).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        Jobs.waitUntil { rows(mine.rcy_renting_house_message).map { it.title } == listOf("$key 无图") }
        assertFalse(photoShown(row(mine.rcy_renting_house_message, 0).findViewById(R.id.img_renting_house_item_picture)))
    }

    @Test
    fun publishWithPhotoFromMyListings() {
        val id = owner(nanshan, futian)
        val mine = Robolectric.buildActivity(RentingHouseMessageActivity::class.java).setup().get()
        mine.btn_add_renting_house.performClick()
        val add = shadowOf(mine).nextStartedActivityForResult
        val house = Robolectric.buildActivity(RentingHouseActivity::class.java, add.intent).setup().get()
        Jobs.waitUntil { house.tv_renting_house_user_room.text.isNotEmpty() }
        house.btn_renting_house_put.performClick()
        // The put button first checks that the form is complete and shows this message while it is
        // empty.
        assertTrue(shown(house, "请将信息填写完整"))

        val title = "翠湖苑A座 出售 " + System.nanoTime()
        house.edit_renting_house_title.setText(title)
        // Wheel index 1 picks the owner's second approved room, 福田区, which the saved listing's
        // house uuid confirms.
        house.line_renting_house_room_select.performClick(); pick(1)
        // The type picker is opened and cancelled once, without a choice, before it is used
        // properly below.
        house.line_renting_home_type_select.performClick(); ShadowDialog.getLatestDialog().cancel()
        house.line_renting_house_direction_select.performClick(); pick(5)   // 西南
        // Index 1 of the type wheel is saved as housetype 2, as asserted below.
        house.line_renting_home_type_select.performClick(); pick(1)         // 写字楼
        // Tapping sell makes this a sale, saved as dealtype 2.
        house.tv_renting_house_sell.performClick()
        house.edit_renting_house_cost.setText("150")
        house.edit_renting_house_area.setText("88.5")
        // Wheels 2, 1 and 1 come back from the server as room "3", hall "1" and toilet "1".
        house.findViewById<View>(R.id.line_renting_room_select).performClick(); pick(2, 1, 1)
        house.edit_renting_house_describe.setText("近地铁")
        house.edit_renting_house_master.setText("孙先生")
        house.edit_renting_house_telephone.setText("13712345678")
        val photo = png(3)
        choosePhoto(house, photo)
        house.btn_renting_house_put.performClick()
        Jobs.waitUntil { house.isFinishing }

        val l = Jobs.server.listings().single { it.title == title }
        // The server returns userId as an Int, while owner() returns the id as a string.
        assertEquals(id.toInt(), l.userId)
        assertEquals(futian, l.house.uuid)
        assertEquals(listOf(2, 2, 1), listOf(l.housetype, l.dealtype, l.status))
        assertEquals(listOf(150.0, 88.5), listOf(l.cost, l.acreage))
        assertEquals(listOf("西南", "3", "1", "1", "近地铁", "孙先生", "13712345678"),
                listOf(l.orientation, l.room, l.hall, l.toilet, l.description, l.contacts, l.mobile))
        assertArrayEquals(photo.readBytes(), Jobs.server.file(l.images.single()))
        // The publish screen's result is delivered as cancelled; my listings is still expected to
        // reload and show the new title.
        shadowOf(mine).receiveResult(add.intent, Activity.RESULT_CANCELED, null)
        Jobs.waitUntil { rows(mine.rcy_renting_house_message).map { it.title } == listOf(title) }
    }

    @Test
    fun editUnlistedListingKeepsItsRoomAndPhotoAndRelists() {
        val key = "E" + System.nanoTime()
        val owner = owner(nanshan, futian)
        val photo = png(4)
        // Housetype 4 and dealtype 2 make this a sale, so the edit form must show the "万" unit and
        // "厂房".
        addListing(owner, futian, "$key 旧标题", 4, 2, 90, "1", "0", "0", photo)
        val lid = Jobs.server.listings().single { it.title.startsWith(key) }.id
        // Unlisting first means that saving the edit asks whether to list the listing again.
        send("PUT", "v1/housestatus/$lid", mapOf("userid" to owner, "status" to "2"))
        val mine = Robolectric.buildActivity(RentingHouseMessageActivity::class.java).setup().get()
        Jobs.waitUntil { rows(mine.rcy_renting_house_message).size == 1 }
        row(mine.rcy_renting_house_message, 0).findViewById<View>(R.id.line_renting_house_item_type).performClick()
        val edit = shadowOf(mine).nextStartedActivityForResult
        val house = Robolectric.buildActivity(RentingHouseActivity::class.java, edit.intent).setup().get()
        Jobs.waitUntil { house.fragmentManager.findFragmentByTag("load") == null }   // the user's rooms are in
        // The expected room name is the one my listings put into the edit intent.
        val room = edit.intent.getStringExtra("roomName")
        assertEquals(room, house.tv_renting_house_user_room.text.toString())
        assertEquals("厂房", house.tv_renting_home_type_show.text.toString())
        // The cost, sent as 90, comes back from the server as a decimal and is shown as "90.0".
        assertEquals("90.0", house.edit_renting_house_cost.text.toString())
        assertEquals("万", house.tv_renting_money.text.toString())   // a sale

        house.edit_renting_house_title.setText("$key 新标题")
        house.edit_renting_house_cost.setText("85")
        house.btn_renting_house_put.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_yes).performClick()   // 上架
        Jobs.waitUntil { house.isFinishing }
        val l = Jobs.server.listings().single { it.id == lid }
        // The new title and cost are saved while housetype 4 and dealtype 2 stay; status 1 means
        // it is listed again.
        assertEquals(listOf("$key 新标题", "85.0", "4", "2", "1"), listOf(l.title, "${l.cost}", "${l.housetype}", "${l.dealtype}", "${l.status}"))
        assertEquals(futian, l.house.uuid)
        // The photo from before the edit is still the only image, so an edit without a new photo
        // keeps the existing one.
        assertArrayEquals(photo.readBytes(), Jobs.server.file(l.images.single()))
        shadowOf(mine).receiveResult(edit.intent, Activity.RESULT_CANCELED, null)
        // After returning, the row shows the new title with status 1.
        Jobs.waitUntil { rows(mine.rcy_renting_house_message).map { it.title to it.status } == listOf("$key 新标题" to 1) }
        assertEquals(room, rows(mine.rcy_renting_house_message).single().roomName)
        // The relisted listing is found again by a viewer's search.
        assertEquals(listOf("$key 新标题"), browse(key).map { it.title })
    }

    @Test
    fun myListingsUnlistViewAndDelete() {
        val key = "M" + System.nanoTime()
        val owner = owner(nanshan)
        addListing(owner, nanshan, "$key 一房", 1, 1, 1800, "1", "1", "1", png(5))
        val lid = Jobs.server.listings().single { it.title.startsWith(key) }.id
        val mine = Robolectric.buildActivity(RentingHouseMessageActivity::class.java).setup().get()
        Jobs.waitUntil { rows(mine.rcy_renting_house_message).size == 1 }
        // Each click goes to the first row and is followed by a wait, so the screen can react
        // before the next step.
        fun click(id: Int) { row(mine.rcy_renting_house_message, 0).findViewById<View>(id).performClick(); Jobs.waitUntil { true } }
        click(R.id.tv_house_delde)
        // Deleting a listed listing is refused with this message before any confirmation dialog.
        assertTrue(shown(mine, "需下架后才可删除"))
        click(R.id.content)
        // Tapping the row's content opens the listing, with its title passed as an extra.
        assertEquals("$key 一房", shadowOf(mine).nextStartedActivity.getStringExtra("title"))

        click(R.id.btn_renting_house_item_type)                       // 下架
        // The server must show status 2 before the row's label is checked, so the label reflects a
        // completed unlisting.
        Jobs.waitUntil { Jobs.server.listings().single { it.id == lid }.status == 2 }
        Jobs.waitUntil { rowText(mine, R.id.tv_renting_house_item_show_type) == "已下架" }
        // Unlisted listings are hidden from viewers, so a search for the key finds nothing.
        assertEquals(0, browse(key).size)

        click(R.id.tv_house_delde)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        Jobs.waitUntil { ShadowToast.getTextOfLatestToast() == "删除成功" }
        assertTrue(Jobs.server.listings().none { it.id == lid })
        assertEquals(0, rows(mine.rcy_renting_house_message).size)
    }

    @Test
    fun refusalsShowServerMessageAndKeepRow() {
        val owner = owner(nanshan)
        addListing(owner, nanshan, "R" + System.nanoTime(), 1, 1, 1800, "1", "1", "1")
        // This listing is found as the last one on the server with this owner's id, as its title
        // has no fixed key.
        val lid = Jobs.server.listings().last { "${it.userId}" == owner }.id
        send("PUT", "v1/housestatus/$lid", mapOf("userid" to owner, "status" to "2"))
        val mine = Robolectric.buildActivity(RentingHouseMessageActivity::class.java).setup().get()
        Jobs.waitUntil { rows(mine.rcy_renting_house_message).size == 1 }
        // The DELETE goes straight to the server, so the row on screen still shows the listing.
        send("DELETE", "v1/houseinfo/$lid?userid=$owner", mapOf())   // deleted from another device
        fun click(id: Int) = row(mine.rcy_renting_house_message, 0).findViewById<View>(id).performClick()
        click(R.id.btn_renting_house_item_type)                       // 上架
        Jobs.waitUntil { shown(mine, "房源不存在") }
        // The failed relisting leaves the row as it was, still unlisted (status 2).
        assertEquals(2, rows(mine.rcy_renting_house_message).single().status)
        // The message must be gone before the delete, so the next check sees a dialog opened by
        // the delete itself.
        Jobs.waitUntil { !shown(mine, "房源不存在") }                 // the message closes itself
        click(R.id.tv_house_delde)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        Jobs.waitUntil { shown(mine, "房源不存在") }
        // The refused delete keeps the row in the list.
        assertEquals(1, rows(mine.rcy_renting_house_message).size)
    }

    // ---------------------------------------------------------------- helpers

    private val http = OkHttpClient()

    /**
     * Builds every request as a multipart form, so test data goes to the server the same way the
     * app sends it.
     */
    private fun send(method: String, path: String, form: Map<String, String>, vararg images: File): String {
        val b = MultipartBody.Builder().setType(MultipartBody.FORM)
        form.forEach { (k, v) -> b.addFormDataPart(k, v) }
        // Each file goes in its own part named "images", typed as a PNG.
        images.forEach { b.addFormDataPart("images", it.name, RequestBody.create(MediaType.parse("image/png"), it)) }
        // OkHttp refuses to build a multipart body with no parts, so an empty request gets one
        // blank field.
        if (form.isEmpty() && images.isEmpty()) b.addFormDataPart("_", "")
        val req = Request.Builder().url(Jobs.server.baseUrl() + path).method(method, b.build()).build()
        // Returns the raw response body for callers to check, such as addListing's code check.
        return http.newCall(req).execute().body()!!.string()
    }

    /** A fresh owner of [rooms], signed in through the app, the property having approved each room. */
    private fun owner(vararg rooms: String): String {
        // A new mobile each time gives every test its own owner, so earlier tests' rooms and
        // listings do not count.
        val mobile = Jobs.newMobile()
        Jobs.signIn(mobile)
        val id = Jobs.server.user(mobile).id
        for (room in rooms) {
            send("POST", "v1/identification", mapOf("userid" to "$id", "type" to "0", "roomuuid" to room, "username" to "业主"))
            // Approves this user's most recent identification record, the one just posted for this
            // room.
            Jobs.server.approveIdentification(Jobs.server.records().last { it.userId == id }.id, null)
        }
        return "$id"
    }

    private fun addListing(owner: String, room: String, title: String, type: Int, deal: Int, cost: Int,
                           rooms: String, halls: String, toilets: String, vararg images: File) {
        val r = send("POST", "v1/houseinfo", mapOf("userid" to owner, "roomUuid" to room, "title" to title, "housetype" to "$type",
                "dealtype" to "$deal", "cost" to "$cost", "acreage" to "60", "orientation" to "南", "room" to rooms, "hall" to halls,
                "toilet" to toilets, "description" to "", "contacts" to "房东", "mobile" to "13700000000"), *images)
        // The response text is the assertion message, so a refused listing shows the server's
        // reply.
        assertTrue(r, r.contains("\"code\":0"))
    }

    private fun png(shade: Int): File {
        // Only pixel (1, 1) carries the shade, so the same shade always gives the same file: shade
        // 3 sets it to 0x303030.
        val img = BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB).apply { setRGB(1, 1, shade * 0x101010) }
        // Each call writes a new temp file, so a later call with the same shade gives equal bytes
        // in a different file.
        return File.createTempFile("photo$shade", ".png").also { ImageIO.write(img, "png", it) }
    }

    private fun android.app.Application.grantLocation(lat: Double, lng: Double, province: String, city: String, district: String) {
        // Both location permissions are granted so the app can read the location without being
        // refused.
        shadowOf(this).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val lm = getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
                Location(LocationManager.NETWORK_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        // PlaceNames answers every reverse lookup with this address, the province, city and
        // district given.
        PlaceNames.place = Address(Locale.CHINA).apply { adminArea = province; locality = city; subLocality = district }
    }

    private fun choosePhoto(house: RentingHouseActivity, photo: File) {
        // Granting these permissions up front means the app is not stopped by a permission request
        // before it opens its picker.
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val grid = house.rcy_renting_house_picture
        // The grid's last cell is the add cell; tapping it starts the picker.
        row(grid, grid.adapter!!.itemCount - 1).findViewById<View>(R.id.fiv).performClick()
        val pick = shadowOf(house).nextStartedActivityForResult
        // The started intent wraps a GET_CONTENT request as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)   // the camera offered beside it
        shadowOf(house).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The grid gains a cell once the file Uri has been handled: from one cell to two.
        Jobs.waitUntil { grid.adapter!!.itemCount == 2 }
    }

    /** Spins the shown picker's wheels to [values] and taps its confirm button. */
    private fun pick(vararg values: Int) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // Visible wheels are taken in the order the views are walked, which is the order the
        // values are given.
        val wheels = views(root).filterIsInstance<NumberPicker>().filter { it.visibility == View.VISIBLE }
        values.forEachIndexed { i, v ->
            val w = wheels[i]
            val old = w.value
            w.value = v
            // Setting a NumberPicker's value in code does not call its listener, so the listener
            // is called by hand with the old and new values.
            shadowOf(w).onValueChangeListener?.onValueChange(w, old, v)
        }
        // The confirm button is found by its text, one of the two labels the pickers use.
        views(root).filterIsInstance<TextView>().first { it.text == "完成" || it.text == "确定" }.performClick()
        Jobs.waitUntil { true }
    }

    /** Whether [act] shows the message dialog (DialogShow2) saying [msg]. */
    private fun shown(act: Activity, msg: String): Boolean {
        // Idling the main looper lets a pending fragment transaction commit before the fragment is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The message dialog is found through the fragment tagged with its own text, so the exact
        // text must match.
        return act.fragmentManager.findFragmentByTag(msg) != null
    }

    /** Whether [image] shows a loaded photo rather than the empty-image picture. */
    private fun photoShown(image: ImageView) = image.drawable != null && shadowOf(image.drawable).createdFromResId != R.drawable.dw_empty_image

    /**
     * Walks the view tree depth first, each parent before its children.
     */
    private fun views(v: View): List<View> =
            listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf()

    /** The rows the list holds now. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView): List<HouseinfolistBean> {
        val a = list.adapter as BaseQuickAdapter<HouseinfolistBean, *>
        // Asks the adapter for items from position 0 upward and stops at the first null, which is
        // the current number of rows.
        return generateSequence(0) { it + 1 }.map { a.getItem(it) }.takeWhile { it != null }.map { it!! }.toList()
    }

    /**
     * The list sits directly inside a SwipeRefreshLayout, whose refreshing flag tells whether a
     * load is running.
     */
    private fun refreshing(list: RecyclerView) = (list.parent as android.support.v4.widget.SwipeRefreshLayout).isRefreshing

    /** Scrolls to the end, as a user does, waits for what that asks for; the rows then. */
    private fun more(list: RecyclerView): Int {
        // Scrolling to the last item is what makes the list ask for its next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        Jobs.waitUntil { true }
        Jobs.waitUntil { !refreshing(list) }
        return rows(list).size
    }

    /** Scrolls to the end until no more pages come; the rows then. */
    private fun allRows(list: RecyclerView): List<HouseinfolistBean> {
        Jobs.waitUntil { !refreshing(list) }
        // rows() is read before more() scrolls, so the loop ends when a scroll adds nothing: 20
        // then 21 goes on, 21 then 21 stops.
        while (rows(list).size != more(list)) Unit
        return rows(list)
    }

    private fun row(list: RecyclerView, pos: Int): View {
        list.scrollToPosition(pos)
        // A row has a view holder only after it has been laid out on screen, hence the scroll and
        // the wait.
        Jobs.waitUntil { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun rowText(mine: RentingHouseMessageActivity, id: Int) =
            row(mine.rcy_renting_house_message, 0).findViewById<TextView>(id).text.toString()

    private fun openBrowse(): RentingActivity {
        val act = Robolectric.buildActivity(RentingActivity::class.java).setup().get()
        // Waits for the first load, so tests begin from a list that is no longer refreshing.
        Jobs.waitUntil { !refreshing(act.rcy_renting) }
        return act
    }

    /** Types [key] in the search box and presses Enter: the focused window gets the key's press and its release. */
    private fun search(act: RentingActivity, key: String) {
        act.edit_renting_search.requestFocus()
        act.edit_renting_search.setText(key)
        // The key is sent to the window's decor view, which passes it on to the focused search
        // box.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) act.window.decorView.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_ENTER))
        // Waits until the search reload has finished refreshing.
        Jobs.waitUntil { !refreshing(act.rcy_renting) }
    }

    /** What a viewer finds in the listings for [key]. */
    private fun browse(key: String) = openBrowse().let { search(it, key); allRows(it.rcy_renting) }
}
