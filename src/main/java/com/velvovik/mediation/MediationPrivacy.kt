package com.velvovik.mediation

/**
 * The user's privacy choices for a network, by network name; null when unknown.
 */
interface MediationPrivacy {
    fun isAppliesCOPPA(network: String): Boolean?

    fun hasConsentGDPR(network: String): Boolean?

    fun isOutSaleCCPA(network: String): Boolean?
}
