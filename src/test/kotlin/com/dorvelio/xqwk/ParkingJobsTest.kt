/*
 * Drives the parking screens end to end under Robolectric against the shared in-process server
 * reached through Jobs.server, covering car certification, parking fees, month-card recharge and
 * nearby lots. Each test signs in a fresh mobile number and seeds state, either through the
 * server's own methods or through the same HTTP endpoints the app calls. It then builds
 * activities, clicks their views and polls with Jobs.waitUntil until the asynchronous loads land.
 * A screen started by a click is taken from the shadow's started-activity queue and rebuilt from
 * that intent, so one screen's output becomes the next screen's input. Plate numbers come from one
 * shared counter so that tests do not collide on the server.
 */
package com.dorvelio.xqwk

import android.Manifest
import android.app.Activity
import android.app.DialogFragment
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.dorvelio.xqwk.backend.CommunityServer
import com.dorvelio.xqwk.ui.activity.CarIdentifiActivity
import com.dorvelio.xqwk.ui.activity.CarOwnerIdentifiActivity
import com.dorvelio.xqwk.ui.activity.MonthCardPrepaidActivity
import com.dorvelio.xqwk.ui.activity.MonthCardPrepaidFirstActivity
import com.dorvelio.xqwk.ui.activity.NearbyParkingActivity
import com.dorvelio.xqwk.ui.activity.ParkingPaymentActivity
import com.dorvelio.xqwk.ui.activity.ParkingPaymentPayActivity
import com.dorvelio.xqwk.ui.activity.PaySuccessActivity
import com.parkingwang.keyboard.view.InputView
import kotlinx.android.synthetic.main.activity_car_identifi.*
import kotlinx.android.synthetic.main.activity_car_owner_identifi.*
import kotlinx.android.synthetic.main.activity_month_card_prepaid.*
import kotlinx.android.synthetic.main.activity_nearby_parking.*
import kotlinx.android.synthetic.main.activity_parking_payment.*
import kotlinx.android.synthetic.main.activity_parking_payment_pay.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.time.LocalDateTime
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ParkingJobsTest {

    /**
     * Read through a getter, so each use asks the current Robolectric environment for its
     * application instead of keeping one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun myCarsListUpToThreeAndDeleteOne() {
        val mobile = Jobs.newMobile()
        signIn(mobile)
        // Three is the most the list takes: with three cars listed the add button is not
        // clickable, and it becomes clickable again once one is deleted. Only the first car is
        // certified, so the list mixes certified and uncertified cars.
        val plates = List(3) { plate() }
        plates.forEach { addCar(mobile, it) }
        Jobs.server.certifyCar(plates[0])

        val screen = Robolectric.buildActivity(CarIdentifiActivity::class.java).setup().get()
        Jobs.waitUntil { texts(screen.rcy_car_identifi, R.id.item_tv_car_id) == plates }
        assertFalse(screen.btn_add_car_identifi.isClickable)

        // Deletes the middle row. The confirmation dialog must be answered with its yes button
        // before the car goes, after which the screen and the server's car list both keep the
        // first and third plates, in that order.
        rows(screen.rcy_car_identifi, R.id.item_tv_car_id)[1].findViewById<View>(R.id.item_img_car_dele).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_dialog_yes).performClick()
        Jobs.waitUntil { texts(screen.rcy_car_identifi, R.id.item_tv_car_id) == listOf(plates[0], plates[2]) }
        assertEquals(listOf(plates[0], plates[2]), myCars(mobile).map { it.carno })
        assertTrue(screen.btn_add_car_identifi.isClickable)
    }

    @Test
    @Config(shadows = [BeijingGeocoder::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun certifyCarWithPlateFromLocationAndPhoto() {
        val mobile = Jobs.newMobile()
        signIn(mobile)
        // Camera and storage permissions are granted up front so that opening the camera does not
        // stop at a permission request.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The simulated location together with the BeijingGeocoder shadow makes the form prefill
        // the plate input with the one-character province prefix it derives from the place, which
        // the wait below checks.
        locateAt(39.9087, 116.3975)

        val list = Robolectric.buildActivity(CarIdentifiActivity::class.java).setup().get()
        list.btn_add_car_identifi.performClick()
        // The add button starts the form for a result. Keeping this intent lets the result be
        // handed back to the list at the end, which makes the list reload.
        val add = shadowOf(list).nextStartedActivityForResult
        val form = Robolectric.buildActivity(CarOwnerIdentifiActivity::class.java, add.intent).setup().get()
        val input = form.findViewById<InputView>(R.id.input_view)
        Jobs.waitUntil { input.number == "京" }

        // Incomplete: a plate of one character and no photo.
        form.btn_owner_identifi_put.performClick()
        // Idling the main looper lets the message dialog fragment be committed, so it can be found
        // by its tag, which is the message text itself.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(form.fragmentManager.findFragmentByTag("请将信息填写完整"))

        // The generated plate's first character is swapped for the prefix already in the input,
        // and only the rest is appended, because the input already holds that first character.
        val plate = "京" + plate().substring(1)
        (input.getChildAt(0) as EditText).append(plate.substring(1))
        form.img_car_owner_identi_photo.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val camera = shadowOf(form).nextStartedActivityForResult
        // nextStartedActivity removes each intent it returns, so this sequence drains everything
        // the form started and checks that the one click fired exactly one capture intent.
        assertEquals(1, generateSequence { shadowOf(form).nextStartedActivity }.count { it.action == camera.intent.action })   // opened once
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = jpeg().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The camera's answer carries the photo as a Bitmap in the "data" extra, decoded from the
        // 64 by 48 JPEG, which is why the stored papers image must decode back to 64 by 48.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))

        form.btn_owner_identifi_put.performClick()
        // Submitting uploads the plate and the photo and finishes the form. The new car has status
        // 0 until the server certifies it, and reads 1 afterwards.
        Jobs.waitUntil { form.isFinishing }
        val car = myCars(mobile).single()
        assertEquals(plate, car.carno)
        assertEquals(0, car.status)
        val papers = ImageIO.read(ByteArrayInputStream(Jobs.server.file(car.papers)))
        assertEquals(listOf(64, 48), listOf(papers.width, papers.height))

        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, Intent())
        Jobs.waitUntil { texts(list.rcy_car_identifi, R.id.item_tv_car_id) == listOf(plate) }
        Jobs.server.certifyCar(plate)
        assertEquals(1, myCars(mobile).single().status)
    }

    @Test
    fun parkingFeesOfMyCarsAndTemporaryPlates() {
        val mobile = Jobs.newMobile()
        signIn(mobile)
        val mine = plate()
        addCar(mobile, mine)
        Jobs.server.certifyCar(mine)
        // carEnters returns the stay's id, which later serves as the order id. 130 minutes count
        // as three started hours, and 3 × 5 gives the "15元" asserted below. The temporary plate's
        // 61 minutes count as two hours at 8, giving 16.
        val mineStay = Jobs.server.carEnters(mine, 1, serverNow().minusMinutes(130))   // 3 h at 5
        val temp = plate()
        // tempPlate makes this plate a temporary one of the user, so it shows in the screen's
        // separate first-plate slot and not as a row of the user's cars.
        tempPlate(mobile, Jobs.server.carEnters(temp, 2, serverNow().minusMinutes(61)))   // 2 h at 8

        val controller = Robolectric.buildActivity(ParkingPaymentActivity::class.java).setup()
        val screen = controller.get()
        // Only the user's certified car becomes a row. The wait is on the row count because the
        // list fills after an asynchronous load.
        Jobs.waitUntil { rows(screen.rcy_parking_payment, R.id.item_tv_park_payment_carno).size == 1 }
        val row = rows(screen.rcy_parking_payment, R.id.item_tv_park_payment_carno)[0]
        assertEquals(mine, row.text(R.id.item_tv_park_payment_carno))
        assertEquals("15元", row.text(R.id.item_tv_park_payment_number))
        assertEquals("车场名称：阳光花园地下停车场", row.text(R.id.item_tv_park_payment_parking_name))
        assertEquals(temp, screen.tv_uncar_no_first.text.toString())

        // The row's pay button starts the pay screen with the plate, the cost without its unit and
        // the stay id as the order id.
        row.findViewById<View>(R.id.item_btn_park_payment_parking_money).performClick()
        val listed = startedFrom(screen)
        assertEquals(ParkingPaymentPayActivity::class.java.name, listed.component!!.className)
        assertEquals(listOf(mine, "15", mineStay), listOf("carno", "cost", "orderid").map { listed.getStringExtra(it) })

        // Tapping the temporary plate puts it into the input. The OK button then looks up its fee,
        // which arrives together with the lot's name.
        screen.tv_uncar_no_first.performClick()
        screen.btn_parking_payment_ok.performClick()
        val typed = startedFrom(screen)
        assertEquals(listOf(temp, "16", "科技园停车场"), listOf("carno", "cost", "parkingname").map { typed.getStringExtra(it) })

        // The tap goes through the window instead of performClick, so it checks that the delete
        // icon, and not the plate's button beneath it, receives a real touch at that spot.
        tap(screen, screen.img_del_unidentifi_car)   // the delete icon's place, over the plate's button
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_dialog_yes).performClick()
        Jobs.waitUntil { screen.rely_uncar_fist.visibility == View.GONE }
        assertTrue(Jobs.server.user(mobile).tempPlates.isEmpty())

        // A plate paid for later takes the first place again when the screen comes back.
        val later = plate()
        tempPlate(mobile, Jobs.server.carEnters(later, 2, serverNow().minusMinutes(90)))
        // Pausing and resuming the same activity makes it reload. The newly ordered plate must
        // come back into the first slot, and the slot must show again.
        controller.pause().resume()
        Jobs.waitUntil { screen.tv_uncar_no_first.text.toString() == later }
        assertEquals(View.VISIBLE, screen.rely_uncar_fist.visibility)
    }

    @Test
    fun temporaryPlateCertifiedMeanwhileIsShownNoMore() {
        val mobile = Jobs.newMobile()
        signIn(mobile)
        val temp = plate()
        tempPlate(mobile, Jobs.server.carEnters(temp, 1, serverNow().minusMinutes(61)))
        val controller = Robolectric.buildActivity(ParkingPaymentActivity::class.java).setup()
        val screen = controller.get()
        Jobs.waitUntil { screen.tv_uncar_no_first.text.toString() == temp }

        // Certified through the screen's link, the plate is no temporary one when the screen comes back.
        addCar(mobile, temp)
        Jobs.server.certifyCar(temp)
        controller.pause().resume()
        // The single row is the former temporary plate, now one of the user's certified cars.
        Jobs.waitUntil { rows(screen.rcy_parking_payment, R.id.item_tv_park_payment_carno).size == 1 }
        assertEquals(View.GONE, screen.line_unidentifi_carno.visibility)
    }

    @Test
    fun parkingFeeOfIncompleteOrUnparkedPlateShowsMessage() {
        val mobile = Jobs.newMobile()
        signIn(mobile)
        val screen = Robolectric.buildActivity(ParkingPaymentActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The partial plate is too short to look up, so the screen shows the dialog asking for the
        // rest.
        type(screen.input_view_parking_payment, "粤B12")
        screen.btn_parking_payment_ok.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(screen.fragmentManager.findFragmentByTag("请将信息补充完整"))

        // A complete plate with no stay on the server gets the no-fee message dialog, and no pay
        // screen is started.
        type(screen.input_view_parking_payment, plate())
        screen.btn_parking_payment_ok.performClick()
        Jobs.waitUntil { screen.fragmentManager.findFragmentByTag("暂无费用可缴") != null }
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun payParkingEndsOnResultPageAndReturnsToParking() {
        val mobile = Jobs.newMobile()
        signIn(mobile)
        val temp = plate()
        // 45 minutes with 30 free leave 15 minutes, which count as one hour at 6. That gives the
        // "6元" the pay screen shows.
        val stay = Jobs.server.carEnters(temp, 3, serverNow().minusMinutes(45))   // 1 h at 6 after 30 free minutes
        val parking = Robolectric.buildActivity(ParkingPaymentActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        type(parking.input_view_parking_payment, temp)
        parking.btn_parking_payment_ok.performClick()

        val pay = Robolectric.buildActivity(ParkingPaymentPayActivity::class.java, startedFrom(parking)).setup().get()
        assertEquals("6元", pay.tv_pay_cost.text.toString())
        // With Alipay chosen, the order is created on the server but is not marked paid here. The
        // result screen is therefore started with error code "-1" and shows 0 paid against 6 owed.
        choosePay(pay, { pay.btn_parking_payment_pay_ok.performClick() }, alipay = true)
        val result = startedFrom(pay)
        val order = Jobs.server.orders().single { it.session?.id == stay }
        assertEquals(listOf("alipay", 6.0, false), listOf(order.channel, order.amount, order.paid))
        assertEquals(PaySuccessActivity::class.java.name, result.component!!.className)
        assertEquals("-1", result.getStringExtra("errorCode"))

        val page = Robolectric.buildActivity(PaySuccessActivity::class.java, result).setup().get()
        assertEquals("6元", page.findViewById<TextView>(R.id.tv_order_should_pay_cost).text.toString())
        assertEquals("0元", page.findViewById<TextView>(R.id.tv_order_cost).text.toString())
        page.findViewById<View>(R.id.tv_order_close).performClick()
        // Closing the result page starts the parking screen again. Because an order now exists for
        // the stay, the plate is the user's temporary one and fills the first slot.
        val back = shadowOf(page).nextStartedActivity
        assertEquals(ParkingPaymentActivity::class.java.name, back.component!!.className)
        val again = Robolectric.buildActivity(ParkingPaymentActivity::class.java, back).setup().get()
        Jobs.waitUntil { again.tv_uncar_no_first.text.toString() == temp }

        // WeChat: the order is made and handed to WeChat, which is not installed here.
        choosePay(pay, { pay.btn_parking_payment_pay_ok.performClick() }, alipay = false)
        Jobs.waitUntil { pay.isFinishing }
        assertTrue(Jobs.server.orders().any { it.session?.id == stay && it.channel == "wx" })
    }

    @Test
    fun monthCardRechargeComputesEndDateAndCost() {
        val mobile = Jobs.newMobile()
        signIn(mobile)
        val car = plate()
        addCar(mobile, car)
        Jobs.server.certifyCar(car)

        val cards = Robolectric.buildActivity(MonthCardPrepaidFirstActivity::class.java).setup().get()
        val rcy = cards.findViewById<RecyclerView>(R.id.rcy_month_card_prepaid)
        // Two rows carry a lot name and one header carries the plate, so the one car has cards at
        // two lots. The first card's validity ends today.
        Jobs.waitUntil { rows(rcy, R.id.tv_rcy_card_parkingname).size == 2 }
        assertEquals(listOf(car), texts(rcy, R.id.tv_item_head_month_carno))
        val today = serverNow().toLocalDate()
        val card = rows(rcy, R.id.tv_rcy_card_parkingname)[0]
        assertEquals("车场：阳光花园地下停车场", card.text(R.id.tv_rcy_card_parkingname))
        assertEquals("有效期至：$today", card.text(R.id.tv_rcy_card_indate))
        card.findViewById<View>(R.id.item_btn_card_pay).performClick()

        val recharge = Robolectric.buildActivity(MonthCardPrepaidActivity::class.java, startedFrom(cards)).setup().get()
        // The recharge screen starts at one month, so the end date it shows is one month after the
        // current end.
        assertEquals("充值后有效期至：${today.plusMonths(1)}", recharge.tv_card_pay_getdata.text.toString())
        recharge.line_card_pay_month.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = ShadowDialog.getLatestDialog()
        // Takes the first visible NumberPicker in the dialog as the wheel of month counts,
        // skipping hidden pickers in the same layout.
        val wheel = views(picker.window!!.decorView).filterIsInstance<NumberPicker>().first { it.visibility == View.VISIBLE }
        // Value 2 indexes the listed choices and picks 6 months. The end date moves to today plus
        // six months, and the cost reads 1800.0, which is 300 per month.
        wheel.value = 2   // 1, 3, 6, 12 months
        picker.findViewById<View>(R.id.tv_dialog_select_finish).performClick()
        assertEquals("6", recharge.tv_card_pay_month.text.toString())
        val newEnd = today.plusMonths(6)
        assertEquals("充值后有效期至：$newEnd", recharge.tv_card_pay_getdata.text.toString())
        assertEquals("应缴金额：1800.0元", recharge.tv_card_pay_money.text.toString())

        choosePay(recharge, { recharge.btn_card_pay.performClick() }, alipay = true)
        val result = startedFrom(recharge)
        // Month-card orders are told apart from parking orders by a positive month count. While
        // still unpaid they record the amount and the new end date.
        val order = Jobs.server.orders().single { it.carno == car && it.monthCount > 0 }
        assertEquals(listOf(1800.0, newEnd, false), listOf(order.amount, order.newEnd, order.paid))
        assertEquals("-1", result.getStringExtra("errorCode"))
        val page = Robolectric.buildActivity(PaySuccessActivity::class.java, result).setup().get()
        assertEquals("月卡充值", page.findViewById<TextView>(R.id.tv_order_pay_type).text.toString())
        page.findViewById<View>(R.id.tv_order_close).performClick()
        // Closing a recharge's result page leads back to the card list, not to the parking screen.
        assertEquals(MonthCardPrepaidFirstActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun nearbyParkingByLocationAndSearch() {
        Jobs.server
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        locateAt(22.5420, 114.0570)
        val screen = Robolectric.buildActivity(NearbyParkingActivity::class.java).setup().get()
        // Each lot is read as its name plus its distance. The screen writes distances below one
        // kilometer in meters and larger ones in kilometers with one decimal, as in "151m" and
        // "11.0km".
        fun lots() = rows(screen.rcy_nearby_packing, R.id.tv_near_park_name).map { it.text(R.id.tv_near_park_name) + " " + it.text(R.id.tv_naer_park_distance) }
        Jobs.waitUntil { lots().size == 3 }
        assertEquals(listOf("翠湖苑停车场 151m", "阳光花园地下停车场 11.0km", "科技园停车场 11.7km"), lots())

        screen.edit_search_parking_name.requestFocus()
        screen.edit_search_parking_name.setText("科技")
        // Typing into the focused search field fills the separate search list with matching lots
        // only.
        Jobs.waitUntil { texts(screen.rcy_edit_nearby_packing, R.id.item_tv_near_parking_search) == listOf("科技园停车场") }
        rows(screen.rcy_edit_nearby_packing, R.id.item_tv_near_parking_search)[0].performClick()
        // Choosing a search result measures distances from that lot. It comes first at 0m, and the
        // others are reordered by their distance from it.
        Jobs.waitUntil { lots().first() == "科技园停车场 0m" }
        assertEquals(listOf("科技园停车场 0m", "阳光花园地下停车场 902m", "翠湖苑停车场 11.8km"), lots())
    }

    @Test
    fun nearbyParkingLoadsWhenLocationIsAllowedAtTheAsk() {
        Jobs.server
        locateAt(22.5420, 114.0570)   // location is on
        // Location is switched on but the permissions are withheld, so the screen has to ask for
        // them before it can load anything.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = Robolectric.buildActivity(NearbyParkingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val ask = shadowOf(screen).lastRequestedPermission
        grant(*ask.requestedPermissions)
        // The grant is delivered by calling onRequestPermissionsResult directly. A zero-filled
        // array means every permission was granted, since PERMISSION_GRANTED is 0.
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size))
        Jobs.waitUntil { rows(screen.rcy_nearby_packing, R.id.tv_near_park_name).size == 3 }
    }

    @Test
    fun carCertificationClosedBeforeAFixAsksForNoMoreLocation() {
        Jobs.server
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val form = Robolectric.buildActivity(CarOwnerIdentifiActivity::class.java).setup()
        // With GPS on and no location received yet, the form keeps a location listener registered.
        // Destroying the form must remove that listener, so that no updates arrive after the
        // screen is gone.
        assertTrue(shadowOf(lm).locationUpdateListeners.isNotEmpty())   // waiting for a fix
        form.pause().stop().destroy()
        assertTrue(shadowOf(lm).locationUpdateListeners.isEmpty())
    }

    // ---------------------------------------------------------------- helpers

    private fun plate() = "粤B" + (plates.incrementAndGet() % 100_000).toString().padStart(5, '0')

    /**
     * Finds the user's cars by the user id behind the mobile number, keeping the server's order.
     */
    private fun myCars(mobile: String) = Jobs.server.cars().filter { it.userId == Jobs.server.user(mobile).id }

    /** The server's clock, which other tests may have moved on. */
    private fun serverNow(): LocalDateTime = LocalDateTime.now().plus(
            CommunityServer::class.java.getDeclaredField("clockShift").apply { isAccessible = true }.get(Jobs.server) as Duration)

    /**
     * Posts synchronously on the calling thread and returns the response body as text. A missing
     * body fails with a NullPointerException.
     */
    private fun post(path: String, body: RequestBody): String =
            OkHttpClient().newCall(Request.Builder().url(Jobs.server.baseUrl() + path).post(body).build()).execute().body()!!.string()

    /** Set-up through the endpoint the certification screen uses. */
    private fun addCar(mobile: String, carno: String) {
        // Sends the same multipart form the certification screen sends, with a freshly encoded
        // JPEG as the papers image.
        post("v1/parking/addcar", MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userid", Jobs.server.user(mobile).id.toString()).addFormDataPart("carno", carno)
                .addFormDataPart("papersimages", "papers.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg())).build())
    }

    /** A plate becomes a temporary one of the user once a payment order is made for its stay. */
    private fun tempPlate(mobile: String, stay: String) {
        // Creates an Alipay order with paytype 1 and the stay id as the order id, using an empty
        // body.
        post("v1/pay/alipay/createorder?paytype=1&orderid=$stay&userid=" + Jobs.server.user(mobile).id,
                RequestBody.create(null, ByteArray(0)))
    }

    /**
     * Encodes a 64 by 48 RGB image with one pixel set as JPEG. Its size is what the certification
     * test checks after the upload.
     */
    private fun jpeg(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB).apply { setRGB(3, 4, 0x3CC47C) }, "jpg", it)
    }.toByteArray()

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    private fun locateAt(lat: Double, lng: Double) {
        // Grants location, enables the GPS provider and simulates a location stamped with the
        // current wall-clock time.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
    }

    /**
     * The InputView keeps its text in its first child, an EditText. Setting that child's text
     * replaces anything typed earlier.
     */
    private fun type(input: InputView, text: String) = (input.getChildAt(0) as EditText).setText(text)

    /** Opens the pay dialog with [open], picks WeChat or Alipay and pays. */
    private fun choosePay(activity: Activity, open: () -> Unit, alipay: Boolean) {
        open()
        // Idling commits the dialog fragment tagged "pay", so it can be looked up. The chosen
        // channel's row is clicked before the pay button.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (activity.fragmentManager.findFragmentByTag("pay") as DialogFragment).dialog
        dialog.findViewById<View>(if (alipay) R.id.line_pay_zifu_select else R.id.line_pay_weixing_select).performClick()
        dialog.findViewById<View>(R.id.btn_pay).performClick()
    }

    /** The latest screen started, once there is one. */
    private fun startedFrom(activity: Activity): Intent {
        var started: Intent? = null
        // Polls until the shadow holds a started intent. Each read removes the intent from the
        // queue, so consecutive calls return consecutive screens.
        Jobs.waitUntil { started = shadowOf(activity).nextStartedActivity; started != null }
        return started!!
    }

    /** The list's rows holding [id], laid out on a phone-sized area. */
    private fun rows(rv: RecyclerView, id: Int): List<View> {
        // Measures and lays out the list at 1080 by 4000 pixels so that it binds all its rows. It
        // then keeps only children containing the given id, which leaves out rows of other kinds
        // such as headers.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(rv.left, rv.top, rv.left + 1080, rv.top + 4000)   // in its place, tall enough for every row
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(id) != null }
    }

    private fun texts(rv: RecyclerView, id: Int) = rows(rv, id).map { it.text(id) }

    /**
     * Returns a depth-first list of the view and all its descendants, with the view itself first.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A finger's tap at the middle of [v]'s place on the screen, through the window: the view on top there takes it. */
    private fun tap(activity: Activity, v: View) {
        // Aims at the middle of the view in window coordinates. Both events carry the same time,
        // and the looper is idled afterwards so that the click's work runs.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val (x, y) = at[0] + v.width / 2f to at[1] + v.height / 2f
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The place names of every location: Beijing. */
    @Implements(Geocoder::class)
    class BeijingGeocoder {
        /**
         * Every lookup returns a single address with province and city set to the same name,
         * whatever the coordinates.
         */
        @Implementation
        fun getFromLocation(lat: Double, lng: Double, max: Int) = listOf(Address(Locale.CHINA).apply { adminArea = "北京市"; locality = "北京市" })

        companion object {
            // Reports a geocoder as present, so code that checks for one goes on to call
            // getFromLocation.
            @JvmStatic @Implementation
            fun isPresent() = true
        }
    }

    companion object {
        /**
         * Shared by every test in the class and seeded from the clock, so a run does not start
         * from a fixed number. plate() takes the next value modulo 100000 and pads it to five
         * digits, so 7 becomes 粤B00007.
         */
        private val plates = AtomicLong(System.nanoTime() % 100_000)
    }
}
