package com.velvovik.internal.mediation

import com.velvovik.internal.bidding.AuctionUnit
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid

/**
 * One config entry's candidate in a unit: its price (info.cpm) and the ad it loaded, if any.
 */
internal class MediationBid(params: AdapterParams) {

    @JvmField
    val info = Info(params)

    @JvmField
    var enabled = true

    /**
     * 0 idle, 1 loading, 2 priced (a bid or a loaded ad), 3 failed.
     */
    @JvmField
    var state = 0

    @JvmField
    var content: MediationAd? = null

    /**
     * The bid received in the auction, until its content loads.
     */
    @JvmField
    var bidAd: MediationAdBid? = null

    /**
     * The auction unit of a network that bids through its signals; null for other entries.
     */
    @JvmField
    var auction: AuctionUnit? = null

    /**
     * Keeps the load callback alive: requests hold their callbacks weakly.
     */
    @JvmField
    var callback: MediationAdLoadCallback? = null

    fun getAd(): MediationAd? = content

    fun clear() {
        state = 0
        content = null
        bidAd = null
        callback = null
        info.cpm = 0.0
    }

    class Info(@JvmField val params: AdapterParams) {
        @JvmField
        var cpm = 0.0
    }
}
