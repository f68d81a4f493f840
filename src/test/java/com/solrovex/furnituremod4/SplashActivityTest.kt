/*
 * Robolectric tests of how SplashActivity hands over to MainActivity. With ads off, it waits on a
 * timer. After a failed ad load, it waits on a longer timer. When the ad listener reports a load,
 * it hands over at once. The ad callbacks are called directly on the activity's
 * mInterstitialSplash instead of waiting for a real ad.
 */
package com.solrovex.furnituremod4

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * usingAds is shared static state, so it is restored after each test to keep a false value
     * from leaking into later tests.
     */
    @After
    fun adsBackOn() {
        SplashActivity.usingAds = true
    }

    /** Waits for the splash to hand over and checks that it took at least [delay] ms. */
    private fun assertMainActivityAfter(delay: Long, started: Long) {
        // Waits up to two seconds beyond delay; for example, 6500 ms allows 8500 ms before giving
        // up with null.
        val next = awaitStartedActivity(delay + 2000)
        assertEquals(MainActivity::class.java.name, next?.component?.className)
        assertTrue(System.currentTimeMillis() - started >= delay)
    }

    @Test
    fun withAdsOffMainActivityFollowsTheTimer() {
        SplashActivity.usingAds = false
        val started = System.currentTimeMillis()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertMainActivityAfter(6500, started)
    }

    @Test
    fun afterAFailedAdLoadMainActivityFollowsTheTimer() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val started = System.currentTimeMillis()
        splash.mInterstitialSplash.adListener.onAdFailedToLoad(2)
        assertMainActivityAfter(10500, started)
    }

    @Test
    fun aLoadedCallbackWithNoAdStartsMainActivityAndLoadsAgain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val first = splash.mInterstitialSplash
        first.adListener.onAdLoaded()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
        // A new interstitial object is expected to replace the one whose callback fired.
        assertNotSame(first, splash.mInterstitialSplash)
    }
}
