package com.velvovik.adapters.applovin

import android.os.Bundle
import android.os.Looper
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.CASBridgeMediationAdapter
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.core.AppLovinAdManager
import com.velvovik.adapters.applovin.core.NativeAdAdapter
import com.velvovik.internal.mediation.AdapterParams
import com.velvovik.internal.mediation.LastPageAdStore
import com.velvovik.internal.services.AdapterFactory
import com.velvovik.internal.services.Services
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The AppLovin adapter joined the way the mediation joins it. No network is reachable here, so
 * every load the real SDK makes fails, and that failure must reach the mediation.
 */
@RunWith(RobolectricTestRunner::class)
class AppLovinAdapterTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The app's current activity: AppLovin's full integration (a Core entry) starts with it
        Services.setup(Robolectric.buildActivity(android.app.Activity::class.java).setup().get())
    }

    /**
     * The AppLovin entry of the format in the bundled mediation config, as the main adapter reads it.
     */
    private fun configuredEntry(format: AdFormat): AdapterParams {
        val main = Services.findMainAdapter(context, CAS_ID)!!
        if (!main.isInitialized()) main.config.createInitRequest(CAS_ID, null)?.buildAndInit()
        waitFor { main.isInitialized() }
        return main.adConfig.paramsFor(format).first { it.network == 5 }
    }

    private class LoadResult : MediationAdLoadCallback {
        @Volatile var ad: MediationAd? = null
        @Volatile var error: AdError? = null
        @Volatile var loader: MediationAdLoader? = null
        override val logTag: String get() = "Test"
        override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) { this.loader = loader }
        override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) { this.ad = ad }
        override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) { this.error = error }
    }

    /**
     * One network load as the mediation's waterfall starts it (MainAdAdapterHolder.loadEntry).
     */
    private fun loadThroughMediation(format: AdFormat, entry: AdapterParams = configuredEntry(format)): LoadResult {
        val request = LastPageAdStore.createRequest(format, CAS_ID)
        request.adapterParams = entry
        request.adapter = AdapterFactory.getAdapter(context, 5, entry.name, 4)
        val result = LoadResult()
        LastPageAdStore.loadAd(request, result)
        waitFor { result.ad != null || result.error != null }
        return result
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done() && System.currentTimeMillis() < end) {
            // The SDK's and the mediation's delayed steps run as the clock advances
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun initialisesTheSdkWithTheConfiguredKey() {
        val entry = configuredEntry(AdFormat.INTERSTITIAL)
        val result = loadThroughMediation(AdFormat.INTERSTITIAL, entry)

        assertEquals(entry.getStrParameter("appId"), AppLovinAdManager.appLovinSdk?.sdkKey)
        // Offline the SDK's init ends without its server config, so this load fails one way or
        // another, and the failure reaches the mediation, which hands on to the next network.
        assertNull(result.ad)
        assertNotNull(result.error)
    }

    @Test
    fun eachFormatLoadFailureOfTheSdkReachesTheMediation() {
        loadThroughMediation(AdFormat.INTERSTITIAL)
        val adapter = AdapterFactory.getAdapter(context, 5, "AppLovin", 4)
        // Native is a Core entry: it loads through the SDK, not "Format not implemented"
        for (format in listOf(AdFormat.INTERSTITIAL, AdFormat.REWARDED, AdFormat.APP_OPEN, AdFormat.BANNER, AdFormat.NATIVE)) {
            // The load step the mediation runs once the adapter is initialised
            val entry = configuredEntry(format)
            val request = LastPageAdStore.createRequest(format, CAS_ID)
            request.adapterParams = entry
            request.unitId = entry.defaultUnitId
            val result = LoadResult()
            request.startLoad(adapter, result)
            waitFor { result.ad != null || result.error != null }

            assertNull(format.label, result.ad)
            if (format == AdFormat.NATIVE) {
                // The SDK's own native loader ran (and failed offline)
                assertTrue(result.loader is NativeAdAdapter)
                assertNotNull(result.error)
                continue
            }
            // Offline the SDK answers -1009 (no connection) or -22 (its init found no server)
            assertTrue("${format.label}: ${result.error}", result.error?.code == AdError.NO_CONNECTION.code
                    || result.error?.code == AdError.NOT_INITIALIZED.code)
        }
    }

    @Test
    fun bridgeLoadsAnInterstitialThroughTheCore() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val bridge = CASBridgeMediationAdapter(AppLovinSdk.getInstance(context))
        val params = object : MaxAdapterResponseParameters {
            override fun getAdUnitId() = "0123456789abcdef"
            override fun getThirdPartyAdPlacementId() = "0.5"
            override fun getBidResponse(): String? = null
            override fun getBidExpirationMillis() = 0L
            override fun getLocalExtraParameters() = emptyMap<String, Any>()
            override fun getServerParameters() = Bundle().apply { putString("network_name", "CAS") }
            override fun getCustomParameters() = Bundle()
            override fun hasUserConsent(): Boolean? = null
            override fun isAgeRestrictedUser(): Boolean? = null
            override fun isDoNotSell(): Boolean? = null
            override fun getConsentString(): String? = null
            override fun isTesting() = false
        }
        var loadError: MaxAdapterError? = null
        var loaded = false
        val listener = object : MaxInterstitialAdapterListener {
            override fun onInterstitialAdLoaded() { loaded = true }
            override fun onInterstitialAdLoaded(extras: Bundle?) { loaded = true }
            override fun onInterstitialAdLoadFailed(error: MaxAdapterError) { loadError = error }
            override fun onInterstitialAdDisplayed() {}
            override fun onInterstitialAdDisplayed(extras: Bundle?) {}
            override fun onInterstitialAdClicked() {}
            override fun onInterstitialAdClicked(extras: Bundle?) {}
            override fun onInterstitialAdHidden() {}
            override fun onInterstitialAdHidden(extras: Bundle?) {}
            override fun onInterstitialAdDisplayFailed(error: MaxAdapterError) {}
            override fun onInterstitialAdDisplayFailed(error: MaxAdapterError, extras: Bundle?) {}
        }

        bridge.loadInterstitialAd(params, activity, listener)
        waitFor { loaded || loadError != null }

        // The CAS mediation ran the load; with no bid server and AppLovin offline here no network
        // fills, and MAX hears no fill.
        assertFalse(loaded)
        assertEquals(MaxAdapterError.ERROR_CODE_NO_FILL, loadError?.code)
    }

    private companion object {
        const val CAS_ID = "applovin-test"
    }
}
