package com.velvovik.internal.content

import android.content.Context
import android.os.Handler
import android.util.Log
import com.velvovik.internal.mediation.AdapterParams
import com.velvovik.internal.services.Services
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.base.CASJob
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

/**
 * Base of the load requests: the CAS ID, the selected config entry and extra parameters, the load
 * timing, and the contexts the networks read. As a CASJob it is the request timeout: when it runs,
 * the request fails with TIMEOUT.
 */
abstract class AdLogFormatter(@JvmField var casId: String) : CASJob {

    @JvmField
    var startTime = 0L

    internal var adapterParams: AdapterParams? = null

    /**
     * Parameters set on this request only (e.g. "cas_bid_bill"), handed to the loaded ad's extras.
     */
    @JvmField
    var requestParams: HashMap<String, Any>? = null

    /**
     * The context given with the load, if any.
     */
    @JvmField
    var context: Context? = null

    @Volatile
    override var jobHandler: Handler? = null

    val unitLabel: String
        get() = adapterParams?.getUnitLabel() ?: ""

    val contextService: ContextService
        get() = Services.contextService

    val targeting: MediationAdUnitRequest.Targeting
        get() = Services.targeting

    fun elapsedTime(): Long = System.currentTimeMillis() - startTime

    /**
     * A parameter of this request, else of its config entry.
     */
    fun getStrParameter(key: String): String? {
        return requestParams?.get(key)?.toString() ?: adapterParams?.getStrParameter(key)
    }

    open fun onFailure(error: AdError) {
        cancelJob()
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "${adapterParams?.name ?: casId}: Failed [${elapsedTime()} ms]: $error")
        }
    }

    override fun run() {
        onFailure(AdError.TIMEOUT)
    }

    override fun isJobActive(): Boolean = jobHandler != null

    override fun cancelJob() {
        jobHandler?.removeCallbacks(this)
        jobHandler = null
    }

    companion object {
        @JvmStatic
        internal fun loaderFailureMessage(params: AdapterParams): String {
            return "Adapter ${params.name} (network ${params.network}) is not available to load ads"
        }

        @JvmStatic
        internal fun adapterNotFoundMessage(params: AdapterParams): String {
            return "Adapter ${params.name} (network ${params.network}, ${params.source}) not found"
        }
    }
}
