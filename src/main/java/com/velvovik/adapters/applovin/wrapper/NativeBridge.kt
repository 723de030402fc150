/*
 * Bridges mediated native ads to a MAX native listener. createLoadRequest adds the AdChoices
 * placement and mute setting from local extras. onAdLoadSuccess schedules buildNativeAd on the
 * main thread, which copies the content's text, images and views into a MAX builder and hands a
 * CasNativeAd to the listener; if no listener remains, it destroys the content instead. Show
 * failures go to the MediationAdListener held through the weak reference from setListenerRef, not
 * to MAX.
 */
package com.velvovik.adapters.applovin.wrapper

import android.content.Context
import android.os.Bundle

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.api.MediationLoadAdBuilder
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

import java.lang.ref.WeakReference

internal class NativeBridge : AdapterBridge(AdFormat.NATIVE) {

    private var nativeListener: MaxNativeAdAdapterListener? = null

    override fun setAdapterListener(listener: MaxAdapterListener?) {
        nativeListener = listener as? MaxNativeAdAdapterListener
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // The cast throws for a loaded ad that is not native content, before the expiry callback
        // is registered.
        val nativeAd = ad as MediationNativeAdContent
        // The context is read now, on the load callback's thread, and carried into the scheduled
        // build.
        val context = request.contextService.context
        super.onAdLoadSuccess(request, ad)
        // The build runs later through CASHandler.main, so the listener is read again at that
        // point and may already have been cleared by a load failure such as expiry.
        CASHandler.main(10) {
            buildNativeAd(nativeAd, context)
        }
    }

    fun setListenerRef(ref: WeakReference<*>) {
        listenerRef = ref
    }

    override fun notifyLoadFailed(error: MaxAdapterError) {
        nativeListener?.onNativeAdLoadFailed(error)
        nativeListener = null
    }

    override fun notifyDisplayFailed(error: MaxAdapterError, bundle: Bundle?) {
        // Ignored for native ads
    }

    override fun onAdImpression(ad: MediationAd) {
        nativeListener?.onNativeAdDisplayed(creativeBundle(ad))
    }

    override fun onAdClicked(ad: MediationAd) {
        nativeListener?.onNativeAdClicked()
    }

    /**
     * Nothing reaches MAX here. The weak-referenced object receives the failure only while it is
     * still alive.
     */
    override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
        (listenerRef?.get() as MediationAdListener?)?.onAdFailedToShow(ad, error)
    }

    override fun createLoadRequest(
        params: MaxAdapterResponseParameters,
        maxFormat: MaxAdFormat
    ): MediationLoadAdBuilder {
        // The AdChoices placement defaults to 1 when the extra is missing or not an Int.
        val adChoicesPlacement = params.localExtraParameters?.get("admob_ad_choices_placement")
            as? Int ?: 1
        // Video is muted unless cas_mute is exactly false. A missing or non-Boolean value gives
        // null, and null != false is true, so the video is muted.
        val videoMuted = params.localExtraParameters?.get("cas_mute") as? Boolean != false
        return super.createLoadRequest(params, maxFormat)
            .setAdChoicesPlacement(adChoicesPlacement)
            .setVideoMuted(videoMuted)
    }

    private var listenerRef: WeakReference<*>? = null

    private fun buildNativeAd(content: MediationNativeAdContent, context: Context) {
        // If the listener was cleared before the main-thread build, the content is destroyed
        // instead of being left unreported.
        val listener = nativeListener ?: run {
            content.destroy()
            return
        }
        val builder = MaxNativeAd.Builder()
            .setTitle(content.headline)
            .setBody(content.body)
            .setAdvertiser(content.advertiser)
            .setCallToAction(content.callToAction)
            .setMediaContentAspectRatio(content.mediaContentAspectRatio.toFloat())
            .setStarRating(content.starRating)
            .setMediaView(content.createMediaContentView(context))
            .setOptionsView(content.createAdChoicesContentView(context))

        // The icon object is preferred over iconUri, and with neither the MAX ad has no icon. The
        // main image follows the same rule.
        if (content.icon != null) {
            builder.setIcon(MaxNativeAd.MaxNativeAdImage(content.icon!!))
        } else if (content.iconUri != null) {
            builder.setIcon(MaxNativeAd.MaxNativeAdImage(content.iconUri!!))
        }
        if (content.mediaImage != null) {
            builder.setMainImage(MaxNativeAd.MaxNativeAdImage(content.mediaImage!!))
        } else if (content.mediaImageUri != null) {
            builder.setMainImage(MaxNativeAd.MaxNativeAdImage(content.mediaImageUri!!))
        }
        // The bridge becomes the content's listener just before MAX is told the ad loaded, so
        // click and impression events route to nativeListener.
        content.setListener(this)

        listener.onNativeAdLoaded(CasNativeAd(content, builder), creativeBundle(content))
    }

}
