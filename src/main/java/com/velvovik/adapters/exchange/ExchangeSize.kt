package com.velvovik.adapters.exchange

/**
 * Banner size in dp offered in a bid request.
 */
class ExchangeSize(val width: Int, val height: Int)
