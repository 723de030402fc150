/*
 * Runs a rewarded video through AppLovin's incentivized interstitial and reports to the mediation
 * layer through the AppLovinScreenAd base. A request with a bid response is loaded by the base
 * through the ad service. Otherwise the interstitial preloads the zone's ad, and the base's
 * adReceived or failedToReceiveAd finishes the request. During a show the playback listener
 * records whether the video finished, and adHidden grants the reward from that flag before passing
 * on the dismiss. The server-side reward callbacks are no-ops.
 */
package com.velvovik.adapters.applovin

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.velvovik.adapters.applovin.core.AppLovinAdManager
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError

internal class AppLovinRewardedAd(zone: String) : AppLovinScreenAd(zone), AppLovinAdRewardListener,
    AppLovinAdVideoPlaybackListener {

    private var incentivizedAd: AppLovinIncentivizedInterstitial? = null
    /**
     * Set by videoPlaybackEnded and reset at each show, so a finished video from an earlier show
     * cannot reward a later one.
     */
    private var videoCompleted = false

    override fun adHidden(appLovinAd: AppLovinAd?) {
        // Reward only when the video playback was completed
        if (videoCompleted){
            getListener()?.onUserEarnedReward(this)
        }
        // The dismiss is reported after the reward, so the listener sees the reward first.
        super.adHidden(appLovinAd)
    }

    override fun destroy() {
        super.destroy()
        incentivizedAd = null
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        // Bid loads go through the base's token load, which leaves incentivizedAd null until
        // showScreen creates one.
        if (request.bidResponse != null){
            super.loadAd(request)
            return
        }
        // Stored before preload so the base callbacks can complete this request.
        pendingRequest = request
        // Throws NullPointerException if AppLovinAdManager has no SDK.
        val sdk = AppLovinAdManager.appLovinSdk!!
        val interstitial = AppLovinIncentivizedInterstitial.create(unitId, sdk)
        interstitial.preload(this)
        incentivizedAd = interstitial
    }

    override fun showScreen(listener: MediationAdListener) {
        val adObj = ad
        val sdk = AppLovinAdManager.appLovinSdk
        // A show needs both a loaded ad and the SDK; otherwise it fails as NOT_READY.
        if (adObj == null || sdk == null) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }
        // Without a UI context the method returns with no further callback from here.
        val activity = listener.requireUIContext(this) ?: return
        videoCompleted = false
        val incentivized = incentivizedAd
        if (incentivized != null){
            // A preloaded interstitial shows the ad it loaded itself, and this object fills all
            // four listener slots.
            incentivized.show(activity, this, this, this, this)
        } else {
            val created = AppLovinIncentivizedInterstitial.create(unitId, sdk)
            incentivizedAd = created
            // For a bid load, a new interstitial is made and given the stored ad explicitly.
            created?.show(adObj, activity, this, this, this, this)
        }
    }

    override fun userOverQuota(appLovinAd: AppLovinAd?, response: MutableMap<String, String>?) {

    }

    override fun userRewardRejected(appLovinAd: AppLovinAd?, response: MutableMap<String, String>?) {

    }

    override fun userRewardVerified(appLovinAd: AppLovinAd?, response: MutableMap<String, String>?) {

    }

    override fun validationRequestFailed(appLovinAd: AppLovinAd?, errorCode: Int) {

    }

    override fun videoPlaybackBegan(appLovinAd: AppLovinAd?) {

    }

    override fun videoPlaybackEnded(appLovinAd: AppLovinAd?, percentViewed: Double, video: Boolean) {
        // Only this Boolean decides the reward; percentViewed is ignored.
        videoCompleted = video
    }

}
