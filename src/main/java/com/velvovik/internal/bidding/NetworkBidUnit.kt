/*
 * sendBidRequest builds an OpenRTB-style JSON body with one impression, device and app data, and
 * the network's signals under ext. It posts the body synchronously through the shared
 * NoticeRequest client and hands the status and bytes to onReceiveHttpResponse. A transport
 * failure becomes an HttpResponse with code 0 and the exception, so every outcome reaches the base
 * class through that one call.
 */
package com.velvovik.internal.bidding

import com.velvovik.internal.content.CoreAdRequest
import com.velvovik.internal.mediation.AdapterParams
import com.velvovik.internal.services.HttpResponse
import com.velvovik.internal.services.NoticeRequest
import com.velvovik.internal.services.Services
import com.velvovik.sdk.AdFormat
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * Bids for a network that supports bidding: posts an OpenRTB request with the network's signals to
 * the bid endpoint and reads the response. Runs on the IO thread.
 */
internal class NetworkBidUnit(
    data: AdapterParams,
    request: CoreAdRequest,
    endpoint: String
) : BiddingAdBase(data, request, endpoint) {

    override fun sendBidRequest(endpoint: String?) {
        val imp = JSONObject()
            .put("id", "1")
            .put("tagid", request.unitId)
            .put("bidfloor", request.floor)
            .put("bidfloorcur", "USD")
            .put("instl", if (request.format.isAdView || request.format == AdFormat.NATIVE) 0 else 1)
        // Only ad-view formats get a banner object, holding one width and height pair taken from
        // the banner request's size.
        if (request.format.isAdView) {
            val size = request.forBannerAd().adSize
            imp.put("banner", JSONObject().put("format", JSONArray()
                .put(JSONObject().put("w", size.width).put("h", size.height))))
        }
        val targeting = request.targeting
        val device = JSONObject()
            .putOpt("ua", targeting.deviceUserAgent)
            .putOpt("ifa", targeting.getAdvertId())
            .put("lmt", targeting.getAdvertLimitTracking())
            .put("geo", JSONObject().putOpt("country", Services.geo.countryCode))
        val body = JSONObject()
            .put("id", auctionId)
            .put("imp", JSONArray().put(imp))
            .put("app", JSONObject().putOpt("bundle", Services.appContext?.packageName))
            .put("device", device)
            .put("cur", JSONArray().put("USD"))
            .put("ext", JSONObject()
                .put("network", data.network)
                .put("format", request.format.label)
                .put("signals", signalData))
        // The endpoint must not be null here; a null one throws before any request is made.
        val httpRequest = createRequestBuilder(endpoint!!)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        val response = try {
            // The body bytes are read inside use, before the response is closed, so they stay
            // valid afterwards.
            NoticeRequest.client.newCall(httpRequest).execute().use {
                HttpResponse(it.code, null, it.body?.bytes())
            }
        } catch (e: IOException) {
            // Only IOException is caught; status 0 marks that no HTTP answer arrived.
            HttpResponse(0, e, null)
        }
        onReceiveHttpResponse(response)
    }
}
