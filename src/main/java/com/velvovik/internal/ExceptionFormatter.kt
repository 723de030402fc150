package com.velvovik.internal

import android.util.Log

/**
 * Exception text for log lines: format gives the exception itself, describe adds its stack trace.
 */
object ExceptionFormatter {

    @JvmStatic
    fun format(e: Throwable, builder: StringBuilder): String {
        return builder.append(e.toString()).toString()
    }

    @JvmStatic
    fun describe(e: Throwable, builder: StringBuilder): String {
        return builder.append(Log.getStackTraceString(e)).toString()
    }
}
