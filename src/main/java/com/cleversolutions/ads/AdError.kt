/*
 * Describes a load or show failure by a numeric code and a message. The message defaults to the
 * text describe picks for that code. The companion holds shared instances for common codes, while
 * INTERNAL_ERROR is only an int constant.
 */
package com.cleversolutions.ads

/**
 * Why an ad failed to load or show. Without a message, the message describes the code.
 */
open class AdError @JvmOverloads constructor(val code: Int, message: String? = null) {

    /**
     * Resolved once at construction. AdError(3) gets "No Fill" and AdError(42) gets "Error 42",
     * and an explicit message wins even for a known code.
     */
    val message: String = message ?: describe(code)

    /**
     * Lets string templates and logs print just the message.
     */
    override fun toString(): String = message

    companion object {
        const val INTERNAL_ERROR = 0

        @JvmField
        val EXPIRED = AdError(1)

        @JvmField
        val NOT_INITIALIZED = AdError(2)

        @JvmField
        val NO_FILL = AdError(3)

        @JvmField
        val NOT_READY = AdError(4)

        @JvmField
        val TIMEOUT = AdError(8)

        @JvmField
        val NO_CONNECTION = AdError(9)

        private fun describe(code: Int): String = when (code) {
            0 -> "Internal error"
            1 -> "Ad expired"
            2 -> "Not initialized"
            3 -> "No Fill"
            4 -> "Ad not ready"
            8 -> "Timeout"
            9 -> "No internet connection"
            10 -> "Invalid configuration"
            11 -> "Interval between ads has not yet passed"
            12 -> "Another ad is already displayed"
            13 -> "Ad show rejected"
            else -> "Error $code"
        }
    }
}
