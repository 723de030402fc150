package com.velvovik.internal.threads

import android.util.Log
import com.velvovik.internal.ExceptionFormatter
import com.velvovik.sdk.base.CASHandler

/**
 * Runs runInBackground on a background thread, then hands its result to onResult on the main
 * thread. A throwing background step is logged and onResult is not called.
 */
abstract class ResultTask : Runnable {

    abstract fun runInBackground(): Any?

    abstract fun onResult(result: Any?)

    fun execute() {
        CASHandler.postIO(this)
    }

    final override fun run() {
        val result = try {
            runInBackground()
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "${javaClass.simpleName}: Background task" + ExceptionFormatter.format(e, StringBuilder(": "))
            )
            return
        }
        CASHandler.main { onResult(result) }
    }
}
