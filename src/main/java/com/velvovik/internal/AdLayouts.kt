package com.velvovik.internal

import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.sdk.base.CASEvent
import com.cleversolutions.ads.AdSize
import org.json.JSONObject

/**
 * Ad view layout helpers, the dispatch of queued callbacks, and the reading of OpenRTB bid
 * responses.
 */
internal object AdLayouts {

    /**
     * Detaches a view from any earlier parent so it can be added to another.
     */
    @JvmStatic
    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /**
     * Layout of an ad of the size, in pixels, centered in the banner view.
     */
    @JvmStatic
    fun createLayout(size: AdSize, context: Context?, adSizeId: Int): ViewGroup.LayoutParams {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return FrameLayout.LayoutParams(
            (size.width * density + 0.5f).toInt(),
            (size.height * density + 0.5f).toInt(),
            Gravity.CENTER
        )
    }

    /**
     * Layout of an adaptive ad: the banner view's full width and the size's height.
     */
    @JvmStatic
    fun createAdaptiveLayout(size: AdSize, context: Context?): ViewGroup.LayoutParams {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (size.height * density + 0.5f).toInt(),
            Gravity.CENTER
        )
    }

    /**
     * Runs each queued callback once, removing it first.
     */
    @JvmStatic
    fun dispatchAll(event: CASEvent<Any>) {
        var node = event.root
        while (node != null) {
            val next = node.next
            event.remove(node.value)
            (node.value as? Runnable)?.run()
            node = next
        }
    }

    /**
     * The first bid of the response, or null when it has none. The notice URLs get the macros the
     * response already answers (bid, impression, seat and ad ids); the price macros are filled
     * when a notice is sent.
     */
    @JvmStatic
    fun parseBidResponse(json: JSONObject, auctionId: String): BidResponse? {
        val seat = json.optJSONArray("seatbid")?.optJSONObject(0) ?: return null
        val bid = seat.optJSONArray("bid")?.optJSONObject(0) ?: return null
        fun url(key: String): String? = bid.optString(key).ifEmpty { null }
            ?.replace("\${AUCTION_BID_ID}", json.optString("bidid", bid.optString("id")))
            ?.replace("\${AUCTION_IMP_ID}", bid.optString("impid"))
            ?.replace("\${AUCTION_SEAT_ID}", seat.optString("seat"))
            ?.replace("\${AUCTION_AD_ID}", bid.optString("adid"))
        return BidResponse(
            auctionId,
            bid.optString("adm"),
            bid.optString("crid").ifEmpty { null },
            bid.optDouble("price", 0.0),
            url("nurl"),
            url("lurl"),
            url("burl")
        )
    }

    /**
     * Why a response has no bid: its error text, else its no-bid reason code.
     */
    @JvmStatic
    fun parseErrorMessage(json: JSONObject): String {
        return json.optString("error").ifEmpty { "No bid, reason ${json.optInt("nbr", 0)}" }
    }
}
