package com.velvovik.mediation.bidding

/**
 * The winning bid of an OpenRTB response: its markup (adm), price in USD per thousand and notice
 * URLs. The notice URLs get their auction macros filled when they are created.
 */
class BidResponse(
    val auctionId: String,
    val adm: String,
    val creativeID: String?,
    val price: Double,
    private val winUrl: String?,
    private val lossUrl: String?,
    private val billingUrl: String?
) {

    fun createWinNoticeUrl(price: Double): String? = winUrl?.let { fillMacros(it, price, 0) }

    fun createBillingUrl(price: Double): String? = billingUrl?.let { fillMacros(it, price, 0) }

    /**
     * reason fills ${AUCTION_LOSS}; price is the winner's, in ${AUCTION_PRICE},
     * ${AUCTION_MIN_TO_WIN} and ${AUCTION_MINIMUM_BID_TO_WIN}.
     */
    fun createLossNoticeUrl(reason: Int, price: Double): String? =
        lossUrl?.let { fillMacros(it, price, reason) }

    private fun fillMacros(url: String, price: Double, reason: Int): String {
        val priceText = price.toString()
        return url
            .replace("\${AUCTION_ID}", auctionId)
            .replace("\${AUCTION_PRICE}", priceText)
            .replace("\${AUCTION_MIN_TO_WIN}", priceText)
            .replace("\${AUCTION_MINIMUM_BID_TO_WIN}", priceText)
            .replace("\${AUCTION_LOSS}", reason.toString())
            .replace("\${AUCTION_CURRENCY}", "USD")
    }
}
