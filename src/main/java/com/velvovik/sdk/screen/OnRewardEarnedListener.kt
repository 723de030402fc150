/*
 * Single-method listener, usable as a lambda, handed the AdContent when a reward is earned.
 */
package com.velvovik.sdk.screen

import com.velvovik.sdk.AdContent

fun interface OnRewardEarnedListener {
    fun onUserEarnedReward(ad: AdContent)
}
