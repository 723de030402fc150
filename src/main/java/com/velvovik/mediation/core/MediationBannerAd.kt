package com.velvovik.mediation.core

import android.view.View
import com.velvovik.mediation.api.MediationAdListener

interface MediationBannerAd : MediationAd {
    /**
     * The view that shows the loaded banner.
     */
    fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View
}
