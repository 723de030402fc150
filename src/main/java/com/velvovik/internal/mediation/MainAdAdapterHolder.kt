package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.bidding.BiddingUnit
import com.velvovik.internal.bidding.NetworkBidUnit
import com.velvovik.internal.content.AdLoadBuilder
import com.velvovik.internal.content.CoreAdRequest
import com.velvovik.internal.services.AdapterFactory
import com.velvovik.internal.services.Services
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.MediationInternalEvents
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Loads one format for the main adapter. A load first runs the auction of the bidding entries: a
 * network that supports bidding bids through its signals at the OpenRTB bid server of the entry's
 * "endpoint", else of the main "bid_endpoint"; any other network bids through its own loader. The highest bid wins and loads its content, the
 * others get loss notices. Without a winner, or when the winner's content fails, the waterfall
 * entries are tried in order, each failure handing on to the next. The first loaded ad goes to
 * the request; when nothing loads the request fails with NO_FILL. Requests load one at a time, and
 * all steps run on CASHandler's background thread.
 */
internal class MainAdAdapterHolder(
    @JvmField val adapter: MainAdAdapter,
    @JvmField val format: AdFormat,
    entries: List<AdapterParams>
) : MediationAdLoaderWork, DebugUnit {

    @JvmField
    val biddingUnit = BiddingUnit()

    @JvmField
    val waterfallUnit = WaterfallUnit()

    @JvmField
    val units: Array<MediationUnit> = arrayOf(biddingUnit, waterfallUnit)

    @JvmField
    val internalEvents = InternalEvents()

    private var run: LoadRun? = null
    private val waiting = ArrayDeque<CoreAdRequest>()
    private val idleActions = ArrayList<Runnable>()

    init {
        for (params in entries) {
            val bid = MediationBid(params)
            if (params.source == "Bidding") biddingUnit.add(bid) else waterfallUnit.add(bid)
        }
        for (unit in units) unit.addLoader(this)
    }

    override val logTag: String
        get() = "${format.label} > Mediation"

    override fun loadAd(request: MediationAdUnitRequest) {
        val mainRequest = request as CoreAdRequest
        CASHandler.post { start(mainRequest) }
    }

    /**
     * Runs the action once no load is running.
     */
    fun whenIdle(action: Runnable) {
        CASHandler.post {
            if (run == null) action.run() else idleActions.add(action)
        }
    }

    private fun start(request: CoreAdRequest) {
        if (run != null) {
            // One load at a time: the next starts when this one ends.
            waiting.addLast(request)
            return
        }
        val load = LoadRun(request)
        run = load
        for (unit in units) unit.clear()
        val bids = biddingUnit.enabledBids()
        load.pendingBids = bids.size
        for (bid in bids) {
            val params = bid.info.params
            val networkAdapter = networkAdapter(params)
            if (networkAdapter == null) {
                bid.state = 3
                load.pendingBids--
                continue
            }
            bid.state = 1
            val callback = BidCallback(load, bid)
            bid.callback = callback
            if (networkAdapter.supportBidding() != 0) {
                val auction = bid.auction ?: NetworkBidUnit(
                    params,
                    newRequest(params, networkAdapter, request.casId),
                    params.getStrParameter("endpoint")
                        ?: adapter.adapterParams.getStrParameter("bid_endpoint") ?: ""
                ).also { bid.auction = it }
                auction.loadCallback = callback
                auction.loadBid(request, load.auctionId, request.floor)
            } else {
                loadEntry(load, params, networkAdapter, callback)
            }
        }
        if (load.pendingBids == 0) finishAuction(load)
    }

    private fun finishAuction(load: LoadRun) {
        if (run !== load) return
        biddingUnit.sort()
        val ranked = biddingUnit.enabledBids().filter { it.state == 2 }
        val winner = ranked.firstOrNull()
        if (winner == null) {
            loadNextWaterfall(load)
            return
        }
        val winnerSource = winner.info.params.sourceId
        for (loser in ranked.drop(1)) {
            loser.bidAd?.noticeLoss(102, winner.info.cpm, winnerSource)
            loser.content?.destroy()
            loser.state = 3
        }
        val bidAd = winner.bidAd
        if (bidAd == null) {
            finish(load, winner, winner.content)
            return
        }
        val second = ranked.getOrNull(1)
        loadBidContent(load, winner, bidAd, second?.info?.cpm ?: 0.0, second?.info?.params?.sourceId ?: 33)
    }

    /**
     * The winning bid loads its content through a request of its network.
     */
    private fun loadBidContent(load: LoadRun, bid: MediationBid, bidAd: MediationAdBid, price: Double, source: Int) {
        val params = bid.info.params
        val networkAdapter = networkAdapter(params)
        if (networkAdapter == null) {
            bid.state = 3
            loadNextWaterfall(load)
            return
        }
        val contentRequest = newRequest(params, networkAdapter, load.request.casId)
        contentRequest.onRequestReady(load.request)
        val callback = ContentCallback(load, bid)
        bid.callback = callback
        bid.state = 1
        val builder = AdLoadBuilder(contentRequest)
            .setCallback(callback)
            .setBidResponse(bidAd.bidResponse)
            .setUnitId(bidAd.unitId)
            .setFloor(bidAd.costPerMille)
            .setSourceId(bidAd.sourceId)
        contentRequest.cancelJob()
        CASHandler.post(LOAD_TIMEOUT, contentRequest)
        bidAd.loadAdContent(builder, price, source)
    }

    private fun loadNextWaterfall(load: LoadRun) {
        if (run !== load) return
        if (load.bidOnly) {
            finish(load, null, null)
            return
        }
        while (load.waterfallIndex < waterfallUnit.count) {
            val bid = waterfallUnit.getAt(load.waterfallIndex++) ?: continue
            if (!bid.enabled) continue
            val params = bid.info.params
            val networkAdapter = networkAdapter(params)
            if (networkAdapter == null) {
                bid.state = 3
                continue
            }
            val callback = ContentCallback(load, bid)
            bid.callback = callback
            bid.state = 1
            loadEntry(load, params, networkAdapter, callback)
            return
        }
        finish(load, null, null)
    }

    private fun loadEntry(
        load: LoadRun,
        params: AdapterParams,
        networkAdapter: MediationAdapterBase,
        callback: MediationAdLoadCallback
    ) {
        val request = newRequest(params, networkAdapter, load.request.casId)
        request.onRequestReady(load.request)
        request.floor = load.request.floor
        request.cancelJob()
        CASHandler.post(LOAD_TIMEOUT, request)
        LastPageAdStore.loadAd(request, callback)
    }

    private fun newRequest(params: AdapterParams, networkAdapter: MediationAdapterBase, casId: String): CoreAdRequest {
        val request = LastPageAdStore.createRequest(format, casId)
        request.adapterParams = params
        request.adapter = networkAdapter
        return request
    }

    private fun networkAdapter(params: AdapterParams): MediationAdapterBase? {
        val networkAdapter = AdapterFactory.getAdapter(Services.appContext, params.network, params.name, 4)
        if (networkAdapter === EmptyAdapter.instance) {
            logFailure(params, "Adapter not found")
            return null
        }
        return networkAdapter
    }

    private fun finish(load: LoadRun, bid: MediationBid?, ad: MediationAd?) {
        run = null
        if (ad != null && bid != null) {
            bid.state = 2
            bid.content = ad
            bid.info.cpm = ad.costPerMille
            load.request.onAdLoaded(null, ad)
        } else {
            load.request.onFailure(AdError.NO_FILL)
        }
        val next = waiting.removeFirstOrNull()
        if (next != null) {
            start(next)
            return
        }
        val actions = ArrayList(idleActions)
        idleActions.clear()
        for (action in actions) action.run()
    }

    private fun logFailure(params: AdapterParams, error: Any) {
        Log.println(Log.WARN, "CAS.AI", "$logTag > ${params.name}: Failed: $error")
    }

    private class LoadRun(val request: CoreAdRequest) {
        val auctionId: String = UUID.randomUUID().toString()

        /**
         * Set on the requests of the AppLovin MAX bridge: only the auction, not the waterfall.
         */
        val bidOnly = request.requestParams?.get("cas_mediation_bid_only") == true
        var pendingBids = 0
        var waterfallIndex = 0
    }

    /**
     * Result of one entry in the auction: a bid, or an ad at its price.
     */
    private inner class BidCallback(val load: LoadRun, val bid: MediationBid) : MediationAdLoadCallback {
        override val logTag: String
            get() = this@MainAdAdapterHolder.logTag

        override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {
        }

        override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
            CASHandler.post {
                if (run !== load || bid.state != 1) {
                    if (ad is MediationAdBid) ad.noticeLoss(2, 0.0, 33) else ad.destroy()
                    return@post
                }
                if (ad is MediationAdBid) bid.bidAd = ad else bid.content = ad
                bid.state = 2
                bid.info.cpm = ad.costPerMille
                if (--load.pendingBids == 0) finishAuction(load)
            }
        }

        override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
            CASHandler.post {
                if (run !== load || bid.state != 1) return@post
                logFailure(bid.info.params, error)
                bid.state = 3
                if (--load.pendingBids == 0) finishAuction(load)
            }
        }
    }

    /**
     * Result of loading one entry's ad: the auction winner's content or a waterfall entry.
     */
    private inner class ContentCallback(val load: LoadRun, val bid: MediationBid) : MediationAdLoadCallback {
        override val logTag: String
            get() = this@MainAdAdapterHolder.logTag

        override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {
        }

        override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
            CASHandler.post {
                if (run !== load || bid.state != 1) {
                    // A late ad of an entry the load has already handed on from.
                    if (ad is MediationAdBid) ad.noticeLoss(2, 0.0, 33) else ad.destroy()
                    return@post
                }
                if (ad is MediationAdBid) {
                    // A waterfall network answered with a bid: it is the only one, so it wins.
                    bid.bidAd = ad
                    loadBidContent(load, bid, ad, 0.0, 33)
                    return@post
                }
                if (CAS.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", "$logTag > ${bid.info.params.name}: Loaded")
                }
                finish(load, bid, ad)
            }
        }

        override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
            CASHandler.post {
                if (run !== load || bid.state != 1) return@post
                logFailure(bid.info.params, error)
                bid.state = 3
                loadNextWaterfall(load)
            }
        }
    }

    /**
     * The handler set through MediationInternalEvents.setHandler for this format.
     */
    class InternalEvents {
        @Volatile
        var handlerRef: WeakReference<MediationInternalEvents.Handler>? = null
    }

    companion object {
        /**
         * Time an entry gets to load before the load hands on.
         */
        const val LOAD_TIMEOUT = 50000
    }
}
