/*
 * Loader whose load starts when loadAdUI receives the unit request.
 */
package com.velvovik.mediation.core

interface MediationAdLoaderUI : MediationAdLoader {
    fun loadAdUI(request: MediationAdUnitRequest)
}
