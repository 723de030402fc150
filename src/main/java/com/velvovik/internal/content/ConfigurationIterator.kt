package com.velvovik.internal.content

import com.velvovik.internal.mediation.AdConfig
import com.velvovik.mediation.core.MediationParameters

/**
 * Walks the config entries of one network: of the given network, else of the adapter's own
 * (adapterNetwork is the adapter's network id).
 */
internal class ConfigurationIterator(
    environment: AdConfig?,
    adapterNetwork: Int,
    network: Int?
) : Iterator<MediationParameters> {

    private val entries: Iterator<MediationParameters> =
        (environment?.params ?: emptyList()).filter { it.network == (network ?: adapterNetwork) }.iterator()

    override fun hasNext(): Boolean = entries.hasNext()

    override fun next(): MediationParameters = entries.next()
}
