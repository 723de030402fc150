package com.velvovik.mediation.api

import android.util.Log
import com.velvovik.internal.content.AdLoadBuilder
import com.velvovik.internal.content.CoreAdRequest
import com.velvovik.internal.mediation.LastPageAdStore
import com.velvovik.internal.services.Services
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.android.CAS

object MediationAdFactory {

    /**
     * Verbose logs for SDK developers, switched on with `adb shell setprop log.tag.CAS.AI DEBUG`.
     */
    @JvmStatic
    fun isDevLogsEnabled(): Boolean = Log.isLoggable("CAS.AI", Log.DEBUG)

    @JvmStatic
    fun getContextService(): ContextService = Services.contextService

    /**
     * A new load request of the format, for the CAS ID that selected a loader last (else the
     * current manager's).
     */
    @JvmStatic
    fun buildLoadRequest(format: AdFormat): MediationLoadAdBuilder {
        val casId = LastPageAdStore.previousLoaderCasId ?: CAS.manager?.managerID ?: ""
        return AdLoadBuilder(LastPageAdStore.createRequest(format, casId))
    }

    /**
     * A new load request that takes over the given request's settings, adapter and price.
     */
    @JvmStatic
    fun buildLoadRequest(request: MediationAdUnitRequest): MediationLoadAdBuilder {
        val source = request as CoreAdRequest
        val target = LastPageAdStore.createRequest(source.format, source.casId)
        target.onRequestReady(source)
        target.unitId = source.unitId
        target.adapterParams = source.adapterParams
        target.adapter = source.adapter
        target.bidResponse = source.bidResponse
        target.floor = source.floor
        return AdLoadBuilder(target)
    }
}
