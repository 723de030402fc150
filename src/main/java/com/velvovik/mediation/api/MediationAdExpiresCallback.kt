/*
 * Single-method callback for an expired loaded ad, so a lambda can implement it.
 */
package com.velvovik.mediation.api

import com.velvovik.mediation.core.MediationAd

fun interface MediationAdExpiresCallback {
    fun onAdExpired(ad: MediationAd)
}
