package com.velvovik.adapters.exchange.rendering.bidding.data.bid

import org.json.JSONObject

/**
 * One OpenRTB bid. The auction id is the id of the response (the request id it answers).
 */
class Bid(json: JSONObject, private val auctionId: String?) {

    private val impId: String? = json.optString("impid", null)
    private val adId: String? = json.optString("adid", null)
    private val creativeId: String? = json.optString("crid", null)
    private val price: Double = json.optDouble("price", 0.0)
    private val width: Int = json.optInt("w", 0)
    private val height: Int = json.optInt("h", 0)
    private var markup: String? = json.optString("adm", null)
    private val winUrl: String? = json.optString("nurl", null)
    private val lossUrl: String? = json.optString("lurl", null)
    private val impressionUrl: String? = json.optString("burl", null)

    fun auctionId(): String? = auctionId

    fun impId(): String? = impId

    fun adId(): String? = adId

    fun creativeId(): String? = creativeId

    fun cpm(): Double = price

    fun width(): Int = width

    fun height(): Int = height

    fun markup(): String? = markup

    fun setMarkup(markup: String?) {
        this.markup = markup
    }

    fun winUrl(): String? = winUrl

    fun lossUrl(): String? = lossUrl

    /**
     * The billing URL (burl), sent when the ad content is loaded.
     */
    fun impressionUrl(): String? = impressionUrl
}
