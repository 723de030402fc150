package com.cleversolutions.ads

/**
 * An AdCallback that is also told the revenue of each impression.
 */
interface AdPaidCallback : AdCallback {
    fun onAdRevenuePaid(ad: AdStatusHandler)
}
