package com.velvovik.mediation.core

import android.content.Context
import com.velvovik.internal.services.Services
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.mediation.api.MediationAdFactory
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import kotlin.reflect.KClass

/**
 * An ad network's adapter: it initializes the network SDK and creates a loader for each load
 * request. A format it does not override fails with code 10.
 */
open class MediationAdapterBase {

    internal val config = AdapterConfig(this)

    open val logTag: String
        get() = AdNetwork.getDisplayName(config.network)

    val contextService: ContextService
        get() = MediationAdFactory.getContextService()

    /**
     * The adapter's initialization, to report its result to.
     */
    val initRequest: MediationInitAdRequest
        get() = config.initRequest

    /**
     * A problem with how the network is integrated into the app, or null.
     */
    open fun getIntegrationError(context: Context): String? = null

    /**
     * A class of the network SDK; reading it fails when the SDK is missing.
     */
    open fun getNetworkClass(): KClass<out Any> = this::class

    open fun getSDKVersion(): String = ""

    open fun getAdapterVersion(): String = ""

    open fun getMinSDKVersion(): String = ""

    open fun isInitialized(): Boolean = true

    /**
     * Initializes the network and reports to the request.
     */
    open fun initAds(request: MediationInitAdRequest) {
        request.onSuccess()
    }

    open fun onUserPrivacyChanged(privacy: MediationPrivacy) {
    }

    open fun onMuteAdSoundsChanged(muted: Boolean) {
    }

    /**
     * Nonzero when the network takes part in bidding.
     */
    open fun supportBidding(): Int = 0

    open fun collectSignals(request: MediationAdSignalRequest) {
        request.onFailure(AdError(10, "Bidding not supported"))
    }

    open fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? = notImplemented(request)

    open fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? = notImplemented(request)

    open fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? = notImplemented(request)

    open fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? = notImplemented(request)

    open fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? = notImplemented(request)

    /**
     * Called when the network's ads are served through the mediation network networkId.
     */
    open fun migrateToMediation(networkId: Int) {
    }

    /**
     * A value the app set with CAS.buildManager().withMediationExtras(key, value).
     */
    fun getMetaData(key: String): String? = Services.mediationExtras[key]

    private fun notImplemented(request: MediationAdRequest): MediationAdLoader? {
        request.onFailure(AdError(10, "Format not implemented"))
        return null
    }
}
