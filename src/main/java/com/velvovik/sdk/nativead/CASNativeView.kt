package com.velvovik.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.velvovik.internal.content.nativead.NativeAdViewBinder

/**
 * A native ad view. Its layout (from XML or added in code) lives inside the renderer's container;
 * set the asset views, then setNativeAd binds an ad into them.
 */
class CASNativeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), NativeAdAssetViews {

    internal val renderer = NativeAdViewBinder(context)

    override var headlineView: TextView? = null
    override var bodyView: TextView? = null
    override var callToActionView: TextView? = null
    override var advertiserView: TextView? = null
    override var storeView: TextView? = null
    override var priceView: TextView? = null
    override var adLabelView: TextView? = null
    override var reviewCountView: TextView? = null
    override var iconView: ImageView? = null
    override var mediaView: CASMediaView? = null
    override var adChoicesView: CASChoicesView? = null
    override var starRatingView: View? = null

    override val clickableViews: Iterable<View>
        get() = listOfNotNull(
            headlineView, bodyView, callToActionView, advertiserView, storeView, priceView,
            reviewCountView, iconView, mediaView, starRatingView
        )

    init {
        renderer.attachContainer(this)
    }

    /**
     * The views inflated from XML move into the renderer's container.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val container = renderer.container
        val children = (0 until childCount).map { getChildAt(it) }.filter { it !== container }
        for (child in children) {
            removeView(child)
            container.addView(child)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        renderer.onViewAttached(this)
    }

    /**
     * Binds the ad's assets into the asset views; null clears the binding.
     */
    fun setNativeAd(ad: NativeAdContent?) {
        renderer.bindContent(this, ad)
    }
}
