/*
 * Base for auction units that fetch a bid over HTTP. loadBid starts each round: it stores the
 * clearing price and auction id, then takes signal data from cache or from the adapter.
 * onSignalAdSuccess posts sendBidRequest to the IO thread, and onReceiveHttpResponse parses the
 * reply into receivedBid with a five-minute lifetime. A win goes through loadAdContent, which
 * sends the win notice and loads the creative. A loss or an expired bid goes through noticeLoss,
 * which sends the loss notice. Both paths end in reset, so the next round starts without a bid.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.AdLayouts
import com.velvovik.internal.CallbackHolder
import com.velvovik.internal.ExceptionFormatter
import com.velvovik.internal.content.AdRenderException
import com.velvovik.internal.content.CoreAdRequest
import com.velvovik.internal.mediation.AdapterParams
import com.velvovik.internal.mediation.MainAdAdapterHolder
import com.velvovik.internal.services.HttpResponse
import com.velvovik.internal.services.HttpResponseListener
import com.velvovik.internal.services.LossNoticeRequest
import com.velvovik.internal.services.NoticeRequest
import com.velvovik.internal.services.Services
import com.velvovik.mediation.api.MediationAdExpiresCallback
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.mediation.api.MediationLoadAdBuilder
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

abstract class BiddingAdBase internal constructor(
    data: AdapterParams,
    request: CoreAdRequest,
    @JvmField val endpoint: String
) : AuctionUnit(data, request), MediationAdSignalCallback, HttpResponseListener {

    /**
     * Last parsed bid; null means no bid is held. Its adm feeds getBidResponse and its creativeID
     * feeds getCreativeId.
     */
    @JvmField
    var receivedBid: BidResponse? = null

    /**
     * Auction id saved by loadBid and passed to the bid parser.
     */
    @JvmField
    var auctionId = ""

    /**
     * Signals from the adapter; loadBid reuses them when they are non-empty and cache_signals is
     * 1, and reset clears them.
     */
    @JvmField
    var signalData = ""

    /**
     * Holds the expiry callback only weakly, so this unit does not keep the callback alive.
     */
    @JvmField
    val expiresHolder = CallbackHolder<MediationAdExpiresCallback>(null)

    /**
     * An empty adm is reported as null, so callers treat it the same as a missing bid.
     */
    override fun getBidResponse(): String? = receivedBid?.adm?.ifEmpty { null }

    final override fun getCreativeId(): String? = receivedBid?.creativeID

    /**
     * The creative id and precision setters do nothing: the values always come from the bid and
     * from the fixed precision of 1.
     */
    final override fun setCreativeId(value: String?) {}

    final override fun getRevenuePrecision(): Int = 1

    final override fun setRevenuePrecision(value: Int) {}

    final override fun getExpiresCallback(): MediationAdExpiresCallback? =
        expiresHolder.reference?.get()

    final override fun setExpiresCallback(callback: MediationAdExpiresCallback?) {
        expiresHolder.reference = if (callback == null) null else WeakReference(callback)
    }

    /**
     * A bid counts as cached only while it has no win notice and is not expired, where an
     * expiresAt of 0 means no expiry. An expired bid notifies the callback, logging any exception
     * it throws, and then sends a loss notice with reason 102, which also resets the unit.
     */
    final override fun isAdCached(): Boolean {
        if (bidResponse != null && !isWinNotified) {
            val expires = expiresAt
            if (expires == 0L || expires > System.currentTimeMillis()) {
                return true
            }
            try {
                expiresCallback?.onAdExpired(this)
            } catch (e: Throwable) {
                val details = ExceptionFormatter.format(e, StringBuilder(": "))
                Log.println(Log.ERROR, "CAS.AI", "$logTag: Expire$details")
            }
            noticeLoss(102, 0.0, 33)
        }
        return false
    }

    /**
     * Unlike isAdCached, an expiresAt of 0 counts as expired here.
     */
    final override fun isExpired(): Boolean {
        val expires = expiresAt
        return bidResponse == null
                || expires == 0L || expires < System.currentTimeMillis()
    }

    /**
     * Clears the bid state before the base reset; the loss and win paths both end here.
     */
    final override fun reset() {
        expiresAt = 0L
        auctionId = ""
        signalData = ""
        receivedBid = null
        super.reset()
    }

    final override fun onReceiveHttpResponse(response: HttpResponse) {
        // Statuses 204, 400 and 404 fail the load before the body is read; any other status goes
        // on to the error and body checks.
        when (response.statusCode) {
            204 -> {
                request.onFailure(AdError.NO_FILL)
                return
            }

            400 -> {
                request.onFailure(AdError(10, "Invalid Bid request"))
                return
            }

            404 -> {
                request.onFailure(AdError(10, "Invalid endpoint response 404"))
                return
            }
        }
        val error = response.error
        if (error != null) {
            request.onFailure(AdError(9, error.toString()))
            return
        }
        try {
            val bodyBytes = response.body
            // An empty body means no fill, not a parse failure.
            if (bodyBytes == null || bodyBytes.isEmpty()) {
                if (CAS.settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Bid Response with empty json body")
                }
                request.onFailure(AdError.NO_FILL)
            } else {
                val body = String(bodyBytes, Charsets.UTF_8)
                if (MediationAdFactory.isDevLogsEnabled()) {
                    // Logcat truncates long lines
                    for (chunk in body.chunked(3500)) {
                        if (CAS.settings.debugMode) {
                            Log.println(Log.VERBOSE, "CAS.AI", "$logTag: (DEBUG) Response: $chunk")
                        }
                    }
                }
                // Any JSON or parse exception from here on is caught below and reported as a
                // render failure.
                val json = JSONObject(body)
                val bid = AdLayouts.parseBidResponse(json, auctionId)
                if (bid == null) {
                    request.onFailure(AdError(AdError.INTERNAL_ERROR, AdLayouts.parseErrorMessage(json)))
                } else {
                    receivedBid = bid
                    val price = bid.price
                    // The bid price becomes the request floor. For example, a price of 0 gives a
                    // floor of 1.0 when zero prices are allowed; otherwise the load fails with
                    // code 9.
                    request.floor = price
                    if (price <= 0.0) {
                        if (Services.settings.allowZeroPrice()) {
                            request.floor = 1.0
                        } else {
                            failWithCode(9)
                            return
                        }
                    }

                    // A bid with no ad markup fails with code 7.
                    if (bidResponse.isNullOrEmpty()) {
                        failWithCode(7)
                        return
                    }
                    // The bid stays valid for 5 * 60 * 1000 = 300000 ms after the response.
                    expiresAt = System.currentTimeMillis() + 5 * 60 * 1000
                    request.onAdLoaded(null, this)
                }
            }
        } catch (e: Throwable) {
            request.onFailure(AdRenderException("Parse bid response failed", e))
        }
    }

    /**
     * Subclasses build and send the HTTP request. It runs on the IO thread from onSignalAdSuccess,
     * and any exception it throws fails the request.
     */
    @Throws(JSONException::class)
    abstract fun sendBidRequest(endpoint: String?)

    /**
     * For internal signal errors, the empty_signals parameter may let the bid proceed with no
     * signal data. It defaults to 1 for networks 15 and 25, and to 0 otherwise.
     */
    final override fun onSignalAdFailure(error: AdError) {
        // Any other error, or a missing adapter config, fails the load.
        if (error.code == AdError.INTERNAL_ERROR) {
            val config = request.adapter?.config
            if (config != null) {
                val network = config.network
                val emptyDefault = if (network == 15 || network == 25) 1 else 0
                if (config.getIntParameter("empty_signals", emptyDefault)
                    == 1
                ) {
                    if (CAS.settings.debugMode) {
                        Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Apply empty signal data")
                    }
                    onSignalAdSuccess("")
                    return
                }
            }
        }
        onAdLoadFailure(request, error)
    }

    override fun onSignalAdSuccess(data: String) {
        // Saves the signals for reuse, makes this unit the request's load callback and records the
        // signal time before the bid request is posted off the calling thread.
        signalData = data
        request.loadCallback = this
        request.signalTime = System.currentTimeMillis()
        CASHandler.postIO {
            try {
                sendBidRequest(endpoint)
            } catch (e: Throwable) {
                request.onFailure(AdRenderException("Fetch bid failed", e))
            }
        }
    }

    final override fun loadBid(mainRequest: CoreAdRequest, auctionId: String, clearingPrice: Double) {
        // Drops the previous loader and bid before any early exit, so a failed round holds no
        // stale bid.
        loader = null
        receivedBid = null
        loadState = 10
        if (endpoint.isEmpty()) {
            onAdLoadFailure(request, AdError(10, "Endpoint not set"))
            return
        }
        // The clearing price is only the starting floor; onReceiveHttpResponse replaces it with
        // the bid price.
        request.floor = clearingPrice
        this.auctionId = auctionId
        request.onRequestReady(mainRequest)
        // Cached signals are reused only when present and the adapter config sets cache_signals to
        // 1. Otherwise they are cleared and the adapter is initialised, which reports back through
        // the weakly held signal callback.
        if (signalData.isNotEmpty() && request.adapter
                ?.config?.getIntParameter("cache_signals", 0) == 1
        ) {
            if (CAS.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Apply signal data from cache")
            }
            onSignalAdSuccess(signalData)
        } else {
            signalData = ""
            request.signalCallbackHolder.reference = WeakReference(this)
            request.initAdapter()
        }
    }

    final override fun noticeLoss(reason: Int, winnerPriceUSD: Double, source: Int) {
        val bid = receivedBid ?: return
        // Once a win notice has been sent, a loss notice is skipped and the unit is not reset.
        if (isWinNotified) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Operation Notice Loss not applied")
            }
            return
        }
        if (CAS.settings.debugMode) {
            val message = "Loss notice reason $reason, won " + AdNetwork.getDisplayName(source) +
                    ":$" + Services.formatForPrice.format(winnerPriceUSD)
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: $message")
        }
        val url = bid.createLossNoticeUrl(reason, winnerPriceUSD)
        // The loss notice is sent only when the bid supplies a URL, but reset runs either way.
        if (url != null) LossNoticeRequest(createRequestBuilder(url), this, null).run()

        reset()
    }

    final override fun loadAdContent(
        builder: MediationLoadAdBuilder,
        winnerPriceUSD: Double,
        source: Int
    ) {
        // Keeps the highest winner price seen. If none above 0.0001 arrives, the clearing price
        // becomes 80% of the floor; for example, a floor of 2.0 gives 1.6.
        if (this.winnerPriceUSD < winnerPriceUSD) {
            this.winnerPriceUSD = winnerPriceUSD
            this.source = source
        }
        loadState = 10
        if (this.winnerPriceUSD < 0.0001) this.winnerPriceUSD = request.floor * 0.8
        val settings = CAS.settings
        if (settings.debugMode) {
            val message = "Won notice $${Services.formatForPrice.format(
                request.floor
            )}, clearing price $${Services.formatForPrice.format(
                this.winnerPriceUSD
            )} from ${AdNetwork.getDisplayName(this.source)}"
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: $message")
        }

        // The win notice is sent now. The billing notice is not run here but is handed to the
        // builder as cas_bid_bill, next to the creative id as cas_bid_crid.
        receivedBid?.let { bid ->
            val winUrl = bid.createWinNoticeUrl(this.winnerPriceUSD)
            if (winUrl != null) {
                NoticeRequest(createRequestBuilder(winUrl), null).run()
            }
            val billingUrl = bid.createBillingUrl(this.winnerPriceUSD)
            if (billingUrl != null) {
                if (settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Create billing url: $billingUrl")
                }
                builder.setParameter(
                    "cas_bid_bill", NoticeRequest(createRequestBuilder(billingUrl), null)
                )
            }
            builder.setParameter("cas_bid_crid", bid.creativeID)
        }

        // Any pending job of the load request is cancelled, and its load timeout is posted again
        // before loading starts.
        val loadRequest = builder.build() as CoreAdRequest
        loadRequest.cancelJob()
        CASHandler.post(MainAdAdapterHolder.LOAD_TIMEOUT, loadRequest)

        builder.buildAndLoadAd(null)

        // Reset runs right after the load starts, so the bid and its expiry are already cleared
        // while the content loads.
        reset()
    }

    final override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        super.onAdLoadSuccess(request, ad)
        // After the base class handles the success, this unit's load callback is dropped.
        loadCallback = null
    }

    companion object {
        @JvmStatic
        fun createRequestBuilder(url: String): Request.Builder {
            val builder = Request.Builder()
                .url(url)
                .header("User-Agent", "CAS/${CAS.getSDKVersion()}")
                .addHeader("X-OpenRTB-Version", "2.5")
            val ua = Services.deviceInfo.userAgent
            if (ua != null) builder.addHeader("X-Device-User-Agent", ua)
            val country = Services.geo.countryCode
            if (country != null) builder.addHeader("X-Country-Code", country)
            return builder
        }
    }
}
