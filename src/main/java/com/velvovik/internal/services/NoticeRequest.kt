package com.velvovik.internal.services

import android.util.Log
import com.velvovik.mediation.DebugUnit
import com.cleversolutions.ads.android.CAS
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Sends one notice (a GET of the built request) without blocking the calling thread. The listener,
 * when set, receives the response or the transport error.
 */
open class NoticeRequest(
    @JvmField val builder: Request.Builder,
    @JvmField val listener: HttpResponseListener?
) : Runnable, Callback {

    override fun run() {
        val request = builder.build()
        if (CAS.settings.debugMode) {
            Log.println(Log.VERBOSE, "CAS.AI", "Service: Send notice ${request.url}")
        }
        client.newCall(request).enqueue(this)
    }

    override fun onFailure(call: Call, e: IOException) {
        Log.println(Log.WARN, "CAS.AI", "Service: Notice failed: $e")
        listener?.onReceiveHttpResponse(HttpResponse(0, e, null))
    }

    override fun onResponse(call: Call, response: Response) {
        val result = response.use { HttpResponse(it.code, null, it.body?.bytes()) }
        listener?.onReceiveHttpResponse(result)
    }

    companion object {
        @JvmStatic
        val client: OkHttpClient by lazy { OkHttpClient() }
    }
}

/**
 * A loss notice. The unit that sends it is reset right after, so the response is only logged under
 * the unit's name and never handed back to it.
 */
class LossNoticeRequest(
    builder: Request.Builder,
    @JvmField val owner: HttpResponseListener?,
    @JvmField val tag: String?
) : NoticeRequest(builder, null) {

    override fun onResponse(call: Call, response: Response) {
        response.close()
        if (CAS.settings.debugMode) {
            Log.println(Log.VERBOSE, "CAS.AI", "${tag ?: (owner as? DebugUnit)?.logTag ?: "Service"}: Loss notice ${response.code}")
        }
    }
}
