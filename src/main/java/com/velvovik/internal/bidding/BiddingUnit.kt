package com.velvovik.internal.bidding

import com.velvovik.internal.mediation.MediationBid
import com.velvovik.internal.mediation.MediationUnitBase

/**
 * The auction: the bidding entries bid together and the highest price wins.
 */
internal class BiddingUnit : MediationUnitBase() {

    override val logTag: String
        get() = "Bidding"

    override fun pickWinner(): MediationBid? =
        synchronized(bids) { bids.filter { hasReadyAd(it) }.maxByOrNull { it.info.cpm } }

    /**
     * Highest price first.
     */
    override fun sort() {
        synchronized(bids) { bids.sortByDescending { it.info.cpm } }
    }
}
