/*
 * Before any activity exists, starts a LocalServer, puts its URL in the system property named by
 * RetrofitProvider.SERVER_PROPERTY and posts the battery broadcast. The manifest's launcher
 * activity is set up only to learn which activity it starts; that one is then built, shown and
 * given time to settle, and finally walked for its texts and drawn.
 */
package run

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.ad.core.RetrofitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.LocalServer
import java.io.File

/**
 * The start command (README), not a test: starts the app as a phone would, with the battery at
 * -Dtemperature (tenths of a degree), runs the manifest's launcher activity to the screen it
 * opens, prints that screen and writes a picture of it to target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = LocalServer.start()
        System.setProperty(RetrofitProvider.SERVER_PROPERTY, server.url)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, System.getProperty("temperature", "356").toInt()))
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val first = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<android.app.Activity>, launcher)
            .setup().get()
        // This is the first activity the launcher started; if it started none, this is null and
        // the next line throws.
        val next = shadowOf(first).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next)
            .setup().visible().get()
        // Waits about one second in 50 rounds: each round runs the queued main-thread work, then
        // sleeps 20 ms so work on other threads can post back.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        println("Screen: ${screen.javaClass.name}")
        val root = screen.window.decorView
        // Walks the view tree depth-first; an invisible or gone view hides its whole subtree, and
        // only TextViews with text are printed.
        fun texts(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
            if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
        }
        texts(root)
        // The bitmap is sized to the decor view as laid out; createBitmap throws if either size is
        // zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/${screen.javaClass.simpleName}.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality value of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${file.absolutePath}")
        server.stop()
    }
}
