/*
 * Holds the ad size and format for a banner request, extending the native request so banner loads
 * also carry AdChoices and mute settings. The initial size comes from the format, and setAdSize
 * later sorts a new size into a size id and, except for native, a matching banner format.
 * onRequestReady copies the native settings, then adopts the incoming size, while isSameRequest
 * counts two banner requests as equal when their sizes match.
 */
package com.velvovik.internal.content.banner

import android.view.ViewGroup
import com.velvovik.internal.AdLayouts
import com.velvovik.internal.content.CoreAdRequest
import com.velvovik.internal.content.nativead.NativeRequest
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdSize

internal open class BannerRequest(format: AdFormat, casId: String)
    : NativeRequest(format, casId), MediationBannerAdRequest {

    /**
     * Backing value for adSize, changed only through setAdSize so that adSizeId and format move
     * together with it.
     */
    private var currentAdSize: AdSize
    final override var adSizeId: Int = 0

    init {
        // Medium rectangle and native formats start with id 2 and MEDIUM_RECTANGLE; every other
        // format starts as BANNER with id 0.
        currentAdSize = if (format == AdFormat.MEDIUM_RECTANGLE || format == AdFormat.NATIVE) {
            adSizeId = 2
            AdSize.MEDIUM_RECTANGLE
        } else {
            AdSize.BANNER
        }
    }

    final override val adSize: AdSize
        get() = currentAdSize

    final override fun createAdLayout(): ViewGroup.LayoutParams {
        return AdLayouts.createLayout(currentAdSize, Services.appHolder.application, adSizeId)
    }

    final override fun createAdaptiveAdLayout(): ViewGroup.LayoutParams {
        return AdLayouts.createAdaptiveLayout(currentAdSize, Services.appHolder.application)
    }

    final override fun onSuccess(ad: MediationBannerAd) {
        onAdLoaded(null, ad)
    }

    /**
     * Only the size is compared, so a request of another banner format or casId with an equal size
     * still counts as the same.
     */
    final override fun isSameRequest(request: CoreAdRequest): Boolean {
        if (request is MediationBannerAdRequest) {
            return request.adSize == adSize
        }
        return false
    }

    fun setAdSize(value: AdSize) {
        // Setting the same size again returns early and leaves the id and format untouched.
        if (currentAdSize == value) return
        currentAdSize = value
        // Size id: 0 banner, 1 leaderboard, 2 medium rectangle, 3 other
        val closest = value.findClosestSize()
        // For example, a size whose closest standard size is LEADERBOARD gets id 1, and a size
        // matching none of the three listed gets 3.
        adSizeId = when (closest) {
            AdSize.BANNER -> 0
            AdSize.LEADERBOARD -> 1
            AdSize.MEDIUM_RECTANGLE -> 2
            else -> 3
        }
        // Native keeps its format at any size; otherwise inline sizes become INLINE_BANNER, id 2
        // becomes MEDIUM_RECTANGLE, and the rest become BANNER.
        if (format != AdFormat.NATIVE) {
            format = if (value.isInline()) AdFormat.INLINE_BANNER else {
                if (adSizeId == 2) AdFormat.MEDIUM_RECTANGLE else AdFormat.BANNER
            }
        }
    }

    final override fun onRequestReady(request: MediationAdUnitRequest) {
        // The super call comes first so the native settings are copied before the size change can
        // rewrite the format.
        super.onRequestReady(request)
        if (request is MediationBannerAdRequest) {
            setAdSize(request.adSize)
        }
    }
}
