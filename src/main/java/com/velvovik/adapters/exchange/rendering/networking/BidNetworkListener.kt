package com.velvovik.adapters.exchange.rendering.networking

/**
 * Result of a bid request, on the main thread. Transport failures come as texts: "No bids" (HTTP
 * 204), "Timeout", "Network Error: ...", "No internet connection".
 */
interface BidNetworkListener {
    fun onResponse(response: NetworkResponseHolder.NetworkResponse)
    fun onFailure(message: String?, loadTime: Long)
    fun onError(error: Exception, loadTime: Long)
}
