/*
 * Drives the app's login, password, splash and settings flows under Robolectric against the local
 * server that Jobs starts. It checks what the screens show and also what the server and the shared
 * preferences end up holding. Each test builds activities directly, clicks their views and passes
 * an intent it has taken through startedBy to the next screen it builds. Message dialogs are found
 * by a fragment tag equal to their text. waitUntil idles the main looper until a condition holds,
 * and that is how the tests wait for the server's answers.
 */
package com.dorvelio.xqwk

import android.Manifest
import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.dorvelio.xqwk.constant.Constant
import com.dorvelio.xqwk.ui.activity.ChangePhoneActivity
import com.dorvelio.xqwk.ui.activity.Home_Activity
import com.dorvelio.xqwk.ui.activity.LoginActivityTwo
import com.dorvelio.xqwk.ui.activity.MainActivity
import com.dorvelio.xqwk.ui.activity.SettingActivity
import com.dorvelio.xqwk.ui.activity.SettingPasswork
import com.dorvelio.xqwk.ui.activity.SettingPassworkTwoActivity
import com.dorvelio.xqwk.ui.activity.StartActivity
import com.dorvelio.xqwk.util.DataCleanManager
import com.squareup.picasso.PicassoProvider
import kotlinx.android.synthetic.main.activity_change_phone.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_main_login_two.login_btn2
import kotlinx.android.synthetic.main.activity_main_login_two.passwork_edt
import kotlinx.android.synthetic.main.activity_main_login_two.username_edt as phone2
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.android.synthetic.main.activity_setting_passwork.*
import kotlinx.android.synthetic.main.activity_setting_passwork_two.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.random.Random

/** What a returning user has granted; Picasso's provider, which Robolectric does not create. */
internal fun accountSetUp() {
    // Reading the lazy server starts it and sets the xqwk.baseUrl property, which must happen
    // before any activity builds the app's network client.
    Jobs.server
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
    Robolectric.setupContentProvider(PicassoProvider::class.java)
}

/** The next screen [a] starts. */
internal fun startedBy(a: Activity): Intent {
    // Polls with peek, which leaves the intent in place, then takes it with nextStartedActivity,
    // so a second call returns the screen started after it.
    Jobs.waitUntil { shadowOf(a).peekNextStartedActivity() != null }
    return shadowOf(a).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @Before
    fun setUp() = accountSetUp()

    private val server get() = Jobs.server
    /**
     * This is the same preferences file the app uses, named from the package name plus
     * Constant.SHARED_NAME; the tests read userid and token from it.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().let { it.getSharedPreferences(it.packageName + Constant.SHARED_NAME, Context.MODE_PRIVATE) }

    /**
     * A random password such as pw482913 has eight characters, so it passes the app's
     * six-character minimum, and it is unlikely to repeat between tests.
     */
    private fun password() = "pw" + Random.nextInt(100_000, 999_999)

    private fun assertOpens(cls: Class<*>, i: Intent) = assertEquals(cls.name, i.component!!.className)

    /**
     * Message dialogs use their text as their fragment tag, so the tag appearing means that
     * message shows; waitUntil throws after 30 seconds otherwise.
     */
    private fun dialog(a: Activity, text: String) = Jobs.waitUntil { a.fragmentManager.findFragmentByTag(text) != null }

    /** First SMS login of [mobile] and its first password [pw] on SettingPasswork. */
    private fun register(mobile: String, pw: String) {
        val set = Robolectric.buildActivity(SettingPasswork::class.java, startedBy(Jobs.signIn(mobile))).setup().get()
        set.setting_pw_edt1.setText(pw)
        set.setting_pw_edt2.setText(pw)
        set.setting_ok_edt.performClick()
        val home = startedBy(set)
        assertOpens(Home_Activity::class.java, home)
        // The loginType extra tells Home how it was reached: isLogin after setting a password,
        // isStar from the splash.
        assertEquals("isLogin", home.getStringExtra("loginType"))
    }

    /** The password screen as the SMS login screen opens it, [pw] typed for [mobile] and sent. */
    private fun passwordLogin(mobile: String, pw: String): LoginActivityTwo {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.pasworklogin_text.performClick()
        val two = Robolectric.buildActivity(LoginActivityTwo::class.java, startedBy(main)).setup().get()
        two.phone2.setText(mobile)
        two.passwork_edt.setText(pw)
        two.login_btn2.performClick()
        return two
    }

    @Test
    fun smsLoginWrongCodeShowsServersMessageFirstLoginSetsPassword() {
        val mobile = Jobs.newMobile()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.username_edt.setText(mobile)
        main.get_auth_btn.performClick()
        val code = Jobs.codeFor(main, mobile)
        // The wrong code still has six digits: the real code plus one, wrapped and padded, so
        // 123456 gives 123457 and 999999 gives 000000.
        main.auth_edt.setText(((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        main.login_btn.performClick()
        dialog(main, "验证码错误或已过期")
        assertNull(server.user(mobile))
        main.auth_edt.setText(code)
        main.login_btn.performClick()
        assertOpens(SettingPasswork::class.java, startedBy(main))
        // The user id is already stored at the code login, before any password is set.
        assertEquals("" + server.user(mobile).id, prefs.getString("userid", ""))
    }

    @Test
    fun firstPasswordOpensHomeAndLaterSmsLoginsOpenHome() {
        val mobile = Jobs.newMobile()
        register(mobile, password())
        // Once the server holds a password hash, signing the same number in again opens Home
        // instead of SettingPasswork.
        assertNotNull(server.user(mobile).passwordHash)
        assertOpens(Home_Activity::class.java, startedBy(Jobs.signIn(mobile)))
    }

    @Test
    fun passwordLoginShowsServersRefusalThenOpensHome() {
        val mobile = Jobs.newMobile()
        val pw = password()
        register(mobile, pw)
        // Drops the userid and token that the registration stored, so the asserts below see only
        // what the password login writes.
        prefs.edit().clear().commit()
        // A wrong password (pw plus x) must show the server's refusal as a dialog on the password
        // screen.
        dialog(passwordLogin(mobile, pw + "x"), "手机号或密码错误")
        assertOpens(Home_Activity::class.java, startedBy(passwordLogin(mobile, pw)))
        assertEquals("" + server.user(mobile).id, prefs.getString("userid", ""))
        assertTrue(prefs.getString("token", "")!!.isNotEmpty())
    }

    @Test
    fun mistakesShowTheAppsOwnMessages() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.login_btn.performClick()
        // Tapping login with empty fields shows the app's own message; a seven-digit number such
        // as 1391234 is refused when asking for a code.
        dialog(main, "请将信息填写完整")
        main.username_edt.setText("1391234")
        main.get_auth_btn.performClick()
        dialog(main, "号码格式错误")

        val set = Robolectric.buildActivity(SettingPasswork::class.java).setup().get()
        set.setting_pw_edt1.setText("abc123")
        set.setting_pw_edt2.setText("abc124")
        set.setting_ok_edt.performClick()
        assertEquals("两次输入的密码不一致", set.tv_pw_set_tip.text.toString())
        // With matching but five-character passwords, the tip changes from the mismatch message to
        // the length message.
        set.setting_pw_edt2.setText("abc12")
        set.setting_pw_edt1.setText("abc12")
        set.setting_ok_edt.performClick()
        assertEquals("密码少于6位数", set.tv_pw_set_tip.text.toString())

        dialog(passwordLogin(Jobs.newMobile(), "ab1"), "密码不能少于6位")
        val change = Robolectric.buildActivity(ChangePhoneActivity::class.java).setup().get()
        change.edit_changephone_number.setText("1380")
        change.get_auth_btn_changephone.performClick()
        dialog(change, "号码格式错误！")
    }

    @Test
    fun splashWithStoredLoginOpensHomeElseLogin() {
        fun splash(): Intent {
            val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
            // Advances the looper clock three seconds so that the splash's delayed start of the
            // next screen has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            return startedBy(start)
        }
        // Signs a new number in, which leaves a stored login, and discards what that sign-in
        // started so that the next started screen seen is the splash's.
        shadowOf(Jobs.signIn()).clearNextStartedActivities()
        val home = splash()
        assertOpens(Home_Activity::class.java, home)
        assertEquals("isStar", home.getStringExtra("loginType"))
        // With userid replaced by 999999 and the token left, the splash opens the login screen,
        // just as it does with no stored values.
        prefs.edit().putString("userid", "999999").commit()
        assertOpens(MainActivity::class.java, splash())
        prefs.edit().clear().commit()
        assertOpens(MainActivity::class.java, splash())
    }

    @Test
    fun backDuringTheSplashOpensNothing() {
        ShadowChoreographer.setPaused(true)   // the fade's frames come as the clock moves
        val start = Robolectric.buildActivity(StartActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Back is pressed after 500 ms of clock, well before the three seconds the splash test
        // waits, and the activity is then torn down; three more seconds must start nothing.
        start.get().onBackPressed()
        start.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(start.get()).nextStartedActivity)
    }

    @Test
    fun messageClosesWhileTheLoginScreenIsInTheBackground() {
        val login = Robolectric.buildActivity(MainActivity::class.java).setup()
        login.get().login_btn.performClick()
        dialog(login.get(), "请将信息填写完整")
        // State is saved before stop, as when the screen goes to the background; the message must
        // still close on its own afterwards.
        login.pause().saveInstanceState(Bundle()).stop()
        Jobs.waitUntil { login.get().fragmentManager.findFragmentByTag("请将信息填写完整") == null }
    }

    @Test
    fun turnedLoginScreenKeepsTheMessageUntilItCloses() {
        val login = Robolectric.buildActivity(MainActivity::class.java).setup()
        login.get().login_btn.performClick()
        dialog(login.get(), "请将信息填写完整")
        // Recreation rebuilds the activity; the dialog fragment comes back with its text, and two
        // seconds of clock then close it.
        login.recreate()
        val shown = login.get().fragmentManager.findFragmentByTag("请将信息填写完整") as DialogFragment
        assertEquals("请将信息填写完整", shown.dialog.findViewById<TextView>(R.id.tv_dialog_show).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(login.get().fragmentManager.findFragmentByTag("请将信息填写完整"))
    }

    @Test
    fun loginScreenTurnedWhileItsSpinnerShows() {
        val login = Robolectric.buildActivity(MainActivity::class.java).setup()
        login.get().username_edt.setText(Jobs.newMobile())
        login.get().get_auth_btn.performClick()
        // Commits pending fragment transactions at once, so the load spinner can be found before
        // the server's answer removes it.
        login.get().fragmentManager.executePendingTransactions()
        assertNotNull(login.get().fragmentManager.findFragmentByTag("load"))
        login.recreate()
        Jobs.waitUntil { login.get().fragmentManager.findFragmentByTag("load") == null }
    }

    @Test
    fun resetPasswordBySmsThenLogInWithTheNewOne() {
        val mobile = Jobs.newMobile()
        // Signing in leaves a stored login for the settings screen; its started intents are
        // dropped so that startedBy sees the settings screen's.
        shadowOf(Jobs.signIn(mobile)).clearNextStartedActivities()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.line_seting_chang_loger_passwork.performClick()
        val reset = Robolectric.buildActivity(SettingPassworkTwoActivity::class.java, startedBy(settings)).setup().get()
        assertTrue(reset.tv_setting_passwork_original.text.endsWith(mobile))
        reset.get_auth_btn_pw2.performClick()
        val pw = password()
        reset.auth_edt_pw2.setText(Jobs.codeFor(reset, mobile))
        reset.setting_pw_edt1_pw2.setText(pw)
        reset.setting_pw_edt2_pw2.setText(pw)
        reset.setting_ok_edt_pw2.performClick()
        Jobs.waitUntil { reset.isFinishing }
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        assertOpens(Home_Activity::class.java, startedBy(passwordLogin(mobile, pw)))
    }

    @Test
    fun changePhoneThenTheNextLoginUsesTheNewNumber() {
        val mobile = Jobs.newMobile()
        shadowOf(Jobs.signIn(mobile)).clearNextStartedActivities()
        val id = server.user(mobile).id
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.line_seting_chang_phone.performClick()
        val change = Robolectric.buildActivity(ChangePhoneActivity::class.java, startedBy(settings)).setup().get()
        assertTrue(change.tv_change_phone_original.text.endsWith(mobile))
        val newMobile = Jobs.newMobile()
        change.edit_changephone_number.setText(newMobile)
        change.get_auth_btn_changephone.performClick()
        change.auth_edt_changephone.setText(Jobs.codeFor(change, newMobile))
        change.btn_changephone_finish.performClick()
        assertOpens(MainActivity::class.java, startedBy(change))
        // The old number no longer maps to a user, and signing the new number in finds the same
        // user id.
        assertNull(server.user(mobile))
        Jobs.signIn(newMobile)
        assertEquals(id, server.user(newMobile).id)
    }

    @Test
    fun settingsClearCacheThenLogOut() {
        shadowOf(Jobs.signIn()).clearNextStartedActivities()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        File(settings.cacheDir, "page.html").writeBytes(ByteArray(5000))
        val size = DataCleanManager.getTotalCacheSize(settings)
        assertNotEquals("0K", size)
        settings.tv_clear_message.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_dialog_yes).performClick()
        // The first toast carries the size measured before clearing; after clearing, the size
        // reads 0K.
        assertTrue(ShadowToast.showedToast("缓存数据为$size") && ShadowToast.showedToast("数据清除成功"))
        assertEquals("0K", DataCleanManager.getTotalCacheSize(settings))

        settings.btn_home_exit.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_dialog_yes).performClick()
        // Logging out keeps the token key but sets it to an empty string; if the key were removed,
        // the null default would show instead.
        assertEquals("", prefs.getString("token", null))
        val login = startedBy(settings)
        assertOpens(MainActivity::class.java, login)
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, which clears the screens
        // behind it.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
