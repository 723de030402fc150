package com.velvovik.internal.threads

import com.velvovik.sdk.base.CASJob

/**
 * A task posted through CASHandler. pendingHandle is the job of a scheduled run; the task clears it
 * when it runs.
 */
abstract class RunnableTask : Runnable {
    @JvmField
    var pendingHandle: CASJob? = null
}
