/*
 * start builds the bid request JSON, wraps it in an OkHttp POST and enqueues it on a client shared
 * by every controller. OkHttp answers on its own background threads, so each result is posted
 * through a main-looper Handler before the listener hears it. Problems found before sending (no
 * endpoint, a failing build, a URL OkHttp rejects) go to listener.onError at once on the caller's
 * thread, with load time 0. Network failures and HTTP answers go to onFailure or onResponse, timed
 * in milliseconds from the start of start.
 */
package com.velvovik.adapters.exchange.rendering.networking.modelcontrollers

import android.os.Handler
import android.os.Looper
import com.velvovik.adapters.exchange.configuration.BidConfig
import com.velvovik.adapters.exchange.rendering.models.openrtb.bidRequests.OpenRtbRequest
import com.velvovik.adapters.exchange.rendering.networking.BidNetworkListener
import com.velvovik.adapters.exchange.rendering.networking.NetworkResponseHolder
import com.velvovik.adapters.exchange.rendering.networking.parameters.RequestParameters
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.io.InterruptedIOException
import java.net.UnknownHostException

/**
 * Posts one OpenRTB 2.5 bid request, built from the config and the request parameters, to the bid
 * server at [endpoint], and reports the result to the listener on the main thread.
 */
class BidRequestController(
    private val config: BidConfig,
    private val parameters: RequestParameters,
    private val listener: BidNetworkListener,
) {

    fun start() {
        // The start time is taken before validation and building, so the reported load time
        // includes the time spent building the body.
        val startTime = System.currentTimeMillis()
        // The volatile endpoint is read once, so the empty check and the request both use the same
        // value even if another thread changes it.
        val url = endpoint
        if (url.isEmpty()) {
            listener.onError(IllegalStateException("Bid server endpoint not set"), 0)
            return
        }
        val body = try {
            // Any exception while building, applying the parameters or serializing becomes an
            // onError call instead of reaching the caller.
            val request = OpenRtbRequest.combine(null, config)
            request.applyParameters(parameters)
            request.toString()
        } catch (e: Exception) {
            listener.onError(e, 0)
            return
        }
        // OkHttp's Request.Builder.url throws IllegalArgumentException for text that is not an
        // http or https URL, such as a bare host name.
        val httpRequest = try {
            Request.Builder()
                .url(url)
                .header("X-OpenRTB-Version", "2.5")
                .post(body.toRequestBody("application/json".toMediaType()))
                .build()
        } catch (e: IllegalArgumentException) {
            listener.onError(e, 0)
            return
        }
        client.newCall(httpRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val loadTime = System.currentTimeMillis() - startTime
                // InterruptedIOException covers SocketTimeoutException, so a read or connect
                // timeout is reported as "Timeout", and a host that cannot be resolved as "No
                // internet connection".
                val message = when (e) {
                    is UnknownHostException -> "No internet connection"
                    is InterruptedIOException -> "Timeout"
                    else -> "Network Error: $e"
                }
                main.post { listener.onFailure(message, loadTime) }
            }

            override fun onResponse(call: Call, response: Response) {
                val loadTime = System.currentTimeMillis() - startTime
                val code = response.code
                // If reading the body fails partway, the same path as a network failure is reused
                // and nothing else is posted; the finally closes the response in both cases so its
                // connection is released.
                val text = try {
                    // A response with no body is treated as an empty string.
                    response.body?.string() ?: ""
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                } finally {
                    response.close()
                }
                main.post {
                    // 204 is tested before the 2xx range because it lies inside it: 204 gives "No
                    // bids", 404 gives "Network Error: HTTP 404", and 200 passes the code and text
                    // to onResponse.
                    when {
                        code == 204 -> listener.onFailure("No bids", loadTime)
                        code !in 200..299 -> listener.onFailure("Network Error: HTTP $code", loadTime)
                        else -> listener.onResponse(NetworkResponseHolder.NetworkResponse(code, text))
                    }
                }
            }
        })
    }

    companion object {
        /**
         * The bid server's address, set by the adapter from its mediation config.
         */
        @JvmStatic
        @Volatile
        var endpoint = ""

        /**
         * The client is created by the first request that gets past validation, and every
         * controller shares it and its connection pool.
         */
        private val client by lazy { OkHttpClient() }
        private val main by lazy { Handler(Looper.getMainLooper()) }
    }
}
