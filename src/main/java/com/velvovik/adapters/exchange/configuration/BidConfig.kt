package com.velvovik.adapters.exchange.configuration

import com.velvovik.adapters.exchange.BannerSizesBuilder
import com.velvovik.adapters.exchange.api.data.AdType
import com.velvovik.adapters.exchange.rendering.models.AdDisplayMode
import com.velvovik.adapters.exchange.rendering.models.AdPlacementType
import java.util.EnumSet

/**
 * What one ad asks for: the bid request is built from it, and the renderers read the win URL,
 * sound and reward settings from it.
 */
class BidConfig {

    private var placementId = ""
    private var floor = 0f
    private val adTypes = EnumSet.noneOf(AdType::class.java)
    private var bannerSizes: BannerSizesBuilder? = null
    private var vastRequired = false
    private var displayMode: AdDisplayMode? = null
    private var placementType: AdPlacementType? = null
    private var muted = false
    private var rewarded = false
    private var winUrl: String? = null

    fun setPlacementId(placementId: String) {
        this.placementId = placementId
    }

    fun getPlacementId(): String = placementId

    fun setFloor(floor: Float) {
        this.floor = floor
    }

    fun getFloor(): Float = floor

    /**
     * Replaces all requested types with this one.
     */
    fun setAdType(type: AdType) {
        adTypes.clear()
        adTypes.add(type)
    }

    fun addAdType(type: AdType) {
        adTypes.add(type)
    }

    fun hasAdType(type: AdType): Boolean = adTypes.contains(type)

    fun setBannerSizes(sizes: BannerSizesBuilder) {
        bannerSizes = sizes
    }

    fun getBannerSizes(): BannerSizesBuilder? = bannerSizes

    fun setVastRequired(required: Boolean) {
        vastRequired = required
    }

    fun isVastRequired(): Boolean = vastRequired

    fun setDisplayMode(mode: AdDisplayMode) {
        displayMode = mode
    }

    fun setPlacementType(type: AdPlacementType) {
        placementType = type
    }

    fun isFullscreen(): Boolean =
        displayMode == AdDisplayMode.FULLSCREEN || placementType == AdPlacementType.INTERSTITIAL

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    fun isMuted(): Boolean = muted

    fun setRewarded(rewarded: Boolean) {
        this.rewarded = rewarded
    }

    fun isRewarded(): Boolean = rewarded

    /**
     * The win URL with its macros filled; the renderer sends it once the creative is loaded.
     */
    fun setWinUrl(url: String?) {
        winUrl = url
    }

    fun getWinUrl(): String? = winUrl
}
