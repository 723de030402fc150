/*
 * Interstitial request; it adds nothing, so adapters report success with a MediationScreenAd.
 */
package com.velvovik.mediation.core

interface MediationInterstitialAdRequest : MediationScreenAdRequest
