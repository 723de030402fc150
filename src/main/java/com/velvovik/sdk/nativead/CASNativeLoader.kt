package com.velvovik.sdk.nativead

import android.content.Context
import com.velvovik.internal.content.nativead.NativeAdLoader
import com.velvovik.internal.content.nativead.NativeRequest

/**
 * Loads native ads for a CAS ID and hands each one to the callback. Every load() asks for one more
 * ad; requests made while a load runs are served one after the other.
 */
class CASNativeLoader(
    context: Context,
    casId: String,
    callback: NativeAdContentCallback
) {
    private val loader = NativeAdLoader(context, casId, callback)

    /**
     * AdChoices corner: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
     */
    var adChoicesPlacement: Int
        get() = (loader.request as NativeRequest).adChoicesPlacement
        set(value) {
            (loader.request as NativeRequest).adChoicesPlacement = value
        }

    fun load() {
        loader.pendingRequests += 1
        loader.startLoad(null)
    }
}
