/*
 * Sets up the toolbar, navigation drawer and NavController, and treats four destinations as top
 * level, so they show the drawer icon instead of an Up arrow. When SplashActivity.usingAds is
 * true, it also starts ads and gives the first three drawer items new click handlers. Each handler
 * navigates, closes the drawer and calls showInterstitial. initAds must run before
 * showInterstitial because mInterstitialAd is lateinit, and only those handlers call it, after
 * initAds has run.
 */
package com.solrovex.furnituremod4

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawerLayout : DrawerLayout = findViewById(R.id.drawer_layout)
        val navView : NavigationView = findViewById(R.id.nav_view)
        val navController : NavController = findNavController(R.id.nav_host_fragment)

        // Up on these destinations opens the drawer rather than popping; the fallback returning
        // false lets onSupportNavigateUp fall through to super.
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.nav_home
            , R.id.nav_instructions
            , R.id.nav_download
            , R.id.nav_rate))
                .setDrawerLayout(drawerLayout)
                .setFallbackOnNavigateUpListener { false }
                .build()

        setupActionBarWithNavController(navController, appBarConfiguration)
        // Installs the default drawer handling; with ads on, the listeners below take over the
        // items at indices 0 to 2, and any later items keep this default.
        navView.setupWithNavController(navController)

        if (SplashActivity.usingAds) {
            initAds()
            // As with setupWithNavController: one copy of a destination, just above the start one.
            val drawerNavOptions = NavOptions.Builder().setLaunchSingleTop(true)
                .setPopUpTo(navController.graph.startDestination, false).build()
            // Returning true from a MenuItem click listener consumes the click, so the
            // NavigationView handler installed above does not also run for this item.
            navView.menu.getItem(0)
                .setOnMenuItemClickListener {
                    navController.navigate(R.id.nav_home, null, drawerNavOptions)
                    drawerLayout.closeDrawers()
                    // Navigation runs first, so a shown ad covers the new destination.
                    showInterstitial()
                    true
                }

            navView.menu.getItem(1)
                .setOnMenuItemClickListener {
                    navController.navigate(R.id.nav_instructions, null, drawerNavOptions)
                    drawerLayout.closeDrawers()
                    showInterstitial()
                    true
                }

            navView.menu.getItem(2)
                .setOnMenuItemClickListener {
                    navController.navigate(R.id.nav_download, null, drawerNavOptions)
                    drawerLayout.closeDrawers()
                    showInterstitial()
                    true
                }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val nav = findNavController(R.id.nav_host_fragment)
        // Opens the drawer or pops the back stack; false from the fallback defers to the default
        // Up handling.
        return nav.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    private fun initAds() {

        // The SDK is initialized with the app id before the first ad request is made.
        MobileAds.initialize(this, getString(R.string.admob_app_id))

        //interstitials
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)

    }

    private fun showInterstitial() {
        // isLoaded is false while a request is pending or after it failed; in that case the click
        // only logs.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.")
        }
        // A new request follows every attempt, shown or not, so a later click may find an ad
        // ready.
        mInterstitialAd.loadAd(AdRequest.Builder().build())

    }
}
