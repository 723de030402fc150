package com.velvovik.adapters.exchange.rendering.models

/**
 * What a full-screen ad loaded: a VAST video or an HTML page.
 */
class ScreenLoadInfo(val isVast: Boolean)
