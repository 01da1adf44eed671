package com.dorvelio.xqwk

import android.app.Activity
import android.os.Looper
import com.dorvelio.xqwk.backend.CommunityServer
import com.dorvelio.xqwk.ui.activity.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicLong

/** What the job tests share: the local community server of this JVM, waiting, signing in. */
object Jobs {

    /** Started once; the app is pointed at it before its Retrofit client is first built. */
    val server: CommunityServer by lazy {
        CommunityServer().also { System.setProperty("xqwk.baseUrl", it.start(0)) }
    }

    private val mobiles = AtomicLong(System.nanoTime() % 100_000_000L)

    /** A mobile number no other test of this run has used. */
    fun newMobile(): String = "139" + (mobiles.incrementAndGet() % 100_000_000L).toString().padStart(8, '0')

    /** Runs the main looper until [done] holds, waiting for the app's calls to the server. */
    fun waitUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** The code sent to [mobile], once [screen] has the request's answer: the shared loading dialog is gone, as a user waits for it. */
    fun codeFor(screen: Activity, mobile: String): String {
        waitUntil { server.lastAuthCode(mobile) != null && screen.fragmentManager.findFragmentByTag("load") == null }
        return server.lastAuthCode(mobile)!!
    }

    /** Signs [mobile] in with an SMS code on the login screen; returns the screen. */
    fun signIn(mobile: String = newMobile()): MainActivity {
        server
        val login = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login.username_edt.setText(mobile)
        login.get_auth_btn.performClick()
        login.auth_edt.setText(codeFor(login, mobile))
        login.login_btn.performClick()
        // The permission request of onCreate is a started activity too: wait for the next screen.
        waitUntil {
            shadowOf(login).peekNextStartedActivity()?.component?.className
                    .let { it != null && (it.endsWith("Home_Activity") || it.endsWith("SettingPasswork")) } &&
                    login.fragmentManager.findFragmentByTag("load") == null
        }
        return login
    }

    /** Calls the server as the app would; the answer's body. */
    fun http(method: String, path: String): String =
            (URL(server.baseUrl() + path).openConnection() as HttpURLConnection).run { requestMethod = method; inputStream.reader().readText() }

    /** Signs a fresh mobile in as the property-certified owner [name] of seed room [uuid]; its user id. */
    fun resident(uuid: String, name: String): Int {
        val mobile = newMobile()
        shadowOf(signIn(mobile)).clearNextStartedActivities() // what signing in started
        val id = server.user(mobile).id
        http("POST", "v1/identification?userid=$id&type=0&roomuuid=$uuid&username=" + URLEncoder.encode(name, "UTF-8"))
        server.approveIdentification(server.records().last { it.userId == id }.id, null)
        return id
    }
}
