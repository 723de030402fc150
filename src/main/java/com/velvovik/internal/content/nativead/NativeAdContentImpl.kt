/*
 * Adapts one mediation native ad to the public native content type and routes its events to the
 * app. Every content property simply reads the wrapped ad, while an AdImpression wrapper keeps
 * per-ad state used for impressions, shown marking, click logging and release. At construction the
 * object registers itself as the ad's listener and expiry callback, so mediation events arrive
 * here. Each app callback is posted to the main thread and any exception it throws is logged
 * instead of propagating. destroy releases tracking only if the wrapper flag test allows it, then
 * always destroys the ad.
 */
package com.velvovik.internal.content.nativead

import android.app.Activity
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import com.velvovik.internal.ExceptionFormatter
import com.velvovik.internal.content.wrapper.AdImpression
import com.velvovik.internal.services.Services
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdExpiresCallback
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.OnAdImpressionListener
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.nativead.NativeAdContent
import com.velvovik.sdk.nativead.NativeAdContentCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS

internal class NativeAdContentImpl(
    ad: MediationNativeAdContent,
    private val callback: NativeAdContentCallback,
    val adChoicesPlacement: Int,
    casId: String
) : NativeAdContent(), MediationAdListener, MediationAdExpiresCallback {

    val content = ad
    /**
     * Initialized before the init block, so the wrapper already exists if the ad reports an event
     * as soon as the listener is registered.
     */
    val wrapper = AdImpression(ad, AdFormat.NATIVE, casId)

    init {
        ad.setExpiresCallback(this)
        ad.setListener(this)
    }

    override fun onAdClicked(ad: MediationAd) {
        if (CAS.settings.debugMode) {
            // The debug log uses the ad's own source name for one source id and the network
            // display name otherwise.
            val adapter = if (ad.sourceId == 32) ad.sourceName else {
                AdNetwork.getDisplayName(ad.sourceId)
            }
            Log.d("CAS.AI", "$logTag > $adapter: Click")
        }
        // The click event is written to the event log only when testAndSetFlag returns false.
        if (!wrapper.testAndSetFlag(8)) {
            wrapper.adapter.eventLog.logEvent(4, wrapper.format, ad)
        }
        // The app callback always runs on the main thread, and its exceptions are logged so they
        // never reach the mediation adapter.
        CASHandler.main {
            try {
                callback.onNativeAdClicked(this, wrapper)
            } catch (e: Throwable) {
                Log.e("CAS.AI", "$logTag: On Ad Clicked" + ExceptionFormatter.format(e, StringBuilder(": ")))
            }
        }
    }

    override fun onAdExpired(ad: MediationAd) {
        // Expiry is reported to the app as a show failure carrying the expired error.
        onAdFailedToShow(ad, AdError.EXPIRED)
    }

    override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
        if (CAS.settings.debugMode) {
            val adapter = if (ad.sourceId == 32) ad.sourceName else {
                AdNetwork.getDisplayName(ad.sourceId)
            }
            Log.d("CAS.AI", "$logTag > $adapter: Show Failed: $error")
        }
        CASHandler.main {
            try {
                callback.onNativeAdFailedToShow(this, error)
            } catch (e: Throwable) {
                Log.e("CAS.AI", "$logTag: On Ad Failed To Show" + ExceptionFormatter.format(e, StringBuilder(": ")))
            }
        }
        // Runs on the calling thread, so the ad may be released before the posted callback
        // executes.
        Services.adTracker.release(ad)
    }

    override fun onAdImpression(ad: MediationAd) {
        // Work is posted only when recordImpression returns true and a listener is set; the
        // listener is read again inside the block because it may be cleared meanwhile.
        if (wrapper.recordImpression(ad) && onImpressionListener != null) {
            CASHandler.main {
                try {
                    onImpressionListener?.onAdImpression(wrapper)
                } catch (e: Throwable) {
                    Log.e("CAS.AI", "$logTag: On Ad Impression" + ExceptionFormatter.format(e, StringBuilder(": ")))
                }
            }
        }
    }

    override fun onAdShowed(ad: MediationAd) {
        wrapper.markShown(ad)
    }

    override fun requireUIContext(ad: MediationAd): Activity? {
        // When no activity is available the ad is reported as failed to show and null is returned.
        val activity = Services.contextService.activityOrNull
        if (activity != null) return activity
        onAdFailedToShow(ad, AdError(13))
        return null
    }

    /**
     * Dismissal and reward events have no meaning for native content and are ignored.
     */
    override fun onAdDismissed(ad: MediationAd) {}
    override fun onUserEarnedReward(ad: MediationAd) {}

    override fun destroy() {
        // Tracking release depends on the flag test, but the wrapped content is destroyed on every
        // call.
        if (!wrapper.testAndSetFlag(2)) {
            Services.adTracker.release(content)
        }
        content.destroy()
    }

    override val headline: String?
        get() = content.headline
    override val body: String?
        get() = content.body
    override val advertiser: String?
        get() = content.advertiser
    override val callToAction: String?
        get() = content.callToAction
    override val store: String?
        get() = content.store
    override val price: String?
        get() = content.price
    override val starRating: Double?
        get() = content.starRating
    override val reviewCount: String?
        get() = content.reviewCount
    override val adLabel: String?
        get() = content.adLabel
    override val icon: Drawable?
        get() = content.icon
    override val mediaImage: Drawable?
        get() = content.mediaImage
    override val iconUri: Uri?
        get() = content.iconUri
    override val mediaImageUri: Uri?
        get() = content.mediaImageUri
    override val hasImageContent: Boolean
        get() = content.hasImageContent
    override val mediaContentAspectRatio: Float
        get() = content.mediaContentAspectRatio.toFloat()
    override val hasVideoContent: Boolean
        get() = content.hasVideoContent
    override val contextService: ContextService
        get() = Services.contextService
    override val logTag: String
        get() = wrapper.format.label
    override val isExpired: Boolean
        get() = content.isExpired

    /**
     * Set by the app and read by onAdImpression; null means impressions are still recorded but not
     * reported.
     */
    override var onImpressionListener: OnAdImpressionListener? = null
}
