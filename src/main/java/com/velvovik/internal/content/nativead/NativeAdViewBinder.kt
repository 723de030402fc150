/*
 * Binds native ad content into a CASNativeView through an inner FrameLayout container, tracks one
 * impression per bound ad, and inflates built-in templates that fit an AdSize. bindAd and
 * bindContent store the ad and mark it untracked; trackImpression then renders it and reports
 * shown or failed to the mediation listener. Tracking runs from the bind when the view is already
 * attached, or later from onViewAttached. applySize sets the pixel size on every call but inflates
 * a new template only when the size changes.
 */
package com.velvovik.internal.content.nativead

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.velvovik.internal.content.AdRenderException
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.sdk.android.R
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.nativead.CASNativeView
import com.velvovik.sdk.nativead.NativeAdContent
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize

internal class NativeAdViewBinder(context: Context) : DebugUnit {

    /**
     * Holds the inflated template and the rendered ad; placed in the view by attachContainer or,
     * after a render, by trackImpression when it has no parent.
     */
    val container = FrameLayout(context)
    /**
     * Either a NativeAdContentImpl wrapper or raw MediationNativeAdContent; trackImpression
     * unwraps both.
     */
    var boundAd: Any? = null
    /**
     * Size of the template now inflated; null until the first applySize.
     */
    var boundAdSize: AdSize? = null
    /**
     * True when there is no bound ad left to track: none is bound, or its impression was tracked.
     */
    var isEmpty: Boolean = true

    override val logTag: String
        get() = "Native Ad View"

    fun onViewAttached(view: CASNativeView) {
        trackImpression(view)
        // Marks the view selected after two seconds on the main handler, whatever the tracking
        // result.
        CASHandler.main(2000) {
            view.isSelected = true
        }
        if (!view.isHardwareAccelerated)
            Log.println(
                Log.WARN,
                "CAS.AI",
                "Native Ad View: Attached to non-hardware accelerated window: some native ad views require hardware accelerated Activities to render properly."
            )
    }

    fun trackImpression(view: CASNativeView) {
        if (isEmpty) return
        // Tracked once per bound ad: a later attach of the same ad does nothing.
        isEmpty = true
        // Any other bound type ends tracking without a report; isEmpty is already set, so no retry
        // follows.
        val ad = (boundAd as? NativeAdContentImpl)?.content
            ?: boundAd as? MediationNativeAdContent ?: return
        // An expired ad goes to its expiry callback instead of being rendered and is never
        // reported as shown.
        if (ad.isExpired) {
            ad.expiresCallback?.onAdExpired(ad)
            return
        }
        val listener = ad.listener
        if (listener == null) {
            // With no listener there is nothing to report to, so the ad is only logged and left
            // unrendered.
            Log.println(
                Log.WARN, "CAS.AI", logTag + " > "
                        + ad.run { if (sourceId == 32) sourceName else AdNetwork.getDisplayName(sourceId) }
                        + ": Track Native Ad View skipped with mediation ad listener lost"
            )
            return
        }
        // Render failures are mapped by type. UnsupportedOperationException becomes a show failure
        // with code 0, IllegalStateException is treated as expiry, and anything else becomes an
        // AdRenderException. A failed render is not reported as shown.
        try {
            ad.onRenderedInView(view, container, view, listener)
        } catch (ignored: UnsupportedOperationException) {
            listener.onAdFailedToShow(ad, AdError(AdError.INTERNAL_ERROR, "The ad may have already been destroyed"))
            return
        } catch (ignored: IllegalStateException) {
            ad.expiresCallback?.onAdExpired(ad)
            return
        } catch (t: Throwable) {
            listener.onAdFailedToShow(
                ad,
                AdRenderException(t.message ?: "The Native ad render failed", t)
            )
            return
        }
        // After a good render the container is placed: with no parent it joins the view's first
        // child group, or the view itself; under a parent other than the view, that parent's
        // background is cleared.
        val parent = container.parent
        if (parent !is ViewGroup) {
            (view.getChildAt(0) as? ViewGroup)?.addView(container) ?: view.addView(container)
        } else if (parent !== view) {
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
        // Shown is reported only after rendering and placement succeed.
        listener.onAdShowed(ad)
    }

    fun attachContainer(view: CASNativeView) {
        view.addView(container)
    }

    /**
     * Raw content is always bound with AdChoices placement 1, while wrapped content uses its own.
     */
    fun bindAd(view: CASNativeView, ad: MediationNativeAdContent) {
        // Marking the ad untracked before binding lets trackImpression run for it now, or from
        // onViewAttached if the view is not attached yet.
        boundAd = ad
        isEmpty = false
        NativeAdBinder.bindContent(view, container, view, ad, 1)
        if (view.isAttachedToWindow) {
            trackImpression(view)
        }
    }

    fun bindContent(view: CASNativeView, adContent: NativeAdContent?) {
        // Null or any other type clears the binding, so a later attach tracks nothing; the views
        // already bound are left as they are.
        if (adContent !is NativeAdContentImpl) {
            isEmpty = true
            boundAd = null
            return
        }
        isEmpty = false
        boundAd = adContent
        NativeAdBinder.bindContent(view, container, view, adContent.content, adContent.adChoicesPlacement)
        if (view.isAttachedToWindow) {
            trackImpression(view)
        }
    }

    fun applySize(view: CASNativeView, adSize: AdSize) {
        val metrics = view.context.resources.displayMetrics
        // Converts dp to pixels with rounding: 320x50 at density 2.75 gives 880x138.
        val parentParams = FrameLayout.LayoutParams(
            (adSize.width * metrics.density + 0.5f).toInt(),
            (adSize.height * metrics.density + 0.5f).toInt()
        )
        container.layoutParams = parentParams
        // Keeps the view's own layout params type when it has one, otherwise creates FrameLayout
        // params.
        view.layoutParams = view.layoutParams?.apply {
            width = parentParams.width
            height = parentParams.height
        } ?: FrameLayout.LayoutParams(parentParams.width, parentParams.height)

        // The size above is always applied; the template is rebuilt only when the size differs
        // from the one last inflated.
        if (adSize == boundAdSize) return
        // Template id: 0 banner, 1 leaderboard, 2 medium rectangle, 3 small
        val adSizeId = when {
            adSize.height < 50 -> 3
            adSize.height >= 90 -> if (adSize.height < 200) 1 else 2
            else -> 0
        }
        val layoutId = when (adSizeId) {
            2 -> R.layout.cas_native_ad_mrec_view
            3 -> R.layout.cas_native_ad_small_view
            else -> R.layout.cas_native_ad_banner_view
        }
        // This also detaches the container, which stays without a parent until attachContainer or
        // trackImpression adds it back.
        view.removeAllViews()
        LayoutInflater.from(view.context).inflate(layoutId, container, true)
        view.setBackgroundColor(Color.WHITE)

        view.adChoicesView = view.findViewById(R.id.cas_native_ad_choices)
        view.headlineView = view.findViewById(R.id.cas_native_headline)
        view.bodyView = view.findViewById(R.id.cas_native_body)
        view.callToActionView = view.findViewById(R.id.cas_native_cta)
        view.callToActionView?.backgroundTintList = null
        view.priceView = view.findViewById(R.id.cas_native_price)
        view.adLabelView = view.findViewById(R.id.cas_native_ad_badge)
        view.advertiserView = view.findViewById(R.id.cas_native_advertiser)
        view.storeView = view.findViewById(R.id.cas_native_store)
        view.iconView = view.findViewById(R.id.cas_native_icon)
        view.mediaView = view.findViewById(R.id.cas_native_media_content)
        view.starRatingView = view.findViewById(R.id.cas_native_rating)
        view.reviewCountView = view.findViewById(R.id.cas_native_reviews)

        // Outside the medium rectangle the icon is made square, as wide as the template is tall,
        // and media is cropped; the medium rectangle fits media inside.
        if (adSizeId != 2) {
            view.iconView?.run {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                layoutParams = layoutParams.apply {
                    // container.layoutParams was set above, so this is the template height in
                    // pixels, e.g. 138 for 50 dp at density 2.75.
                    width = container.layoutParams.height
                }
            }
            view.mediaView?.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        } else {
            view.mediaView?.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
        }

        // Leaderboard gets a 20 headline, 17 for other text and a call to action capped at 160 dp;
        // every other template uses 9 for the small labels and leaves the headline as inflated.
        val textSize = if (adSizeId == 1) {
            (view.headlineView?.run {
                textSize = 20f
                17f
            } ?: 17f).also { textSize ->
                view.priceView?.setTextSize(textSize)
                view.bodyView?.setTextSize(textSize)
                view.callToActionView?.run {
                    setTextSize(textSize)
                    val dp160 = 160 * view.context.resources.displayMetrics.density
                    maxWidth = (dp160 + 0.5f).toInt()
                }
            }
        } else 9f

        view.adLabelView?.setTextSize(textSize)
        view.advertiserView?.setTextSize(textSize)
        view.storeView?.setTextSize(textSize)
        view.reviewCountView?.setTextSize(textSize)

        // Recorded last, so if inflation throws, the old size stays and the next call tries again.
        boundAdSize = adSize
    }
}
