/*
 * Keeps the user agent in a volatile field; getUserAgent returns null until setUserAgent is first
 * called.
 */
package com.velvovik.adapters.exchange.rendering.utils.helpers

/**
 * Device user agent sent as device.ua.
 */
object UserAgentHelper {

    @Volatile
    private var userAgent: String? = null

    @JvmStatic
    fun setUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }

    @JvmStatic
    fun getUserAgent(): String? = userAgent
}
