package com.velvovik.adapters.exchange.rendering.bidding.data.bid

import com.velvovik.adapters.exchange.configuration.BidConfig
import com.velvovik.adapters.exchange.rendering.models.openrtb.bidRequests.OpenRtbRequest
import org.json.JSONException
import org.json.JSONObject

/**
 * A parsed OpenRTB bid response. The winning bid is the highest price over all seats. A body that
 * is not a response object is kept as an error message. The config is the one the request was
 * built from; the echoed request is merged with it by the caller.
 */
class BidResponse(body: String, @Suppress("UNUSED_PARAMETER") config: BidConfig) {

    private var errorMessage: String? = null
    private var bidId = ""
    private var currency = ""
    private var seat: SeatInfo? = null
    private var bid: Bid? = null
    private var request: OpenRtbRequest? = null

    init {
        try {
            val json = JSONObject(body)
            val auctionId = json.optString("id", null)
            bidId = json.optString("bidid", "")
            currency = json.optString("cur", "")
            // A request echoed by the server under ext.request
            json.optJSONObject("ext")?.optJSONObject("request")?.let {
                request = OpenRtbRequest(it)
            }
            val seats = json.optJSONArray("seatbid")
            if (seats != null) {
                for (i in 0 until seats.length()) {
                    val seatJson = seats.getJSONObject(i)
                    val bids = seatJson.optJSONArray("bid") ?: continue
                    for (j in 0 until bids.length()) {
                        val next = Bid(bids.getJSONObject(j), auctionId)
                        if (bid.let { it == null || it.cpm() < next.cpm() }) {
                            bid = next
                            seat = SeatInfo(seatJson.optString("seat", null))
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            errorMessage = "Failed to parse bids: " + e.message
        }
    }

    fun hasError(): Boolean = errorMessage != null

    fun errorMessage(): String? = errorMessage

    fun bid(): Bid? = bid

    fun bidId(): String = bidId

    fun currency(): String = currency

    fun seatInfo(): SeatInfo? = seat

    fun openRtbRequest(): OpenRtbRequest? = request

    fun setRequest(request: OpenRtbRequest) {
        this.request = request
    }

    /**
     * The markup decides: a VAST document, or anything else as HTML.
     */
    fun isVast(): Boolean = bid?.markup()?.contains("<VAST") == true

    class SeatInfo(private val seatId: String?) {
        fun seatId(): String? = seatId
    }
}
