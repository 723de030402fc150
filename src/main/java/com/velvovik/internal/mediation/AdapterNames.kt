package com.velvovik.internal.mediation

import com.cleversolutions.ads.AdNetwork

/**
 * Network names by id: AdNetwork's display names.
 */
internal object AdapterNames {

    @JvmStatic
    fun getDisplayName(network: Int): String = AdNetwork.getDisplayName(network)
}
