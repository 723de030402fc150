/*
 * Adapts MAX's load and show calls to the CAS mediation. Every load format funnels into the
 * private loadAd, which fetches or creates the shared callback for the ad unit from
 * AppLovinAdManager. It points that callback back at this adapter, attaches MAX's listener and
 * starts the load. Each show method reads activeAd and wrapper and fails with AD_NOT_READY when
 * either is missing or MAX gave no activity; otherwise it hands the ad to wrapper.showAd. Within
 * this file only onDestroy assigns these two fields, clearing both, so a show after it always
 * reports not ready.
 */
package com.applovin.mediation.adapters

import android.app.Activity

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.core.AppLovinAdManager
import com.velvovik.adapters.applovin.wrapper.AdapterBridge
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.android.CAS

/**
 * The CAS custom network that MAX creates by class name for "Core" ad units. Loads go through
 * AppLovinAdManager to the CAS mediation; the ad that wins there is kept here until MAX shows it.
 */
class CASBridgeMediationAdapter(sdk: AppLovinSdk) : MediationAdapterBase(sdk),
    MaxInterstitialAdapter, MaxRewardedAdapter, MaxAdViewAdapter {

    /**
     * The ad held for the next show. It is null until something sets it and again after onDestroy,
     * and every show method needs it to be non-null.
     */
    internal var activeAd: MediationAd? = null
    /**
     * Performs the actual show of activeAd. Without it, a show fails with AD_NOT_READY even when
     * an ad is held.
     */
    internal var wrapper: AdapterBridge? = null

    override fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity?,
        onCompletionListener: MaxAdapter.OnCompletionListener
    ) {
        // The CAS SDK is initialized by the app, so MAX has nothing to wait for.
        onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.DOES_NOT_APPLY, null)
    }

    override fun getSdkVersion(): String = CAS.getSDKVersion()

    override fun getAdapterVersion(): String = "0.4.0.2"

    /**
     * Calls destroy on the held ad before dropping the reference. Any later show then finds both
     * fields null.
     */
    override fun onDestroy() {
        activeAd?.destroy()
        activeAd = null
        wrapper = null
    }

    /**
     * The shared path of all five load methods. Only format differs: the caller fixes it, except
     * for ad views, where MAX passes the banner format through.
     */
    private fun loadAd(
        params: MaxAdapterResponseParameters,
        format: MaxAdFormat,
        activity: Activity?,
        listener: MaxAdapterListener
    ) {
        // One callback is reused per ad unit id, so its bridge and listener are overwritten on
        // every load. Results go to whichever adapter and listener loaded that unit last.
        val callback = AppLovinAdManager.getOrCreateAdapter(params.adUnitId, this, params, format)
        // MAX creates one adapter per waterfall line, so the shared callback reports to this one.
        callback.bridge = this
        // Replaces any listener left by an earlier load of the same unit, so load results reach
        // the MAX listener of this call.
        callback.listener.setAdapterListener(listener)
        // Falls back to the application context when MAX passes no activity, so the load always
        // gets a non-null context.
        callback.load(params, format, activity ?: applicationContext)
    }

    override fun loadInterstitialAd(
        params: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxInterstitialAdapterListener
    ) = loadAd(params, MaxAdFormat.INTERSTITIAL, activity, listener)

    override fun loadRewardedAd(
        params: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxRewardedAdapterListener
    ) = loadAd(params, MaxAdFormat.REWARDED, activity, listener)

    override fun loadAppOpenAd(
        params: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxAppOpenAdapterListener
    ) = loadAd(params, MaxAdFormat.APP_OPEN, activity, listener)

    override fun loadAdViewAd(
        params: MaxAdapterResponseParameters,
        format: MaxAdFormat,
        activity: Activity?,
        listener: MaxAdViewAdapterListener
    ) = loadAd(params, format, activity, listener)

    override fun loadNativeAd(
        params: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxNativeAdAdapterListener
    ) = loadAd(params, MaxAdFormat.NATIVE, activity, listener)

    override fun showInterstitialAd(
        params: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxInterstitialAdapterListener
    ) {
        // Copies the properties into locals, because Kotlin cannot smart-cast mutable properties.
        // A change during the call also can't slip a null past the check.
        val wrapper = wrapper
        val ad = activeAd
        // A missing activity counts as not ready as well. For example, a show after onDestroy
        // finds ad null and reports AD_NOT_READY without reaching showAd.
        if (wrapper == null || ad == null || activity == null) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY)
        } else wrapper.showAd(activity, ad)
    }

    override fun showRewardedAd(
        params: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxRewardedAdapterListener
    ) {
        val wrapper = wrapper
        val ad = activeAd
        // Same three checks as the interstitial show, with the failure reported through the
        // rewarded listener.
        if (wrapper == null || ad == null || activity == null) {
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY)
        } else wrapper.showAd(activity, ad)
    }

    override fun showAppOpenAd(
        params: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxAppOpenAdapterListener
    ) {
        val wrapper = wrapper
        val ad = activeAd
        // Same checks again, reported through the app-open listener.
        if (wrapper == null || ad == null || activity == null) {
            listener.onAppOpenAdDisplayFailed(MaxAdapterError.AD_NOT_READY)
        } else wrapper.showAd(activity, ad)
    }
}
