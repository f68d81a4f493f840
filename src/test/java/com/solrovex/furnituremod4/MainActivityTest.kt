/*
 * Robolectric tests of MainActivity's navigation drawer, each on a fresh activity built by the
 * field initialisers. pick opens the drawer without animation and fires a menu item as a tap
 * would. It then advances the main looper while drawing, so the close animation has run before any
 * assertion. Items 0 to 2 must move the NavController to the destination with the item's id and
 * set the toolbar title. Item 3 must start a store intent. The download screen's button must start
 * DownloadModActivity.
 */
package com.solrovex.furnituremod4

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
    private val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
    private val navController = activity.findNavController(R.id.nav_host_fragment)

    /** Opens the drawer, picks the item at [position], and lets the drawer's close animation run. */
    private fun pick(position: Int) {
        drawer.openDrawer(GravityCompat.START, false)
        menu.performIdentifierAction(menu.getItem(position).itemId, 0)
        val bitmap = Bitmap.createBitmap(drawer.width, drawer.height, Bitmap.Config.ARGB_8888)
        // 20 steps of 50 ms give the close animation one second of looper time, with a frame drawn
        // after each step.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            activity.window.decorView.draw(Canvas(bitmap))
        }
    }

    @Test
    fun drawerItemsNavigateSetTheTitleAndCloseTheDrawer() {
        // The order 1, 2, 0 makes each pick leave a different destination and ends back on home.
        for ((position, label) in listOf(1 to R.string.menu_instructions, 2 to R.string.menu_download, 0 to R.string.menu_home)) {
            pick(position)
            assertEquals(menu.getItem(position).itemId, navController.currentDestination?.id)
            assertEquals(activity.getString(label), activity.supportActionBar?.title.toString())
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        }
    }

    @Test
    fun rateOpensTheStorePage() {
        // Item 3 is not a destination; the test expects an ACTION_VIEW intent for this package's
        // market page instead.
        pick(3)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=${activity.packageName}", intent.dataString)
    }

    @Test
    fun homeShowsItsAd() {
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adView1).visibility)
    }

    @Test
    fun downloadButtonOpensDownloadModActivity() {
        pick(2)
        activity.findViewById<Button>(R.id.download_button).performClick()
        assertEquals(DownloadModActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
