/*
 * Reports the load outcome of a single ad: success, or failure with an AdError.
 */
package com.cleversolutions.ads

interface LoadAdCallback {
    fun onAdLoaded()

    fun onAdFailedToLoad(error: AdError)
}
