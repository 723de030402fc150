package com.velvovik.internal.services

/**
 * Result of an HTTP call: the status code (0 when no response arrived), the transport error, and
 * the body bytes.
 */
class HttpResponse(
    @JvmField val statusCode: Int,
    @JvmField val error: Throwable?,
    @JvmField val body: ByteArray?
)

interface HttpResponseListener {
    fun onReceiveHttpResponse(response: HttpResponse)
}
