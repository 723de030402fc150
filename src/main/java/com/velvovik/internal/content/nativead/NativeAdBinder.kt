/*
 * Fills a native ad's asset views from mediation content and keeps the layout consistent each time
 * the same views are bound again. bindContent runs in a fixed order: it clears old click
 * listeners, attaches the container, then binds the text views, icon, ad-choices slot, media view
 * and star rating. The order matters because the star-rating size rule reads the media view's
 * visibility, which the media step sets just before. With null content, text views and the star
 * rating are hidden, the icon is hidden unless the view had no icon asset, and media and choices
 * views are emptied. addEditModePlaceholder only adds a preview label while the layout editor
 * renders.
 */
package com.velvovik.internal.content.nativead

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.velvovik.internal.AdLayouts
import com.velvovik.internal.ExceptionFormatter
import com.velvovik.internal.ImageLoader
import com.velvovik.internal.LogWriter
import com.velvovik.internal.services.Services
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.sdk.android.R
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.nativead.CASChoicesView
import com.velvovik.sdk.nativead.CASMediaView
import com.velvovik.sdk.nativead.CASNativeView
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.velvovik.sdk.nativead.NativeAdStarRating

internal object NativeAdBinder {
    fun bindContent(
        view: ViewGroup,
        container: FrameLayout,
        assets: NativeAdAssetViews,
        content: MediationNativeAdContent?,
        choicesPlacement: Int
    ) {
        // Drops click listeners left from an earlier binding, so a reused view does not keep
        // handlers attached for a previous ad.
        if (view.hasOnClickListeners()) view.setOnClickListener(null)
        for (clickableView in assets.clickableViews) {
            if (clickableView.hasOnClickListeners()) {
                clickableView.setOnClickListener(null)
            }
        }
        // Reparenting runs only when the container is not already a direct child: the host's
        // children are cleared, and the container is detached from any other parent first, because
        // addView throws if the child still has a parent.
        if (container.parent != view) {
            view.removeAllViewsInLayout()
            AdLayouts.removeFromParent(container)
            view.addView(container)
        }
        // Each text asset shows its value and becomes GONE when the value is null or empty, so
        // null content hides every text view.
        assets.headlineView?.bindText(content?.headline)
        assets.bodyView?.bindText(content?.body)
        assets.callToActionView?.bindText(content?.callToAction)
        assets.advertiserView?.bindText(content?.advertiser)
        assets.storeView?.bindText(content?.store)
        assets.priceView?.bindText(content?.price)
        assets.adLabelView?.bindText(content?.adLabel)
        assets.reviewCountView?.bindText(content?.reviewCount)
        assets.iconView?.let { iconView ->
            if (iconView.contentDescription == null) {
                iconView.contentDescription = "Ads icon"
            }
            try {
                // Pending image requests are cancelled only on the main thread, and a failure
                // there is logged rather than allowed to stop the binding.
                if (CASHandler.isMainThread()) {
                    Services.imageLoader().cancelRequest(iconView)
                }
            } catch (e: Throwable) {
                LogWriter.write(
                    "Service: Failed to cancel load image",
                    ExceptionFormatter.format(e, StringBuilder(": ")),
                    Log.ERROR,
                    "CAS.AI"
                )
            }
            val icon = content?.icon
            // Setting the drawable even when it is null clears any image left from a previous ad;
            // a ready drawable wins over a URI, and Uri.EMPTY counts as no URI.
            iconView.setImageDrawable(icon)
            if (icon != null) {
                iconView.visibility = View.VISIBLE
            } else {
                val uri = content?.iconUri
                if (uri != null && uri != Uri.EMPTY) {
                    iconView.visibility = View.VISIBLE
                    ImageLoader.load(uri, iconView)
                } else {
                    iconView.visibility = View.GONE
                }
            }
        }
        // The choices view is created lazily once and stored back into the assets, so later binds
        // reuse it instead of adding another child to the container.
        val adChoicesView = assets.adChoicesView ?: CASChoicesView(view.context).also {
            assets.adChoicesView = it
            container.addView(it)
        }
        // Placement: 0 top-left, 2 bottom-right, 3 bottom-left, otherwise top-right
        adChoicesView.gravity = when (choicesPlacement) {
            0 -> Gravity.TOP or Gravity.LEFT
            2 -> Gravity.BOTTOM or Gravity.RIGHT
            3 -> Gravity.BOTTOM or Gravity.LEFT
            else -> Gravity.TOP or Gravity.RIGHT
        }
        // Old choices content is always removed, but visibility is only set when the provider
        // returns a view; otherwise it keeps its previous value.
        adChoicesView.removeAllViews()
        if (content != null) {
            val optionsView = content.createAdChoicesContentView(adChoicesView.context)
            if (optionsView != null) {
                AdLayouts.removeFromParent(optionsView)
                adChoicesView.addView(optionsView)
                adChoicesView.visibility = View.VISIBLE
            }
        }
        // The label lets the too-small case leave only the media binding while the star-rating
        // step still runs.
        assets.mediaView?.let mediaBinding@{ mediaView ->
            if (content != null) {
                mediaView.removeAllViews()
                if (assets is CASNativeView) {
                    assets.renderer.boundAdSize?.let { resultSize ->
                        if (resultSize.height < content.mediaContentHeightRequired) {
                            // Hide media content if the size is too small to render it
                            mediaView.visibility = View.GONE
                            return@mediaBinding
                        }
                        // For example, a bound height of 320 with CENTER_CROP makes the width
                        // MATCH_PARENT, any other scale type gives WRAP_CONTENT, and heights of
                        // 300 or less leave the layout params unchanged.
                        if (resultSize.height > 300) {
                            mediaView.layoutParams?.let {
                                it.width = if (mediaView.imageScaleType == ImageView.ScaleType.CENTER_CROP) {
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                } else ViewGroup.LayoutParams.WRAP_CONTENT
                                mediaView.layoutParams = it
                            }
                        }
                    }
                }
                // No media view from the provider hides the media slot entirely.
                val contentView = content.createMediaContentView(mediaView.context)
                if (contentView == null) {
                    mediaView.visibility = View.GONE
                } else {
                    AdLayouts.removeFromParent(contentView)
                    mediaView.aspectRatio = content.mediaContentAspectRatio
                    if (contentView is ImageView) {
                        // Image content adopts the media view's configured scale type so cropping
                        // matches the asset settings.
                        contentView.scaleType = mediaView.imageScaleType
                    }
                    mediaView.addView(contentView, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ))
                    mediaView.visibility = View.VISIBLE
                }
            } else {
                // Without content the media children are removed but the view's visibility is left
                // as it was.
                mediaView.removeAllViews()
            }
        }
        // Kept mutable so the size rule below can suppress the rating without changing the
        // content.
        var starRatingValue = content?.starRating
        if (assets is CASNativeView && content != null) {
            // For example, height 200, width 400, a rating of 4.5, a store name and visible media
            // suppress the rating; a width of 450 or more keeps it.
            assets.renderer.boundAdSize?.let { resultSize ->
                if (starRatingValue != null &&
                    resultSize.height < 250 &&
                    resultSize.width < 450 &&
                    (content.advertiser != null || content.store != null) &&
                    assets.mediaView?.visibility == View.VISIBLE
                ) {
                    // Hide star rating in small layouts when advertiser or store and media are shown
                    starRatingValue = null
                }
                if (resultSize.height < 50) {
                    // Hide the body divider in small layouts when there is no body text
                    view.findViewById<View?>(R.id.cas_native_body_divider)?.visibility =
                        if (content.body.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            }
        }
        assets.starRatingView?.let { starRatingView ->
            val rating = starRatingValue
            if (rating == null) {
                starRatingView.visibility = View.GONE
            } else {
                starRatingView.visibility = View.VISIBLE
                // A NativeAdStarRating takes the Double directly, a RatingBar takes it as a Float,
                // and any other view type is only made visible.
                if (starRatingView is NativeAdStarRating) {
                    starRatingView.setRating(rating)
                } else if (starRatingView is RatingBar) {
                    starRatingView.rating = rating.toFloat()
                }
            }
        }
    }

    /**
     * Also removes any click listener, so text views bound here never keep an earlier handler.
     */
    private fun TextView.bindText(value: String?) {
        if (hasOnClickListeners()) {
            setOnClickListener(null)
        }
        text = value
        visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun CASMediaView.addEditModePlaceholder(
        context: Context
    ) {
        // Outside the layout editor this does nothing, so the placeholder never appears in a
        // running app.
        if (isInEditMode) {
            val previewTextView = TextView(context)
            previewTextView.setBackgroundColor(Color.rgb(0, 196, 147))
            previewTextView.setTextColor(Color.BLACK)
            previewTextView.text = "CAS Media View"
            previewTextView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            addView(
                previewTextView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
}
