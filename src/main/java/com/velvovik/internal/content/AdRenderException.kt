package com.velvovik.internal.content

import com.cleversolutions.ads.AdError

/**
 * An internal error caused by an exception, which the log shows with its cause.
 */
class AdRenderException(message: String, @JvmField val cause: Throwable) : AdError(AdError.INTERNAL_ERROR, message) {
    override fun toString(): String = "$message: $cause"
}
