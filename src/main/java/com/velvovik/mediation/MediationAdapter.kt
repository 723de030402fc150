package com.velvovik.mediation

import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdapterBase
import com.cleversolutions.ads.AdSize

/**
 * An adapter of the older kind: it reads each config entry before init and creates its ads
 * through the initX calls. An initX it does not support throws NotImplementedError, and the load
 * goes through loadAd instead.
 */
abstract class MediationAdapter : MediationAdapterBase() {

    /**
     * Why the adapter cannot work, or null when it can.
     */
    open val verifyError: String?
        get() = null

    open fun prepareSettings(info: MediationInfo) {
    }

    open fun onInitializeTimeout() {
    }

    open fun initBanner(info: MediationInfo, size: AdSize): MediationAdLoader? {
        throw NotImplementedError()
    }

    open fun initInterstitial(info: MediationInfo): MediationAdLoader? {
        throw NotImplementedError()
    }

    open fun initRewarded(info: MediationInfo): MediationAdLoader? {
        throw NotImplementedError()
    }
}
