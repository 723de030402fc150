package com.cleversolutions.ads.android

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.velvovik.internal.content.banner.BannerAdContent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdViewListener

/**
 * A banner ad view. Its size comes from the bannerSize attribute or from size; the CAS ID is the
 * current manager's. The banner refreshes while it is on screen.
 */
class CASBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    internal val content = BannerAdContent(context, this, "", attrs, defStyleAttr)

    var size: AdSize
        get() = content.getAdSize()
        set(value) {
            content.setAdSize(value)
        }

    var adListener: AdViewListener?
        get() = content.viewListener
        set(value) {
            content.viewListener = value
        }

    /**
     * Seconds between refreshes; below 5 turns refresh off.
     */
    var refreshInterval: Int
        get() = content.refreshInterval
        set(value) {
            content.setRefreshInterval(value)
        }

    fun load() {
        content.startLoad(context)
    }

    fun destroy() {
        content.destroyView()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            content.refreshTimer.resume(content)
            content.loadIfNeeded()
        } else {
            content.refreshTimer.cancelJob()
        }
    }
}
