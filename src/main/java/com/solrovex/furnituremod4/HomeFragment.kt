/*
 * Inflates the home page and, only when SplashActivity.usingAds is true, shows and loads a native
 * express ad in the adView1 slot. onViewCreated initializes Mobile Ads, sets muted video options,
 * attaches a video-end callback and a load listener that only log, and then requests the ad. When
 * ads are off, the slot keeps whatever visibility the layout gives it.
 */
package com.solrovex.furnituremod4

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions

class HomeFragment : Fragment() {
    /**
     * Assigned only when ads are on; lateinit access otherwise throws.
     */
    private lateinit var mAdView: NativeExpressAdView
    private lateinit var mVideoController: VideoController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if(SplashActivity.usingAds) {
            // activity!! throws if the fragment is detached; the ad view is looked up through the
            // activity, not the passed view.
            val context = activity!!
            MobileAds.initialize(context.applicationContext, getString(R.string.admob_app_id))
            mAdView = context.findViewById(R.id.adView1)
            // Only this page sets its ad slot visible before loading.
            mAdView.visibility = View.VISIBLE

            // Applied before loadAd, so ad video starts muted.
            mAdView.videoOptions = VideoOptions.Builder().setStartMuted(true).build()

            mVideoController = mAdView.videoController
            mVideoController.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    Log.d("MYLOG", "Video playback is finished.")
                    super.onVideoEnd()
                }
            })

            mAdView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // Call when an ad finishes loading.
                    if (mVideoController.hasVideoContent()) {
                        Log.d("MYLOG", "Received an ad that contains a video asset.")
                    } else {
                        Log.d("MYLOG", "Received an ad that does not contain a video asset.")
                    }
                }
            }

            // A default request with no extra targeting.
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }
    }
}
