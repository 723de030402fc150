package com.velvovik.mediation

import com.velvovik.sdk.AdFormat

/**
 * Internal access to a manager's mediation state per format.
 */
interface MediationInternalEvents {
    /**
     * The ads of the format's units: bidding ones with bidding true, waterfall ones otherwise;
     * null when the format has no holder.
     */
    fun getData(format: AdFormat, bidding: Boolean): List<Any>?

    /**
     * Sets the format's handler, held weakly; null removes it.
     */
    fun setHandler(handler: Handler?, format: AdFormat)

    /**
     * Receives a format's internal events.
     */
    interface Handler
}
