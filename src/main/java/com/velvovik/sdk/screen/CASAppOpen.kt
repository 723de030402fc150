package com.velvovik.sdk.screen

import android.app.Activity
import android.content.Context
import com.velvovik.internal.content.screen.AppOpenScreenAd
import com.velvovik.internal.content.screen.ScreenAdRequest

/**
 * An app-open ad for a CAS ID: load it, then show it from an activity. Results go to the content
 * callback.
 */
class CASAppOpen(context: Context, casId: String) {

    private val ad = AppOpenScreenAd(context, casId)

    var contentCallback: ScreenAdContentCallback?
        get() = ad.getContentCallback()
        set(value) {
            (ad.request as ScreenAdRequest).contentCallback = value
        }

    fun load() {
        ad.startLoad(null)
    }

    /**
     * Shows the loaded ad; must be called on the main thread.
     */
    fun show(activity: Activity) {
        ad.loadWithActivity(activity)
    }
}
