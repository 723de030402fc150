package com.velvovik.internal.mediation

/**
 * The waterfall: entries tried one after the other in config order; the first loaded ad wins.
 */
internal class WaterfallUnit : MediationUnitBase() {

    override val logTag: String
        get() = "Waterfall"

    override fun pickWinner(): MediationBid? = synchronized(bids) { bids.firstOrNull { hasReadyAd(it) } }

    /**
     * Config order is the waterfall order, so nothing moves.
     */
    override fun sort() {
    }
}
