/*
 * Each setter writes straight into the wrapped CoreAdRequest and returns this for chaining. The
 * builder keeps no state of its own, and build returns that same request object. Setters that fit
 * one kind of request (size for banners, AdChoices placement for native, muting for native and
 * screen ads) are silently ignored for other kinds. buildAndLoadAd fills in the context, the
 * callback and, when missing, the adapter, then calls initAdapter and returns the request.
 */
package com.velvovik.internal.content

import android.content.Context
import com.velvovik.internal.content.banner.BannerRequest
import com.velvovik.internal.content.nativead.NativeRequest
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.internal.mediation.LastPageAdStore
import com.velvovik.internal.services.Services
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationLoadAdBuilder
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdSize

/**
 * Fills a load request; buildAndLoadAd starts it through its adapter.
 */
class AdLoadBuilder(@JvmField val request: CoreAdRequest) : MediationLoadAdBuilder {

    override fun setParameter(key: String, value: Any?): MediationLoadAdBuilder {
        // A null value removes the key. The map is created on the first non-null value, so
        // requestParams stays null while nothing is set, and removing from a null map does
        // nothing.
        if (value == null) {
            request.requestParams?.remove(key)
        } else {
            val params = request.requestParams ?: HashMap<String, Any>().also { request.requestParams = it }
            params[key] = value
        }
        return this
    }

    override fun setBidResponse(bidResponse: String?): MediationLoadAdBuilder {
        request.bidResponse = bidResponse
        return this
    }

    override fun setFloor(floor: Double): MediationLoadAdBuilder {
        request.floor = floor
        return this
    }

    /**
     * The loaded ad is credited to this source; the config entry itself is left unchanged.
     */
    override fun setSourceId(sourceId: Int): MediationLoadAdBuilder {
        val params = request.adapterParams
        // With no config entry yet, setSourceId has no effect. An equal id is skipped, so a copy
        // is made only when the id really changes.
        if (params != null && params.sourceId != sourceId) {
            request.adapterParams = params.withSourceId(sourceId)
        }
        return this
    }

    override fun setUnitId(unitId: String): MediationLoadAdBuilder {
        request.unitId = unitId
        return this
    }

    override fun setCallback(callback: MediationAdLoadCallback): MediationLoadAdBuilder {
        request.loadCallback = callback
        return this
    }

    override fun setAdSize(size: AdSize): MediationLoadAdBuilder {
        (request as? BannerRequest)?.setAdSize(size)
        return this
    }

    override fun setAdChoicesPlacement(placement: Int): MediationLoadAdBuilder {
        (request as? NativeRequest)?.adChoicesPlacement = placement
        return this
    }

    override fun setVideoMuted(muted: Boolean): MediationLoadAdBuilder {
        // Only native and screen requests can be muted; for any other kind, this call changes
        // nothing.
        when (val target = request) {
            is NativeRequest -> target.isStartVideoMuted = muted
            is ScreenAdRequest -> target.mutedOverride = muted
        }
        return this
    }

    /**
     * build returns the request without loading it.
     */
    override fun build(): MediationAdUnitRequest = request

    override fun buildAndLoadAd(context: Context?, callback: MediationAdLoadCallback?): MediationAdUnitRequest {
        // A null context or callback keeps the earlier value, so a callback given to setCallback
        // survives buildAndLoadAd(context, null).
        if (context != null) request.context = context
        if (callback != null) request.loadCallback = callback
        // A request that already has an adapter keeps its own config entry. The empty params are
        // used only when the adapter is looked up here and no entry was set.
        if (request.adapter == null) {
            // A request built for a format alone is served by the main adapter of its CAS ID.
            request.adapter = Services.findMainAdapter(context, request.casId)
            if (request.adapterParams == null) request.adapterParams = LastPageAdStore.emptyParams
        }
        request.initAdapter()
        return request
    }
}
