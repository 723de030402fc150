package com.velvovik.internal.bidding

import com.velvovik.internal.content.CoreAdRequest
import com.velvovik.internal.mediation.AdapterParams
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError

/**
 * A bidding network's place in an auction. request is its own load request (its network adapter
 * and config entry); the unit is the bid it receives, priced at the request floor, and it tells
 * loadCallback the result of each round.
 */
abstract class AuctionUnit internal constructor(
    @JvmField internal val data: AdapterParams,
    @JvmField val request: CoreAdRequest
) : MediationAdBase(data.sourceId, ""), MediationAdBid, MediationAdLoadCallback {

    @JvmField
    var loader: MediationAdLoader? = null

    /**
     * 0 idle, 10 loading, 2 bid received, 1 failed.
     */
    @JvmField
    var loadState = 0

    @JvmField
    var expiresAt = 0L

    @JvmField
    var isWinNotified = false

    @JvmField
    var winnerPriceUSD = 0.0

    @JvmField
    var source = 33

    @JvmField
    var loadCallback: MediationAdLoadCallback? = null

    override val logTag: String
        get() = "${request.format.label} > ${data.name} Bid"

    override fun getUnitId(): String = request.unitId

    /**
     * The bid price: the response sets it as the request floor.
     */
    override fun getCostPerMille(): Double = request.floor

    /**
     * Ends the round with a failure of the code.
     */
    fun failWithCode(code: Int) {
        request.onFailure(AdError(code))
    }

    abstract fun loadBid(mainRequest: CoreAdRequest, auctionId: String, clearingPrice: Double)

    open fun reset() {
        loadState = 0
        loader = null
        isWinNotified = false
        winnerPriceUSD = 0.0
        source = 33
    }

    override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {
        this.loader = loader
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        loadState = 2
        loadCallback?.onAdLoadSuccess(request, ad)
    }

    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        loadState = 1
        val callback = loadCallback
        loadCallback = null
        callback?.onAdLoadFailure(request, error)
    }
}
