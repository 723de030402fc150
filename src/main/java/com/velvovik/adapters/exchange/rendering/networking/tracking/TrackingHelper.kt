/*
 * track builds a GET request for the URL and enqueues it on one lazily created OkHttp client. A
 * malformed URL and any network failure are only logged under the CAS.AI tag, and the caller never
 * learns the outcome.
 */
package com.velvovik.adapters.exchange.rendering.networking.tracking

import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Sends win, loss and impression notices: a GET whose answer is not read.
 */
object TrackingHelper {

    private val client by lazy { OkHttpClient() }

    @JvmStatic
    fun track(url: String) {
        val request = try {
            // OkHttp throws IllegalArgumentException here when the text is not an http or https
            // URL.
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            Log.w("CAS.AI", "Exchange: invalid tracking url $url")
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w("CAS.AI", "Exchange: tracking failed $url: $e")
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is never read, but the response must still be closed to release its
                // connection.
                response.close()
            }
        })
    }
}
