/*
 * Events of a ScreenView: onAdLoaded or onError after load, then onAdDisplayed and onImpression
 * together on show, onClick per opened link, and onClosed followed by onDismissed on dismissal.
 */
package com.velvovik.adapters.exchange.rendering.bidding.interfaces

import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.adapters.exchange.api.rendering.ScreenView
import com.velvovik.adapters.exchange.rendering.models.ScreenLoadInfo

interface ScreenAdListener {
    fun onAdLoaded(screen: ScreenView?, info: ScreenLoadInfo?)
    fun onError(screen: ScreenView?, error: ExchangeException)
    fun onAdDisplayed(screen: ScreenView?)
    fun onImpression(screen: ScreenView?)
    fun onClick(screen: ScreenView?)
    fun onClosed(screen: ScreenView?)
    fun onDismissed(screen: ScreenView?)
}
