package com.dorvelio.xqwk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.dorvelio.xqwk.ui.activity.ChangePhoneActivity
import com.dorvelio.xqwk.ui.activity.Home_Activity
import com.dorvelio.xqwk.ui.activity.LoginActivityTwo
import com.dorvelio.xqwk.ui.activity.MainActivity
import com.dorvelio.xqwk.ui.activity.SettingActivity
import com.dorvelio.xqwk.ui.activity.SettingPasswork
import com.dorvelio.xqwk.ui.activity.SettingPassworkTwoActivity
import com.dorvelio.xqwk.ui.activity.StartActivity
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import kotlinx.android.synthetic.main.activity_change_phone.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_main_login_two.login_btn2
import kotlinx.android.synthetic.main.activity_main_login_two.passwork_edt
import kotlinx.android.synthetic.main.activity_main_login_two.username_edt as phone2
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.android.synthetic.main.activity_setting_passwork.*
import kotlinx.android.synthetic.main.activity_setting_passwork_two.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.squareup.picasso.Picasso
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.random.Random

/** Steps of the account screens the job tests share. */
internal object AccountSteps {
    /** What a user of these screens has granted before; Picasso's context, which its provider gives on a device. */
    fun setUp() {
        Jobs.server // before any screen builds the app's Retrofit client
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        // Robolectric does not create manifest providers.
        try { Picasso.setSingletonInstance(Picasso.Builder(app).build()) } catch (e: IllegalStateException) {}
    }

    fun started(a: Activity): Intent {
        Jobs.waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /** The code sent to [mobile] once [a] has the answer: its loading dialog (one shared instance) is gone, as a user waits for it. */
    fun codeFor(a: Activity, mobile: String): String {
        Jobs.waitUntil { Jobs.server.lastAuthCode(mobile) != null && a.fragmentManager.findFragmentByTag("load") == null }
        return Jobs.server.lastAuthCode(mobile)!!
    }

    /** Signs [mobile] in on the SMS login screen as Jobs.signIn does, tapping login only once the code request is answered. */
    fun signIn(mobile: String = Jobs.newMobile()): MainActivity {
        val login = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login.username_edt.setText(mobile)
        login.get_auth_btn.performClick()
        login.auth_edt.setText(codeFor(login, mobile))
        login.login_btn.performClick()
        Jobs.waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        return login
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @Before
    fun setUp() = AccountSteps.setUp()

    private val server get() = Jobs.server
    private val prefs get() = RuntimeEnvironment.getApplication()
            .getSharedPreferences(RuntimeEnvironment.getApplication().packageName + com.dorvelio.xqwk.constant.Constant.SHARED_NAME, Context.MODE_PRIVATE)

    private fun password() = "pw" + Random.nextInt(100_000, 999_999)

    private fun assertOpens(cls: Class<*>, i: Intent) = assertEquals(cls.name, i.component!!.className)

    private fun dialog(a: Activity, text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull("dialog $text", a.fragmentManager.findFragmentByTag(text))
    }

    /** First SMS login of [mobile], then its first password: the account exists with [pw]. */
    private fun register(mobile: String, pw: String) {
        val next = AccountSteps.started(AccountSteps.signIn(mobile))
        assertOpens(SettingPasswork::class.java, next)
        val set = Robolectric.buildActivity(SettingPasswork::class.java, next).setup().get()
        set.setting_pw_edt1.setText(pw)
        set.setting_pw_edt2.setText(pw)
        set.setting_ok_edt.performClick()
        val home = AccountSteps.started(set)
        assertOpens(Home_Activity::class.java, home)
        assertEquals("isLogin", home.getStringExtra("loginType"))
    }

    /** The password screen as the SMS login screen opens it, signed in with [mobile] and [pw]. */
    private fun passwordLogin(mobile: String, pw: String): LoginActivityTwo {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.pasworklogin_text.performClick()
        val two = Robolectric.buildActivity(LoginActivityTwo::class.java, AccountSteps.started(main)).setup().get()
        two.phone2.setText(mobile)
        two.passwork_edt.setText(pw)
        two.login_btn2.performClick()
        Jobs.waitUntil { shadowOf(two).peekNextStartedActivity() != null || two.fragmentManager.fragments.any { it is DialogShow2 } }
        return two
    }

    @Test
    fun smsLoginFirstTimeSetsPasswordThenLaterLoginsOpenHome() {
        val mobile = Jobs.newMobile()
        register(mobile, password())
        assertNotNull(server.user(mobile).passwordHash)
        val later = AccountSteps.signIn(mobile)
        assertOpens(Home_Activity::class.java, AccountSteps.started(later))
        assertEquals(mobile, prefs.getString("username", ""))
        assertEquals("" + server.user(mobile).id, prefs.getString("userid", ""))
    }

    @Test
    fun passwordLoginOpensHome() {
        val mobile = Jobs.newMobile()
        val pw = password()
        register(mobile, pw)
        prefs.edit().clear().commit()
        val two = passwordLogin(mobile, pw)
        assertOpens(Home_Activity::class.java, shadowOf(two).nextStartedActivity)
        assertEquals("" + server.user(mobile).id, prefs.getString("userid", ""))
        assertTrue(prefs.getString("token", "")!!.isNotEmpty())
    }

    @Test
    fun mistakesShowTheAppsOwnMessagesAndRefusalsTheServers() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.username_edt.setText("1391234")
        main.get_auth_btn.performClick()
        dialog(main, "号码格式错误")
        main.login_btn.performClick()
        dialog(main, "请将信息填写完整")
        // A wrong code: the server's message.
        val mobile = Jobs.newMobile()
        main.username_edt.setText(mobile)
        main.get_auth_btn.performClick()
        main.auth_edt.setText(((AccountSteps.codeFor(main, mobile).toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        main.login_btn.performClick()
        Jobs.waitUntil { main.fragmentManager.findFragmentByTag("验证码错误或已过期") != null }
        assertNull(server.user(mobile))

        val set = Robolectric.buildActivity(SettingPasswork::class.java).setup().get()
        set.setting_pw_edt1.setText("abc123")
        set.setting_pw_edt2.setText("abc124")
        set.setting_ok_edt.performClick()
        assertEquals("两次输入的密码不一致", set.tv_pw_set_tip.text.toString())
        set.setting_pw_edt2.setText("abc12")
        set.setting_pw_edt1.setText("abc12")
        set.setting_ok_edt.performClick()
        assertEquals("密码少于6位数", set.tv_pw_set_tip.text.toString())

        val registered = Jobs.newMobile()
        register(registered, password())
        wrongLogin(registered, "zz9999z", "手机号或密码错误")
        wrongLogin(registered, "ab1", "密码不能少于6位")
    }

    private fun wrongLogin(mobile: String, pw: String, message: String) {
        val two = passwordLogin(mobile, pw)
        assertNull(shadowOf(two).nextStartedActivity)
        dialog(two, message)
    }

    @Test
    fun splashWithStoredLoginOpensHomeElseLogin() {
        fun splash(): Intent {
            val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            return AccountSteps.started(start)
        }
        val mobile = Jobs.newMobile()
        register(mobile, password())
        val home = splash()
        assertOpens(Home_Activity::class.java, home)
        assertEquals("isStar", home.getStringExtra("loginType"))
        prefs.edit().putString("userid", "999999").commit()
        assertOpens(MainActivity::class.java, splash())
        prefs.edit().clear().commit()
        assertOpens(MainActivity::class.java, splash())
    }

    @Test
    fun resetPasswordBySmsThenLogInWithTheNewOne() {
        val mobile = Jobs.newMobile()
        val old = password()
        register(mobile, old)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.line_seting_chang_loger_passwork.performClick()
        val reset = Robolectric.buildActivity(SettingPassworkTwoActivity::class.java, AccountSteps.started(settings)).setup().get()
        assertTrue(reset.tv_setting_passwork_original.text.endsWith(mobile))
        reset.get_auth_btn_pw2.performClick()
        val pw = password()
        reset.auth_edt_pw2.setText(AccountSteps.codeFor(reset, mobile))
        reset.setting_pw_edt1_pw2.setText(pw)
        reset.setting_pw_edt2_pw2.setText(pw)
        reset.setting_ok_edt_pw2.performClick()
        Jobs.waitUntil { reset.isFinishing }
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(passwordLogin(mobile, old)).nextStartedActivity)
        assertOpens(Home_Activity::class.java, shadowOf(passwordLogin(mobile, pw)).nextStartedActivity)
    }

    @Test
    fun changePhoneThenTheNextLoginUsesTheNewNumber() {
        val mobile = Jobs.newMobile()
        register(mobile, password())
        val id = server.user(mobile).id
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.line_seting_chang_phone.performClick()
        val change = Robolectric.buildActivity(ChangePhoneActivity::class.java, AccountSteps.started(settings)).setup().get()
        assertTrue(change.tv_change_phone_original.text.endsWith(mobile))
        change.edit_changephone_number.setText("1380")
        change.get_auth_btn_changephone.performClick()
        dialog(change, "号码格式错误！")
        val newMobile = Jobs.newMobile()
        change.edit_changephone_number.setText(newMobile)
        change.get_auth_btn_changephone.performClick()
        change.auth_edt_changephone.setText(AccountSteps.codeFor(change, newMobile))
        change.btn_changephone_finish.performClick()
        assertOpens(MainActivity::class.java, AccountSteps.started(change))
        assertNull(server.user(mobile))
        assertOpens(Home_Activity::class.java, AccountSteps.started(AccountSteps.signIn(newMobile)))
        assertEquals(id, server.user(newMobile).id)
    }
}
