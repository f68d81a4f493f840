package com.solrovex.furnituremod4

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the app as Android's launcher would, with Robolectric as the host: the launcher activity
 * is found through PackageManager, the main looper is idled in real time until that activity
 * starts the next one, and that one is launched too. Prints each screen and saves it as
 * target/<activity>.png. Run with `mvn -B test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        // Resolves the manifest's launcher activity. The !! fails the test if the package declares
        // none.
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The first screen has up to 120 s of real time to hand over. A null result fails here.
        val main = launch(awaitStartedActivity(120_000)!!)
        val title = main.findViewById<Toolbar>(R.id.toolbar).title.toString()
        println("On screen: ${main.javaClass.simpleName}, toolbar title: $title")
        assertEquals(app.getString(R.string.menu_home), title)
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        println("On screen: ${type.simpleName}")
        val view = activity.window.decorView
        // createBitmap throws on a zero width or height, so this relies on setup() having laid out
        // the decor view.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, which Maven sets to the module root, so
        // target/ exists.
        FileOutputStream("target/${type.simpleName}.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return activity
    }
}

/** Idles the main looper in real time, in 100 ms steps, until an activity is started or [millis] pass. */
fun awaitStartedActivity(millis: Long): Intent? {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        // Both clocks advance 100 ms per step. Real sleeps let wall-clock timers fire, and idling
        // runs delayed looper posts.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // nextStartedActivity consumes the intent, so each started activity is returned once.
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
    }
    return null
}
