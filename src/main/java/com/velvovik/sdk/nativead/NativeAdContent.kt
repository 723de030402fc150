package com.velvovik.sdk.nativead

import android.graphics.drawable.Drawable
import android.net.Uri
import com.velvovik.sdk.OnAdImpressionListener

/**
 * A loaded native ad: its assets, to bind into a CASNativeView. Call destroy when it is no longer
 * shown.
 */
abstract class NativeAdContent {
    abstract val headline: String?
    abstract val body: String?
    abstract val advertiser: String?
    abstract val callToAction: String?
    abstract val store: String?
    abstract val price: String?
    abstract val starRating: Double?
    abstract val reviewCount: String?
    abstract val adLabel: String?
    abstract val icon: Drawable?
    abstract val mediaImage: Drawable?
    abstract val iconUri: Uri?
    abstract val mediaImageUri: Uri?
    abstract val hasImageContent: Boolean
    abstract val hasVideoContent: Boolean
    abstract val mediaContentAspectRatio: Float
    abstract val isExpired: Boolean

    abstract var onImpressionListener: OnAdImpressionListener?

    abstract fun destroy()
}
