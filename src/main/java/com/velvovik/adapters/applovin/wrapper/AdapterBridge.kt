/*
 * Connects a mediated ad to a MAX adapter listener and serves as the common base of the banner,
 * interstitial and native bridges. It receives mediation events both as the ad listener and as the
 * expiry callback, and turns expiry and show failures into MaxAdapterError reports through the
 * abstract notify methods. Each subclass routes those reports to its own listener type. A load
 * runs through createLoadRequest, then onAdLoadSuccess, which registers the bridge for expiry.
 * showAd records the activity that requireUIContext later returns, and that activity is the only
 * mutable state here.
 */
package com.velvovik.adapters.applovin.wrapper

import android.app.Activity
import android.os.Bundle
import android.util.Log

import com.applovin.impl.sdk.utils.BundleUtils
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationAdExpiresCallback
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.api.MediationLoadAdBuilder
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS

import org.json.JSONObject

internal abstract class AdapterBridge(
    private val format: AdFormat
) : MediationAdExpiresCallback, MediationAdListener {

    /**
     * Looked up from the factory on every read rather than cached.
     */
    override val contextService: ContextService
        get() = MediationAdFactory.getContextService()

    final override val logTag: String
        get() = "${format.label} > Internal Bridge"

    final override fun onAdExpired(ad: MediationAd) {
        // An expired ad is reported to MAX as a load failure with AD_EXPIRED. In each bridge
        // shown, notifyLoadFailed also clears the stored listener, so later events for that ad are
        // dropped.
        notifyLoadFailed(MaxAdapterError.AD_EXPIRED)
    }

    override fun onAdDismissed(ad: MediationAd) {
    }

    override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
        // Puts the mediation error's code and message into the third-party fields of an
        // AD_DISPLAY_FAILED error, so MAX gets the generic display failure plus the network's own
        // reason. No creative bundle is passed.
        notifyDisplayFailed(
            MaxAdapterError(
                MaxAdapterError.AD_DISPLAY_FAILED.code,
                MaxAdapterError.AD_DISPLAY_FAILED.message,
                error.code,
                error.message
            ), null
        )
    }

    override fun onAdShowed(ad: MediationAd) {

    }

    override fun onUserEarnedReward(ad: MediationAd) {

    }

    /**
     * Subclasses call this before reporting the load, so the bridge receives onAdExpired for the
     * loaded ad.
     */
    open fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        ad.setExpiresCallback(this)
    }

    /**
     * Takes the base MAX listener type. Each subclass keeps it only if it is the subtype that
     * subclass needs, and otherwise stores null.
     */
    abstract fun setAdapterListener(listener: MaxAdapterListener?)
    abstract fun notifyLoadFailed(error: MaxAdapterError)
    abstract fun notifyDisplayFailed(error: MaxAdapterError, bundle: Bundle?)

    /**
     * Set only by showAd and never cleared here, so the bridge keeps a reference to the last
     * activity used for a show.
     */
    private var uiActivity: Activity? = null

    override fun requireUIContext(ad: MediationAd): Activity? {
        // Uses the activity passed to showAd first, then the context service's current activity.
        // When neither exists, the show is reported failed through onAdFailedToShow with
        // AdError(13), and null tells the caller there is no UI context.
        return uiActivity ?: contextService.activityOrNull ?: run {
            onAdFailedToShow(ad, AdError(13))
            null
        }
    }

    open fun createLoadRequest(
        params: MaxAdapterResponseParameters,
        maxFormat: MaxAdFormat
    ): MediationLoadAdBuilder {
        // Logs the MAX parameters when logging is enabled, then starts a builder for this bridge's
        // format. Subclasses chain their format-specific options onto the returned builder.
        logLoadParams(params)
        return MediationAdFactory.buildLoadRequest(format)
    }

    fun creativeBundle(ad: MediationAd): Bundle? {
        // Returns null when the ad has no creative id, so listeners get no bundle rather than an
        // empty one.
        val creativeId = ad.creativeId ?: return null
        val bundle = Bundle()
        bundle.putString("creative_id", creativeId)
        return bundle
    }

    /**
     * Only a MediationScreenAd can be shown. Any other ad type, or any exception thrown while
     * setting the listener or showing, is reported as AD_DISPLAY_FAILED. The activity is stored
     * before the show so requireUIContext can return it during the show.
     */
    fun showAd(activity: Activity, ad: MediationAd) {
        (ad as? MediationScreenAd)?.let { screenAd ->
            uiActivity = activity
            try {
                // The listener is set before showScreen so that events raised during the show
                // reach this bridge.
                screenAd.setListener(this)
                screenAd.showScreen(this)
            } catch (e: Throwable) {
                // Source id 32 marks a network without a display name of its own
                val sdkName = if (screenAd.sourceId == 32) screenAd.sourceName
                else AdNetwork.getDisplayName(screenAd.sourceId)
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    "$logTag > $sdkName: Show screen failed: ${Log.getStackTraceString(e)}"
                )
                notifyDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED, null)
            }
        } ?: notifyDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED, null)
    }

    private fun logLoadParams(parameters: MaxAdapterResponseParameters?) {
        // Nothing is logged unless dev logs are enabled and CAS debug mode is also on.
        if (!MediationAdFactory.isDevLogsEnabled()) return

        if (parameters == null) {
            Log.e("CAS.AI_C", "No adapter params")
            return
        }
        if (CAS.settings.debugMode) {
            // Only the first 50 characters of the bid response are logged.
            val builder = StringBuilder()
                .append(logTag)
                .append(": ")
                .append("Load ad ").append(parameters.adUnitId)
                .append("\nPlacement: ").append(parameters.thirdPartyAdPlacementId)
                .append("\nBid response: ").append(parameters.bidResponse?.take(50))
                .append("\nServer: ")
                .append(BundleUtils.toJSONObject(parameters.serverParameters))
            if (!parameters.customParameters.isEmpty())
                builder.append("\nCustom: ").append(
                    BundleUtils.toJSONObject(parameters.customParameters)
                )
            if (parameters.localExtraParameters.isNotEmpty()) {
                // A banner size given under cas_banner_size is printed on its own line and again
                // inside the Local JSON dump.
                val bannerSize = parameters.localExtraParameters["cas_banner_size"] as? AdSize
                if (bannerSize != null) {
                    builder.append("\nAdSize: ").append(bannerSize)
                }
                builder.append("\nLocal: ").append(JSONObject(parameters.localExtraParameters))
            }
            Log.println(Log.DEBUG, "CAS.AI", builder.toString())
        }
    }
}
