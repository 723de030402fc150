/*
 * Wraps a loaded MAX native ad as mediation native content. The constructor copies text, rating,
 * icon, image and media flags, and a CasNativeAd's own content overrides several of them.
 * Rendering rebuilds the MAX native view around the caller's container using the asset view ids.
 * It also wires a CasNativeAd to the caller's listener and expiry callback, then hands the view to
 * the loader's render. maxAd is the shared handle: destroy clears it and returns it to the loader,
 * after which isExpired is true and rendering fails with NOT_READY.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.velvovik.adapters.applovin.wrapper.CasNativeAd
import com.velvovik.adapters.applovin.wrapper.NativeBridge
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

internal class AppLovinNativeAdContent(
    ad: MaxNativeAd,
    info: MaxAd,
    private val loader: NativeAdAdapter
) : MediationNativeAdContent(5, "") {

    /**
     * Null after destroy; the methods below treat a null value as expired or not ready.
     */
    var maxAd: MaxAd? = info
        private set

    init {
        headline = ad.title
        body = ad.body
        advertiser = ad.advertiser
        callToAction = ad.callToAction
        starRating = ad.starRating

        adLabel = "Ad"

        // A zero or negative ratio leaves the inherited aspect ratio unchanged.
        if (ad.mediaContentAspectRatio > 0) {
            mediaContentAspectRatio = ad.mediaContentAspectRatio.toDouble()
        }
        mediaContentHeightRequired = 0
        // Media counts as present when MAX supplies a media view or a main image. The CasNativeAd
        // branch can later change hasVideoContent without recomputing hasMediaContent.
        hasVideoContent = ad.mediaView != null
        hasMediaContent = hasVideoContent

        ad.icon?.let { icon ->
            this.icon = icon.drawable
            iconUri = icon.uri
        }

        ad.mainImage?.let { image ->
            mediaImage = image.drawable
            mediaImageUri = image.uri
            hasMediaContent = true
        }

        // Content from a CasNativeAd wrapper overrides the values set above.
        if (ad is CasNativeAd) {
            val content = ad.nativeContent
            hasVideoContent = content.hasVideoContent
            mediaContentHeightRequired = content.mediaContentHeightRequired
            reviewCount = content.reviewCount
            adLabel = content.adLabel
            price = content.price
            store = content.store
        }
    }

    /**
     * Wraps MAX's options view in a square frame 15 dp wide; at density 2.75 that is 41.25,
     * rounded to 41 px. onRenderedInView later takes this frame's first child as the options view.
     */
    override fun createAdChoicesContentView(context: Context): View? {
        maxAd?.nativeAd?.getOptionsView()?.let { optionsView ->
            val adChoicesView = FrameLayout(context)
            adChoicesView.addView(optionsView)
            val density = context.resources.displayMetrics.density
            val size = (15 * density).roundToInt()
            adChoicesView.layoutParams = FrameLayout.LayoutParams(size, size)
            return adChoicesView
        }
        return null
    }

    /**
     * Prefers MAX's own media view and falls back to the base implementation when MAX has none.
     */
    override fun createMediaContentView(context: Context): View? {
        maxAd?.nativeAd?.mediaView?.let { return it }
        return super.createMediaContentView(context)
    }

    override fun destroy() {
        super.destroy()
        // maxAd is cleared before the loader destroys it, so a repeated destroy does nothing.
        maxAd?.let {
            maxAd = null
            loader.loader.destroy(it)
        }
    }

    /**
     * Expired when any of these holds: the base check, no native ad left, MAX marks it expired, or
     * a CasNativeAd's content has expired. In that last case it also logs, but only in debug mode
     * with a listener set.
     */
    override fun isExpired(): Boolean {
        if (super.isExpired()) return true
        val nativeAd = maxAd?.nativeAd ?: return true
        if (nativeAd.isExpired) return true
        if (nativeAd is CasNativeAd && nativeAd.nativeContent.isExpired()) {
            val debugUnit: DebugUnit? = listener
            if (debugUnit != null && CAS.settings.debugMode) {
                val network = if (sourceId == 32) sourceName else AdNetwork.getDisplayName(sourceId)
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    debugUnit.logTag + " > " + network + ": Content in Wrapper is Expired"
                )
            }
            return true
        }
        return false
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        val ad = maxAd
        val nativeAd = ad?.nativeAd
        if (ad == null || nativeAd == null) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }
        // The container is detached from the outer view before it is bound into the new
        // MaxNativeAdView, because an Android view can have only one parent.
        view.removeView(container)
        // Absent assets give -1, and present views without an id get a generated one.
        val layout = MaxNativeAdViewBinder.Builder(container)
            .setTitleTextViewId(assets.headlineView.ensureViewId())
            .setBodyTextViewId(assets.bodyView.ensureViewId())
            .setCallToActionButtonId(assets.callToActionView.ensureViewId())
            .setAdvertiserTextViewId(assets.advertiserView.ensureViewId())
            .setIconImageViewId(assets.iconView.ensureViewId())
            .setMediaContentViewGroupId(assets.mediaView.ensureViewId())
            .setOptionsContentViewGroupId(
                assets.adChoicesView?.getChildAt(0).ensureViewId()
            )
            .build()
        val adView = MaxNativeAdView(layout, view.context)
        view.addView(adView)
        // A CasNativeAd's bridge gets only a weak reference to the listener. Its content also
        // receives the expiry callback and the same render call.
        if (nativeAd is CasNativeAd) {
            (nativeAd.nativeContent.listener as? NativeBridge)
                ?.setListenerRef(WeakReference(listener))
            nativeAd.nativeContent.expiresCallback = expiresCallback
            nativeAd.nativeContent.onRenderedInView(
                view,
                container,
                assets,
                listener
            )
        }
        // A false result from the loader's render is thrown to the caller as an exception.
        if (!loader.loader.render(adView, ad)) {
            throw Exception("Internal AppLovinSdk native ad render exception")
        }
    }

    /**
     * Returns -1 for a null view. A view whose id is -1, the Android no-id value, is given a
     * generated id, so the view itself is changed.
     */
    private fun View?.ensureViewId(): Int {
        if (this == null) return -1
        if (id == -1) {
            id = View.generateViewId()
        }
        return id
    }
}
