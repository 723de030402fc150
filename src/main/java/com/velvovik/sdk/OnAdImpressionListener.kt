/*
 * Single-method listener, usable as a lambda, handed the AdContent of an impression.
 */
package com.velvovik.sdk

fun interface OnAdImpressionListener {
    fun onAdImpression(ad: AdContent)
}
