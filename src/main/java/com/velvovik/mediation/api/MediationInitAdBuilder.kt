package com.velvovik.mediation.api

/**
 * Prepares an adapter's initialization; buildAndInit starts it.
 */
interface MediationInitAdBuilder {
    fun setAppId(value: String): MediationInitAdBuilder

    fun migrateMediation(networkId: Int): MediationInitAdBuilder

    fun addParameter(key: String, value: Any): MediationInitAdBuilder

    /**
     * Adds a callback told of the result; null is ignored.
     */
    fun addCallback(callback: MediationInitAdCallback?): MediationInitAdBuilder

    fun buildAndInit()
}
