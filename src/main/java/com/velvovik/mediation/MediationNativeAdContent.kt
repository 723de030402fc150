package com.velvovik.mediation

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velvovik.internal.ImageLoader
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.sdk.nativead.NativeAdAssetViews

/**
 * A network's native ad: the assets it fills in and the views it creates for them.
 */
abstract class MediationNativeAdContent(sourceId: Int, unitId: String) : MediationAdBase(sourceId, unitId) {
    var headline: String? = null
    var body: String? = null
    var advertiser: String? = null
    var callToAction: String? = null
    var store: String? = null
    var price: String? = null
    var adLabel: String? = null
    var reviewCount: String? = null
    var starRating: Double? = null
    var icon: Drawable? = null
    var mediaImage: Drawable? = null
    var iconUri: Uri? = null
    var mediaImageUri: Uri? = null

    /**
     * The least height in dp the media needs; a smaller template hides it.
     */
    var mediaContentHeightRequired: Int = 0
    var hasVideoContent: Boolean = false
    var hasMediaContent: Boolean = false

    /**
     * Width divided by height of the media.
     */
    var mediaContentAspectRatio: Double = 16.0 / 9.0

    val hasImageContent: Boolean
        get() = mediaImage != null || (mediaImageUri != null && mediaImageUri != Uri.EMPTY)

    /**
     * The network's AdChoices view, or null without one.
     */
    open fun createAdChoicesContentView(context: Context): View? = null

    /**
     * The media view; by default an image view of mediaImage or mediaImageUri, or null without
     * an image.
     */
    open fun createMediaContentView(context: Context): View? {
        val image = mediaImage
        val uri = mediaImageUri
        if (image == null && (uri == null || uri == Uri.EMPTY)) return null
        val view = ImageView(context)
        if (image != null) view.setImageDrawable(image) else ImageLoader.load(uri!!, view)
        return view
    }

    /**
     * Called once the assets are bound into view and the ad is on screen; networks that track
     * the rendered views register them here.
     */
    open fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
    }
}
