/*
 * Launches the app the way the launcher does and checks the first-run guide. The guide must be the
 * launch activity and have three pages. Its button must be visible once page 1 is selected, and
 * pressing it must start MainActivity. Launching the guide a second time must start StartActivity
 * instead.
 */
package com.dorvelio.xqwk

import android.os.Looper
import android.view.View
import com.dorvelio.xqwk.ui.activity.MainActivity
import com.dorvelio.xqwk.ui.activity.WelComeActivity
import kotlinx.android.synthetic.main.activity_wel_come.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    @Test
    fun launcherShowsGuideOnceAndItsButtonOpensLogin() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(WelComeActivity::class.java.name, launch.component!!.className)

        val guide = Robolectric.buildActivity(WelComeActivity::class.java, launch).setup().get()
        assertEquals(3, guide.viewPager_weclome.adapter!!.count)
        guide.viewPager_weclome.currentItem = 1
        // Idling the main looper lets anything the page switch posted run before the button's
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, guide.btn_welcome.visibility)
        guide.btn_welcome.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)

        // The guide is shown once: a second start goes straight on to the splash.
        val again = Robolectric.buildActivity(WelComeActivity::class.java, launch).setup().get()
        // The class name is compared as a string and not through a class reference.
        assertEquals("com.dorvelio.xqwk.ui.activity.StartActivity",
                shadowOf(again).nextStartedActivity.component!!.className)
    }
}
