package com.velvovik.sdk.nativead

import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * The views a native ad's assets are bound into. Unset views are skipped.
 */
interface NativeAdAssetViews {
    var headlineView: TextView?
    var bodyView: TextView?
    var callToActionView: TextView?
    var advertiserView: TextView?
    var storeView: TextView?
    var priceView: TextView?
    var adLabelView: TextView?
    var reviewCountView: TextView?
    var iconView: ImageView?
    var mediaView: CASMediaView?
    var adChoicesView: CASChoicesView?
    var starRatingView: View?

    /**
     * The asset views that open the ad when tapped.
     */
    val clickableViews: Iterable<View>
}
