package com.velvovik

import com.velvovik.internal.services.Services
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest

/**
 * A test double of the network that serves app-open and native ads in the bundled config
 * (AppLovin, network 5, whose SDK needs its servers): it fills each app-open, interstitial and
 * native load at once (rewarded loads fail). While installed it stands in the adapter registry for
 * network 5.
 */
class FakeNetwork : MediationAdapterBase() {
    private var onScreen: (() -> Unit)? = null

    private var lastAd: ScreenAd? = null

    private inner class ScreenAd(unitId: String) : MediationAdBase(NETWORK, unitId), MediationScreenAd {
        var expired = false

        override fun isExpired() = expired

        override fun showScreen(listener: MediationAdListener) {
            onScreen = { listener.onAdDismissed(this) }
            listener.onAdShowed(this)
            listener.onAdImpression(this)
        }
    }

    private fun fill(request: MediationScreenAdRequest): MediationAdLoader? {
        request.onSuccess(ScreenAd(request.unitId).also { lastAd = it })
        return null
    }

    override fun loadAd(request: MediationAppOpenAdRequest) = fill(request)

    override fun loadAd(request: MediationInterstitialAdRequest) = fill(request)

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? {
        request.onSuccess(object : MediationNativeAdContent(NETWORK, request.unitId) {}.apply {
            headline = "Fake headline"
            body = "Fake body"
            callToAction = "Install"
        })
        return null
    }

    val isShowing get() = onScreen != null

    /** Dismisses the screen ad on screen. */
    fun dismiss() = onScreen!!.invoke()

    /** The last screen ad served expires and tells its expiry callback. */
    fun expire() = lastAd!!.let {
        it.expired = true
        it.expiresCallback?.onAdExpired(it)
    }

    companion object {
        private const val NETWORK = 5

        @Suppress("UNCHECKED_CAST")
        private fun adapters(): HashMap<Int, MediationAdapterBase> =
            Services.adapterRegistry.javaClass.getDeclaredField("adapters")
                .apply { isAccessible = true }.get(Services.adapterRegistry) as HashMap<Int, MediationAdapterBase>

        @JvmStatic
        fun install(): FakeNetwork = FakeNetwork().also {
            it.config.network = NETWORK
            adapters()[NETWORK] = it
        }

        @JvmStatic
        fun uninstall() {
            adapters().remove(NETWORK)
        }
    }
}
