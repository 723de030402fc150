package com.velvovik.mediation.core

import com.velvovik.internal.content.InitRequest
import com.velvovik.internal.mediation.AdapterParams
import com.velvovik.mediation.api.MediationInitAdCallback

/**
 * An adapter's network id, config entry and config parameters, and its one InitRequest. The
 * parameters are those of the init request.
 */
internal class AdapterConfig(private val adapter: MediationAdapterBase) {

    val initRequest = InitRequest()

    init {
        // 33: no network set yet.
        initRequest.setAdapter(33, adapter)
    }

    /**
     * The network id of the adapter.
     */
    var network: Int
        get() = initRequest.network
        set(value) {
            initRequest.setAdapter(value, adapter)
        }

    var adapterParams: AdapterParams?
        get() = initRequest.meta
        set(value) {
            initRequest.meta = value
        }

    /**
     * The remote banner refresh interval in seconds, -1 when not set.
     */
    val refreshInterval: Int
        get() = getIntParameter("refreshInterval", -1)

    fun getIntParameter(key: String, defaultValue: Int): Int =
        initRequest.getIntParameter(key, defaultValue)

    /**
     * Null when missing or negative, false for 0, true above.
     */
    fun getBooleanParameter(key: String): Boolean? {
        val value = getIntParameter(key, -1)
        return if (value < 0) null else value != 0
    }

    /**
     * The init request to start for casId, or null when none must be started; the callback is
     * told the result either way.
     */
    fun createInitRequest(casId: String, callback: MediationInitAdCallback?): InitRequest? =
        initRequest.init(casId, callback)
}
