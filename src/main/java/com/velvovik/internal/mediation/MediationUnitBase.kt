/*
 * Keeps a unit's bids in one ordered list and its served holders in a separate deduplicated list,
 * each guarded by its own lock. Subclasses read the bids to pick a winner, using hasReadyAd to
 * accept only an enabled bid whose loaded ad has not expired. clear resets each bid but keeps it
 * in the list, so order and count survive.
 */
package com.velvovik.internal.mediation

/**
 * The bids of a unit, in order, and the holders the unit serves.
 */
internal abstract class MediationUnitBase : MediationUnit {

    protected val bids = ArrayList<MediationBid>()
    private val loaders = ArrayList<MainAdAdapterHolder>()

    /**
     * The ads the unit's bids have loaded.
     */
    val ads: List<Any>
        get() = synchronized(bids) { bids.mapNotNull { it.content } }

    override fun add(bid: MediationBid) {
        synchronized(bids) { bids.add(bid) }
    }

    override fun setEnabled(bid: MediationBid, enabled: Boolean) {
        // Written outside the bids lock; enabledBids and hasReadyAd read this flag.
        bid.enabled = enabled
    }

    override fun replace(oldBid: MediationBid, newBid: MediationBid) {
        synchronized(bids) {
            val index = bids.indexOf(oldBid)
            // The new bid takes the old one's position; an absent oldBid changes nothing.
            if (index >= 0) bids[index] = newBid
        }
    }

    override fun clear() {
        // Bids stay listed, so getCount is unchanged after a clear.
        synchronized(bids) { bids.forEach { it.clear() } }
    }

    override fun getFirst(): MediationBid? = synchronized(bids) { bids.firstOrNull() }

    override fun getAt(index: Int): MediationBid? = synchronized(bids) { bids.getOrNull(index) }

    override fun getCount(): Int = synchronized(bids) { bids.size }

    override fun isEmpty(): Boolean = getCount() == 0

    override fun addLoader(loader: MainAdAdapterHolder) {
        synchronized(loaders) { if (!loaders.contains(loader)) loaders.add(loader) }
    }

    override fun removeLoader(loader: MainAdAdapterHolder) {
        synchronized(loaders) { loaders.remove(loader) }
    }

    /**
     * The enabled bids in their current order.
     */
    fun enabledBids(): List<MediationBid> = synchronized(bids) { bids.filter { it.enabled } }

    protected fun hasReadyAd(bid: MediationBid): Boolean {
        val ad = bid.content ?: return false
        return bid.enabled && !ad.isExpired
    }
}
