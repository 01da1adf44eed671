/*
 * Starts a local community server and points the app at it through a system property. It then
 * builds whichever activity the package's launch intent names, with the 360dp by 640dp xhdpi
 * configuration and native graphics. After idling the main looper, it draws the window into a PNG
 * under target and prints every visible non-blank text. The server is stopped at the end.
 */
package com.dorvelio.xqwk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvelio.xqwk.backend.CommunityServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): the local community server, then the launcher activity under Robolectric,
 * a picture of its screen and its visible texts. Not a test: surefire's default names skip it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launch {

    @Test
    fun start() {
        val server = CommunityServer()
        // start(0) returns the server's base URL. The property is set before the activity is
        // built, so the app's requests go to this server.
        System.setProperty("xqwk.baseUrl", server.start(0))
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        // setup() has already laid the decor view out at the configured size. At xhdpi, 360dp by
        // 640dp gives a 720 by 1280 bitmap.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${cls.name} against ${server.baseUrl()}")
        println("Screen: $png")
        printTexts(root)
        server.stop()
    }

    private fun printTexts(view: View) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the class through JUnit so the Robolectric runner sets up Android. The exit
            // code is 0 only when the run succeeded.
            System.exit(if (JUnitCore.runClasses(Launch::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
