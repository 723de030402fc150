/*
 * Tests native ads end to end: a loader with no reachable native network fails, and content bound
 * into a CASNativeView fills its asset views and reports impression revenue, clicks and show
 * failures. All events land as ordered strings in one list, fed by the content callback, the
 * impression listener and a wrapped mediation listener. Each test then compares that list with the
 * expected sequence.
 */
package com.velvovik

import android.view.ViewGroup
import android.widget.TextView
import com.cleversolutions.ads.AdError
import com.velvovik.internal.content.nativead.NativeAdContentImpl
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdContent
import com.velvovik.sdk.nativead.CASNativeLoader
import com.velvovik.sdk.nativead.CASNativeView
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.velvovik.sdk.nativead.NativeAdContent
import com.velvovik.sdk.nativead.NativeAdContentCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Native ads. The bundled config serves them through AppLovin's Core loader only, whose SDK
 * cannot initialize here (a placeholder key, no network), so a load fails; a network's native content,
 * wrapped as the loader wraps it, is bound into a CASNativeView and reports impression and click.
 */
@RunWith(RobolectricTestRunner::class)
class NativeAdTest {

    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test.
     */
    private val events = ArrayList<String>()

    /**
     * Errors are recorded by code, not message, so the assertions compare the codes.
     */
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

        override fun onNativeAdFailedToShow(nativeAd: NativeAdContent, error: AdError) {
            events.add("show failed ${error.code}")
        }
    }

    /** Binds a network's content, whose rendering is recorded (and fails with [failure]), into a new view. */
    private fun bindRendered(failure: Throwable? = null): CASNativeView {
        val activity = SdkTestSupport.activity()
        // Records each render and then throws the given failure, so the binding sees the render
        // fail.
        val content = object : MediationNativeAdContent(25, "native-unit") {
            override fun onRenderedInView(
                view: ViewGroup, container: ViewGroup, assets: NativeAdAssetViews, listener: MediationAdListener
            ) {
                events.add("rendered")
                failure?.let { throw it }
            }
        }
        val ad = NativeAdContentImpl(content, callback, 1, "native")
        // The !! relies on the NativeAdContentImpl constructor above having set the listener, so
        // this wrap must come after it.
        val impl = content.listener!!
        // Kotlin delegation passes every listener call on to the original, and only onAdShowed is
        // also recorded as "shown".
        content.listener = object : MediationAdListener by impl {
            override fun onAdShowed(ad: MediationAd) {
                events.add("shown")
            }
        }
        val view = CASNativeView(activity)
        // Attaching the view gives reattachedViewIsTrackedOnce a parent to remove it from and add
        // it back to.
        activity.setContentView(view)
        view.setNativeAd(ad)
        return view
    }

    @Test
    fun loadFailsWithoutANativeNetwork() {
        val activity = SdkTestSupport.activity()
        SdkTestSupport.initManager(activity, "native")
        CASNativeLoader(activity, "native", callback).load()
        // waitAdvancing moves the clock, because the failure comes only after the SDK's init
        // timeout.
        SdkTestSupport.waitAdvancing { events.isNotEmpty() }
        // AppLovin's init, offline, times out or ends uninitialized
        assertTrue(events.toString(), events == listOf("load failed 8") || events == listOf("load failed 2"))
    }

    @Test
    fun bindsAssetsAndReportsImpressionAndClick() {
        val activity = SdkTestSupport.activity()
        // No advertiser is set, so the bound advertiserView is expected to be GONE.
        val content = object : MediationNativeAdContent(25, "native-unit") {}.apply {
            headline = "Headline"
            body = "Body text"
            callToAction = "Install"
            costPerMille = 1.5
            revenuePrecision = 1
        }
        val ad = NativeAdContentImpl(content, callback, 1, "native")
        // costPerMille 1.5 is the price per thousand impressions, so one impression is expected to
        // report 1.5 / 1000 = 0.0015.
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

        // Plays the network's side by calling the listener directly; both callbacks may arrive on
        // a later looper turn, hence the wait.
        content.listener!!.onAdImpression(content)
        content.listener!!.onAdClicked(content)
        SdkTestSupport.waitUntil { events.size == 2 }
        assertEquals(listOf("impression 0.0015", "clicked YsoNetwork"), events)
    }

    @Test
    fun failedRenderIsNotShown() {
        // Each render failure becomes onNativeAdFailedToShow, and the two exception types are
        // expected to give different codes.
        bindRendered(IllegalStateException("expired"))
        bindRendered(RuntimeException("render failed"))
        SdkTestSupport.waitUntil { events.count { it.startsWith("show failed") } == 2 }
        // No "shown" entry: a view whose render failed reports no impression.
        assertEquals(listOf("rendered", "show failed 1", "rendered", "show failed 0"), events)
    }

    @Test
    fun reattachedViewIsTrackedOnce() {
        val view = bindRendered()
        // As in a scrolling list: the view leaves the window and comes back
        val parent = view.parent as ViewGroup
        // Detaching and reattaching must not count a second impression: the list still holds a
        // single "shown".
        parent.removeView(view)
        parent.addView(view)
        // Checked without idling the looper, so both entries must already be recorded during
        // bindRendered.
        assertEquals(listOf("rendered", "shown"), events)
    }
}
