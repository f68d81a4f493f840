/*
 * Shows a page whose button opens DownloadModActivity and, only when SplashActivity.usingAds is
 * true, fills the adView3 slot with a native express ad. onCreateView inflates the layout and
 * onViewCreated wires the button and the ad. The ad path sets muted video options, attaches video
 * and load listeners that only log, and then sends the request.
 */
package com.solrovex.furnituremod4

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions

class DownloadModFragment : Fragment() {
    /**
     * Both lateinit fields are assigned only inside the usingAds branch; touching them when ads
     * are off throws.
     */
    private lateinit var mAdView: NativeExpressAdView
    private lateinit var mVideoController: VideoController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_download_mod, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views are looked up through the host activity, not through the passed view; activity!!
        // throws if the fragment is not attached.
        val context = activity!!

        val downloadButton = context.findViewById<Button>(R.id.download_button)

        downloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // activity!! is checked again at click time, so a click after detaching throws.
                startActivity(Intent(activity!!.applicationContext, DownloadModActivity::class.java))
            }
        })

        if(SplashActivity.usingAds) {
            // Runs each time the view is created while ads are on.
            MobileAds.initialize(context.applicationContext, getString(R.string.admob_app_id))
            mAdView = context.findViewById(R.id.adView3)
            // Set before the load request below, so the ad's video starts muted.
            mAdView.videoOptions = VideoOptions.Builder().setStartMuted(true).build()

            // The listener below reads this controller to tell whether the loaded ad carries
            // video.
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
