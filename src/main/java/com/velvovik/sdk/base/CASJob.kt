package com.velvovik.sdk.base

import android.os.Handler

/**
 * A runnable that CASHandler can schedule and that can be cancelled. jobHandler is the handler the
 * job is posted on while it waits; CASHandler sets it when posting and clears it when the job runs.
 */
interface CASJob : Runnable {
    var jobHandler: Handler?

    fun isJobActive(): Boolean

    fun cancelJob()
}
