/*
 * Events of a BannerView load: onLoadSuccess precedes onAdRendered; BannerView never calls
 * onAdCompleted.
 */
package com.velvovik.adapters.exchange.rendering.bidding.listeners

import com.velvovik.adapters.exchange.api.exceptions.ExchangeException

interface BannerAdListener {
    fun onLoadSuccess()
    fun onAdRendered()
    fun onAdClicked()
    fun onAdCompleted()
    fun onError(exception: ExchangeException)
}
