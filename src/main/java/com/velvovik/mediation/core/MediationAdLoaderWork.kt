/*
 * Loader started by loadAd; one loader may also implement MediationAdLoaderUI.
 */
package com.velvovik.mediation.core

interface MediationAdLoaderWork : MediationAdLoader {
    fun loadAd(request: MediationAdUnitRequest)
}
