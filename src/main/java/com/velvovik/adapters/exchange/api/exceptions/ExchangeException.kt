package com.velvovik.adapters.exchange.api.exceptions

/**
 * A load or render failure. A non-zero code is the OpenRTB loss reason sent with the loss notice.
 */
class ExchangeException(private val code: Int, message: String) : Exception(message) {

    fun code(): Int = code
}
