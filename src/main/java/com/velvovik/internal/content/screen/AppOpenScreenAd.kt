/*
 * App-open screen ad that passes each load result to the request's one-shot loadAdCallback after
 * the base class has handled it. checkConfig decides whether a config can be served directly by
 * one adapter. It accepts only the app-open format with no format-specific entry in the config,
 * and an ad unit id that contains '/'. In test mode that id is a fixed test unit instead of
 * config.adUnitId. On success it stores the adapter and its parameters on the request and returns
 * true.
 */
package com.velvovik.internal.content.screen

import android.content.Context
import android.util.Log
import com.velvovik.internal.content.AdLogFormatter
import com.velvovik.internal.mediation.AdConfig
import com.velvovik.internal.mediation.AdapterParams
import com.velvovik.internal.mediation.EmptyAdapter
import com.velvovik.internal.services.AdapterFactory
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError

internal class AppOpenScreenAd(context: Context?, casId: String) :
    ScreenAdBase(context, casId, AdFormat.APP_OPEN) {

    override fun onAdReady(ad: MediationAd) {
        super.onAdReady(ad)
        (request as ScreenAdRequest).loadAdCallback?.onAdLoaded()
        (request as ScreenAdRequest).loadAdCallback = null
    }

    override fun onLoadError(error: AdError) {
        super.onLoadError(error)
        (request as ScreenAdRequest).loadAdCallback?.onAdFailedToLoad(error)
        (request as ScreenAdRequest).loadAdCallback = null
    }

    override fun checkConfig(config: AdConfig): Boolean {
        val adFormat = (request as ScreenAdRequest).format
        if (adFormat != AdFormat.APP_OPEN) {
            return false
        }
        // A config that has an entry keyed by this format's value is rejected, so the direct path
        // only handles configs without one.
        if (config.formatConfigs[adFormat.value] != null) {
            return false
        }
        val adUnitId = if (Services.isTestMode()) {
            "ca-app-pub-3940256099942544/9257395921"
        } else config.adUnitId
        if (adUnitId != null && adUnitId.contains('/')) {
            val mediationFactory = AdapterFactory.createAdapter(Services.adapterRegistry)
            val adapterParams = AdapterParams(0, "AdMob", "Direct")
            // If the factory returns EmptyAdapter.instance, nothing is stored on the request, an
            // error naming the parameters is logged, and the method returns false.
            if (mediationFactory !== EmptyAdapter.instance) {
                // The unit id is stored under the format's field name plus "_AdUnit".
                adapterParams.setParameter(adFormat.field + "_AdUnit", adUnitId)
                val screenRequest = request as ScreenAdRequest
                screenRequest.adapterParams = adapterParams
                screenRequest.adapter = mediationFactory
                return true
            }
            Log.println(
                Log.ERROR,
                "CAS.AI",
                logTag + ": " + AdLogFormatter.adapterNotFoundMessage(adapterParams)
            )
        }
        return false
    }
}
