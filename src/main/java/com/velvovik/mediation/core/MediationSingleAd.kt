package com.velvovik.mediation.core

/**
 * A banner ad that cannot stay on screen while the next one loads.
 */
interface MediationSingleAd : MediationAd
