package com.velvovik.mediation.api

import android.content.Context
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdSize

/**
 * Prepares a load request; buildAndLoadAd starts the load.
 */
interface MediationLoadAdBuilder {
    fun setParameter(key: String, value: Any?): MediationLoadAdBuilder

    fun setBidResponse(bidResponse: String?): MediationLoadAdBuilder

    fun setFloor(floor: Double): MediationLoadAdBuilder

    fun setSourceId(sourceId: Int): MediationLoadAdBuilder

    fun setUnitId(unitId: String): MediationLoadAdBuilder

    fun setCallback(callback: MediationAdLoadCallback): MediationLoadAdBuilder

    fun setAdSize(size: AdSize): MediationLoadAdBuilder

    fun setAdChoicesPlacement(placement: Int): MediationLoadAdBuilder

    fun setVideoMuted(muted: Boolean): MediationLoadAdBuilder

    fun build(): MediationAdUnitRequest

    /**
     * Starts the load and returns its request. A null callback keeps the one already set.
     */
    fun buildAndLoadAd(context: Context?, callback: MediationAdLoadCallback? = null): MediationAdUnitRequest
}
