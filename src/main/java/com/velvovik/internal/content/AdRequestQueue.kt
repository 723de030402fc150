/*
 * Runs one CoreAdRequest at a time, with later requests waiting in a first-in, first-out queue.
 * When a request completes, the queue either starts the next queued request that still has a load
 * callback, or on error fails every queued request at once. Within this class, all three mutable
 * fields are read and replaced only while holding lock.
 */
package com.velvovik.internal.content

import com.velvovik.internal.mediation.LastPageAdStore
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import kotlin.collections.ArrayDeque

internal class AdRequestQueue {

    @JvmField
    val lock = Any()
    @JvmField
    var pendingRequests = ArrayDeque<CoreAdRequest>()
    @JvmField
    var callbacks = ArrayList<MediationAdLoadCallback>()
    @JvmField
    var currentRequest: CoreAdRequest? = null

    /**
     * Swaps in an empty queue and list under the lock, then calls onFailure outside it, so failure
     * handlers never run while lock is held and requests queued by them are not failed.
     */
    fun failPending(error: AdError) {
        val pending: ArrayDeque<CoreAdRequest>
        synchronized(lock) {
            pending = pendingRequests
            pendingRequests = ArrayDeque()
            callbacks = ArrayList()
            currentRequest = null
        }
        for (next in pending) {
            next.onFailure(error)
        }
    }

    fun onRequestComplete(finishedRequest: CoreAdRequest, error: AdError?) {
        if (error != null) {
            // Any error ends the whole queue, not just the finished request.
            failPending(error)
            return
        }
        synchronized(lock) {
            val current = currentRequest
            // Advances the queue when nothing is active, the finished request is the active one,
            // or the active one no longer has a load callback.
            if (current == null || finishedRequest == current
                || current.loadCallback == null
            ) {
                if (pendingRequests.isEmpty()) {
                    currentRequest = null
                    callbacks.clear()
                    return
                }
                currentRequest = null
                // Skip queued requests whose load callback is already gone
                while (pendingRequests.isNotEmpty()) {
                    // The first pass always pops, because currentRequest was just cleared; popping
                    // stops at the first request with a callback, so earlier requests without one
                    // are dropped without a failure call.
                    if (currentRequest?.loadCallback != null) {
                        break
                    }
                    currentRequest = pendingRequests.removeFirst()
                }
                val next = currentRequest
                if (next != null) {
                    // The load is posted through CASHandler instead of running inside the
                    // synchronized block, and the started request stays as currentRequest.
                    next.loadCallback?.let { callback ->
                        CASHandler.post {
                            LastPageAdStore.loadAd(next, callback)
                        }
                        return
                    }
                }
                // Reached when the queue emptied without yielding a request that still has a
                // callback.
                currentRequest = null
            } else {
                // A different request finished while another is active: only its callback is
                // removed from callbacks, and the queue does not advance.
                finishedRequest.loadCallback?.let { callback ->
                    callbacks.remove(callback)
                }
            }
        }
    }
}
