/*
 * Shows a circular progress bar that fills over 5.5 s, then opens MainActivity. With usingAds
 * false, a fixed 6.5 s Timer opens it. With ads on, interstitial load callbacks decide when it
 * opens. usingAds is a companion flag that MainActivity reads too. The timer field holds the
 * latest Timer so onDestroy can cancel it.
 */
package com.solrovex.furnituremod4

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import java.util.Timer
import java.util.TimerTask

class SplashActivity : AppCompatActivity() {

    private lateinit var circularProgressBar: CircularProgressBar
    var mInterstitialSplash = InterstitialAd(this)
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        circularProgressBar = findViewById(R.id.cp)
        circularProgressBar.setProgressBarWidth(20f)   // in DP
        circularProgressBar.setBackgroundProgressBarWidth(10f)  // in DP
        circularProgressBar.setProgressWithAnimation(100f, 5500)

        if (usingAds) {

            MobileAds.initialize(this, getString(R.string.admob_app_id))
            loadInter(0)

        }   else {
            // TimerTask.run executes on the Timer's own thread, not the main thread.
            Timer().also { timer = it }.schedule(object : TimerTask() {
                override fun run() {
                    startMainActivity()
                }
            }, 6500)
        }

    }

    /** A screen closed before its timer fires starts nothing. */
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    private fun startMainActivity() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        finish()
    }

    /**
     * id is only incremented and passed on; each call replaces mInterstitialSplash with a new ad
     * object.
     */
    private fun loadInter(id: Int) {

        mInterstitialSplash = InterstitialAd(this)
        mInterstitialSplash.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialSplash.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Read before startMainActivity, which also calls finish() on this screen.
                val loaded = mInterstitialSplash.isLoaded
                startMainActivity()
                if (loaded) {
                    mInterstitialSplash.show()
                } else {
                    // If the ad is not ready, a new load starts with a fresh ad object.
                    loadInter(id+1)
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Storing it in timer lets onDestroy cancel this 10.5 s wait as well.
                Timer().also { timer = it }.schedule(object : TimerTask() {
                    override fun run() {
                        // Moves the ad check and navigation from the Timer thread onto the main
                        // thread.
                        runOnUiThread {
                            val loaded = mInterstitialSplash.isLoaded
                            startMainActivity()
                            if (loaded) {
                                mInterstitialSplash.show()
                            }
                        }
                    }
                }, 10500)
            }
        }
        val adRequestSplash = AdRequest.Builder().build()
        mInterstitialSplash.loadAd(adRequestSplash)
    }

    companion object {
        /**
         * Defaults to true and persists for the process lifetime.
         */
        var usingAds = true
    }
}
