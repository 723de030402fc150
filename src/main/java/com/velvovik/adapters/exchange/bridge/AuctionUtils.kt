/*
 * Shared helpers for the exchange bridge ads: they expand auction macros in markup and tracking
 * URLs, send the expanded URLs through TrackingHelper, and map exchange error messages to AdError
 * values. trackError goes through trackUrl, and trackUrl always calls replaceMacros, so every
 * notice sent from here carries the same substitutions.
 */
package com.velvovik.adapters.exchange.bridge

import android.util.Base64
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.adapters.exchange.rendering.bidding.data.bid.Bid
import com.velvovik.adapters.exchange.rendering.bidding.data.bid.BidResponse
import com.velvovik.adapters.exchange.rendering.networking.tracking.TrackingHelper
import com.cleversolutions.ads.AdError

object AuctionUtils {

    // Substitutes the auction macros in a markup or tracking URL
    fun replaceMacros(
        url: String,
        bidResponse: BidResponse,
        bid: Bid,
        lossReason: Int,
        price: Double,
        minToWin: Double,
    ): String {
        // Prices below 0.00001, including zero and negative values, become empty strings. For
        // example, price 0.0 leaves AUCTION_PRICE and AUCTION_PRICE:B64 empty and sets AUCTION_MBR
        // to "1".
        val priceStr = if (price < 0.00001) "" else price.toString()
        val minToWinStr = if (minToWin < 0.00001) "" else minToWin.toString()
        // Each replace swaps every occurrence. ${AUCTION_PRICE} includes its closing brace, so it
        // never matches inside ${AUCTION_PRICE:B64}, and the same holds for the two min-to-win
        // macros.
        return url
            .replace("\${AUCTION_LOSS}", lossReason.toString())
            .replace("\${AUCTION_ID}", bid.auctionId() ?: "")
            .replace("\${AUCTION_BID_ID}", bidResponse.bidId())
            .replace("\${AUCTION_SEAT_ID}", bidResponse.seatInfo()?.seatId() ?: "")
            .replace("\${AUCTION_AD_ID}", bid.adId() ?: "")
            .replace("\${AUCTION_IMP_ID}", bid.impId() ?: "")
            .replace("\${AUCTION_CURRENCY}", bidResponse.currency())
            .replace("\${AUCTION_PRICE}", priceStr)
            .replace(
                "\${AUCTION_PRICE:B64}",
                if (priceStr.isEmpty()) ""
                else Base64.encodeToString(priceStr.toByteArray(), Base64.NO_WRAP)
            )
            .replace("\${AUCTION_MIN_TO_WIN}", minToWinStr)
            .replace("\${AUCTION_MINIMUM_BID_TO_WIN}", minToWinStr)
            .replace("\${AUCTION_MBR}", if (price < 0.00001) "1" else (minToWin / price).toString())
    }

    /**
     * Matches by substring in a fixed order, so the first match wins: a message holding both "No
     * bids" and "Timeout" gives NO_FILL. Null gives a bare INTERNAL_ERROR, and unmatched text is
     * kept as the INTERNAL_ERROR message.
     */
    fun toAdError(message: String?): AdError {
        if (message == null) return AdError(AdError.INTERNAL_ERROR)
        if (message.contains("No bids")) return AdError.NO_FILL
        if (message.contains("Timeout")) return AdError.TIMEOUT
        if (message.contains("Network Error") ||
            message.contains("No internet")
        ) return AdError.NO_CONNECTION
        return AdError(AdError.INTERNAL_ERROR, message)
    }

    // Sends the loss notice for errors that carry a non-zero code
    fun trackError(e: ExchangeException, bidResponse: BidResponse) {
        // A zero code sends nothing. Otherwise the code becomes AUCTION_LOSS and both prices are
        // 0.0, which leaves the price macros empty and MBR at "1".
        if (e.code() != 0) {
            val bid = bidResponse.bid() ?: return
            val lossUrl = bid.lossUrl() ?: return
            trackUrl(lossUrl, bidResponse, bid, e.code(), 0.0, 0.0)
        }
    }

    fun trackUrl(
        url: String,
        bidResponse: BidResponse,
        bid: Bid,
        lossReason: Int,
        price: Double,
        minToWin: Double,
    ) {
        TrackingHelper.track(
            replaceMacros(url, bidResponse, bid, lossReason, price, minToWin)
        )
    }
}
