/*
 * Turns mediation callbacks for a loaded ad into subclass hooks, keeping per-ad state in an
 * AdImpression. onAdLoadSuccess creates the impression for non-bid ads and registers this object
 * for expiry. The later click, show, impression, show-failure and expiry callbacks read and update
 * that impression's flags. They then hand off to onClick, onImpression, onShowFailed or
 * handleExpiredAd through CASHandler.main. Exceptions from onClick, onImpression and
 * handleExpiredAd are caught and logged instead of reaching the network's callback.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.ExceptionFormatter
import com.velvovik.internal.services.AdServiceEvent
import com.velvovik.internal.services.Services
import com.velvovik.internal.content.screen.RewardedAd
import com.velvovik.internal.content.wrapper.AdImpression
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationAdExpiresCallback
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.OnAdImpressionListener
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS

internal abstract class ListeningAdContent(context: Context?, request: CoreAdRequest)
    : BaseAdLoader(context, request), MediationAdListener, MediationAdExpiresCallback {

    final override val contextService: ContextService
        get() = Services.contextService

    /**
     * Null until a non-bid ad loads; while null, the callbacks below skip their impression steps.
     */
    @JvmField
    var impression: AdImpression? = null

    @JvmField
    var impressionListener: OnAdImpressionListener? = null

    override fun reset(force: Boolean) {
        super.reset(force)
    }

    final override fun onAdClicked(ad: MediationAd) {
        if (CAS.settings.debugMode) {
            // Source id 32 takes the name from the ad itself; any other id is looked up through
            // AdNetwork.getDisplayName.
            val adSource = if (ad.getSourceId() == 32)
                ad.getSourceName() else AdNetwork.getDisplayName(ad.getSourceId())
            Log.println(Log.DEBUG, "CAS.AI", logTag + " > " + adSource + ": Click")
        }

        impression?.let { impression ->
            if (!impression.testAndSetFlag(8)) {
                impression.adapter.eventLog.logEvent(4, impression.format, ad)
            }
        }

        CASHandler.main {
            try {
                onClick(ad)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    logTag + ": On Ad Clicked" + ExceptionFormatter.format(e, StringBuilder(": "))
                )
            }
        }
    }

    abstract fun onClick(ad: MediationAd)

    abstract fun onImpression(impression: AdImpression)

    override fun onAdShowed(ad: MediationAd) {
        impression?.markShown(ad)
    }

    final override fun onAdImpression(ad: MediationAd) {
        val impression = impression ?: return
        if (impression.recordImpression(ad)) {
            // If flag 1 is not yet set, onAdShowed runs first, so the impression is marked shown
            // before onImpression is dispatched.
            if (impression.flags and 1 != 1) {
                onAdShowed(ad)
            }
            CASHandler.main {
                try {
                    onImpression(impression)
                } catch (e: Throwable) {
                    Log.println(
                        Log.ERROR, "CAS.AI",
                        logTag + ": On Ad Impression" + ExceptionFormatter.format(e, StringBuilder(": "))
                    )
                }
            }
        }
    }

    final override fun onAdExpired(ad: MediationAd) {
        CASHandler.main {
            try {
                handleExpiredAd(ad)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    logTag + ": On Ad Expired" + ExceptionFormatter.format(e, StringBuilder(": "))
                )
            }
        }
    }

    abstract fun onShowFailed(ad: MediationAd, error: AdError)

    final override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
        impression?.let { impression ->
            impression.flags = 19
            if (error.code == AdError.INTERNAL_ERROR) {
                CASHandler.post(
                    AdServiceEvent(128, impression.casId, error, impression.sourceId, impression.format, null)
                )
            }
        }
        // Unlike the other dispatches, onShowFailed is not wrapped in a try, and it runs even when
        // no impression exists.
        CASHandler.main { onShowFailed(ad, error) }
    }

    override fun onUserEarnedReward(ad: MediationAd) {
    }

    override fun onAdDismissed(ad: MediationAd) {
    }

    /**
     * With no current activity the show fails with AdError(13) and null is returned to the
     * network.
     */
    final override fun requireUIContext(ad: MediationAd): Activity? {
        val activity = Services.contextService.activityOrNull
        if (activity != null) {
            return activity
        }
        onAdFailedToShow(ad, AdError(13))
        return null
    }

    fun handleExpiredAd(ad: MediationAd) {
        if (ad != this.ad) { // Ignore expiration of an ad that is no longer current
            return
        }
        val adSource = if (ad.getSourceId() == 32)
            ad.getSourceName() else AdNetwork.getDisplayName(ad.getSourceId())
        Log.println(Log.WARN, "CAS.AI", logTag + " > " + adSource + ": Ad Expired")
        // While a load is in progress the expiry is only logged; otherwise a forced reset runs,
        // then a reload or an EXPIRED failure depending on autoReload.
        if (loading) {
            return
        }
        reset(true)
        if (autoReload) {
            startLoad(null)
        } else {
            notifyAdFailed(AdError.EXPIRED)
        }
    }

    final override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // Bid results go straight to the base class with no impression and no expiry callback.
        if (ad is MediationAdBid) {
            super.onAdLoadSuccess(request, ad)
            return
        }
        this.impression = AdImpression(
            ad,
            if (this is RewardedAd) AdFormat.REWARDED else this.request.format,
            this.request.casId
        )
        // Registered before the base class hears of the success, so a later expiry reaches
        // onAdExpired.
        ad.setExpiresCallback(this)
        super.onAdLoadSuccess(request, ad)
    }
}
