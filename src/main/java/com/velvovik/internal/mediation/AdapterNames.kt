package com.velvovik.internal.mediation

import com.cleversolutions.ads.AdNetwork

/**
 * Network names by id, under the names the SDK's files use; all of them are AdNetwork's display
 * names.
 */
internal object AdapterNames {

    @JvmStatic
    fun getDisplayName(network: Int): String = AdNetwork.getDisplayName(network)

    @JvmStatic
    fun getNetworkName(network: Int): String = getDisplayName(network)

    @JvmStatic
    fun getName(network: Int): String = getDisplayName(network)

    @JvmStatic
    fun nameOf(network: Int): String = getDisplayName(network)
}
