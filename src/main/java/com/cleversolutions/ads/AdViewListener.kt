/*
 * Callbacks of a banner view's lifecycle. Each one receives the view, so one listener can serve
 * several banners.
 */
package com.cleversolutions.ads

import com.cleversolutions.ads.android.CASBannerView

/**
 * Events of a banner view.
 */
interface AdViewListener {
    fun onAdViewLoaded(view: CASBannerView)

    fun onAdViewFailed(view: CASBannerView, error: AdError)

    fun onAdViewClicked(view: CASBannerView)

    fun onAdViewPresented(view: CASBannerView, info: AdStatusHandler)
}
