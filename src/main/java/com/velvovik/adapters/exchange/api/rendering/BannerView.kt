/*
 * Renders a won bid's HTML markup inside this layout. load rejects missing markup, then builds a
 * WebView with JavaScript on, whose client sends every navigation to an outside viewer and reports
 * page finish. It makes that WebView the only child, sends the win notice and reports success;
 * destroy takes the WebView down.
 */
package com.velvovik.adapters.exchange.api.rendering

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.adapters.exchange.configuration.BidConfig
import com.velvovik.adapters.exchange.rendering.bidding.data.bid.BidResponse
import com.velvovik.adapters.exchange.rendering.bidding.listeners.BannerAdListener
import com.velvovik.adapters.exchange.rendering.networking.tracking.TrackingHelper
import java.lang.ref.WeakReference

/**
 * Shows the HTML markup of a won bid in a WebView. Links the creative opens go to the browser and
 * count as clicks.
 */
class BannerView(context: Context, private val config: BidConfig) : FrameLayout(context) {

    private var webView: WebView? = null
    private var activityRef: WeakReference<Activity>? = null

    /**
     * The activity that opens clicked links; without one the view's context opens them.
     */
    fun setActivityForVideo(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    /**
     * Success is reported once the markup is in the WebView, then the win notice is sent.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun load(bidResponse: BidResponse, listener: BannerAdListener, baseUrl: String?) {
        val markup = bidResponse.bid()?.markup()
        if (markup.isNullOrEmpty()) {
            listener.onError(ExchangeException(7, "Missing markup"))
            return
        }
        val web = WebView(context)
        web.settings.javaScriptEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Read at click time, so an activity set after load still counts; once it is
                // collected, the view's context is used.
                val starter = activityRef?.get() ?: context
                try {
                    val intent = Intent(Intent.ACTION_VIEW, request.url)
                    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                    if (starter !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    starter.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No app can open the link: the navigation is still blocked, but no click is
                    // reported.
                    return true
                }
                listener.onAdClicked()
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // Comes after onLoadSuccess, since the WebView loads asynchronously.
                listener.onAdRendered()
            }
        }
        // Any earlier creative is removed so only this WebView shows.
        removeAllViews()
        addView(web, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // baseUrl resolves relative URLs in the markup.
        web.loadDataWithBaseURL(baseUrl, markup, "text/html", "UTF-8", null)
        webView = web
        config.getWinUrl()?.let { TrackingHelper.track(it) }
        // Reported as soon as loading starts, not when the page finishes.
        listener.onLoadSuccess()
    }

    fun destroy() {
        removeAllViews()
        webView?.destroy()
        webView = null
    }
}
