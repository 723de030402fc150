/*
 * Loaded full-screen ad; showScreen displays it and sends its events to the listener.
 */
package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationAdListener

interface MediationScreenAd : MediationAd {
    fun showScreen(listener: MediationAdListener)
}
