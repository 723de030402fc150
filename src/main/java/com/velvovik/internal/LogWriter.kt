package com.velvovik.internal

import android.util.Log

/**
 * The SDK logger: a message and its detail on one line.
 */
object LogWriter {

    @JvmStatic
    fun write(message: String, detail: String, priority: Int, tag: String) {
        Log.println(priority, tag, message + detail)
    }
}
