package com.velvovik

import android.widget.TextView
import com.cleversolutions.ads.AdError
import com.velvovik.internal.content.nativead.NativeAdContentImpl
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.sdk.AdContent
import com.velvovik.sdk.nativead.CASNativeLoader
import com.velvovik.sdk.nativead.CASNativeView
import com.velvovik.sdk.nativead.NativeAdContent
import com.velvovik.sdk.nativead.NativeAdContentCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * S6: native ads. The bundled config serves them through AppLovin's Core loader only, whose SDK
 * cannot initialize here (a placeholder key, no network), so a load fails; a network's native content,
 * wrapped as the loader wraps it, is bound into a CASNativeView and reports impression and click.
 */
@RunWith(RobolectricTestRunner::class)
class NativeAdTest {

    private val events = ArrayList<String>()

    private val callback = object : NativeAdContentCallback() {
        override fun onNativeAdLoaded(nativeAd: NativeAdContent, ad: AdContent) {
            events.add("loaded")
        }

        override fun onNativeAdFailedToLoad(error: AdError) {
            events.add("load failed ${error.code}")
        }

        override fun onNativeAdClicked(nativeAd: NativeAdContent, ad: AdContent) {
            events.add("clicked ${ad.sourceName}")
        }
    }

    @Test
    fun loadFailsWithoutANativeNetwork() {
        val activity = SdkTestSupport.activity()
        SdkTestSupport.initManager(activity, "native")
        CASNativeLoader(activity, "native", callback).load()
        SdkTestSupport.waitAdvancing { events.isNotEmpty() }
        // AppLovin's init, offline, times out or ends uninitialized
        assertTrue(events.toString(), events == listOf("load failed 8") || events == listOf("load failed 2"))
    }

    @Test
    fun bindsAssetsAndReportsImpressionAndClick() {
        val activity = SdkTestSupport.activity()
        val content = object : MediationNativeAdContent(25, "native-unit") {}.apply {
            headline = "Headline"
            body = "Body text"
            callToAction = "Install"
            costPerMille = 1.5
            revenuePrecision = 1
        }
        val ad = NativeAdContentImpl(content, callback, 1, "native")
        ad.onImpressionListener = com.velvovik.sdk.OnAdImpressionListener {
            events.add("impression ${it.revenue}")
        }
        val view = CASNativeView(activity)
        view.headlineView = TextView(activity)
        view.bodyView = TextView(activity)
        view.callToActionView = TextView(activity)
        view.advertiserView = TextView(activity)
        activity.setContentView(view)

        view.setNativeAd(ad)
        assertEquals("Headline", view.headlineView!!.text.toString())
        assertEquals("Install", view.callToActionView!!.text.toString())
        assertEquals(android.view.View.GONE, view.advertiserView!!.visibility)

        content.listener!!.onAdImpression(content)
        content.listener!!.onAdClicked(content)
        SdkTestSupport.waitUntil { events.size == 2 }
        assertEquals(listOf("impression 0.0015", "clicked YsoNetwork"), events)
    }
}
