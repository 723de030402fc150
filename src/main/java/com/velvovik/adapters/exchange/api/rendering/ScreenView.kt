/*
 * Loads and then shows one full-screen creative of a won bid. load comes first: for VAST it keeps
 * the first MediaFile and ClickThrough URLs, and for HTML it prepares a WebView; it then sends the
 * win notice and reports onAdLoaded. The caller then calls show for HTML or showVast for video, as
 * ScreenLoadInfo tells. Both go through open, which reports display and impression, and dismissing
 * the dialog reports close. Every report goes to the listener set beforehand.
 */
package com.velvovik.adapters.exchange.api.rendering

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Xml
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.VideoView
import com.velvovik.adapters.exchange.api.data.AdType
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.adapters.exchange.configuration.BidConfig
import com.velvovik.adapters.exchange.rendering.bidding.data.bid.BidResponse
import com.velvovik.adapters.exchange.rendering.bidding.interfaces.ScreenAdListener
import com.velvovik.adapters.exchange.rendering.models.ScreenLoadInfo
import com.velvovik.adapters.exchange.rendering.networking.tracking.TrackingHelper
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * Full-screen ad in a full-screen Dialog with a close button: HTML markup in a WebView, or for
 * VAST the first MediaFile of the document played in a VideoView (a tap opens its ClickThrough).
 */
class ScreenView(private val context: Context) {

    /**
     * Each report is skipped while this is null, including after destroy.
     */
    private var listener: ScreenAdListener? = null
    private var opacity = 1f
    private var webView: WebView? = null
    private var mediaUrl: String? = null
    private var clickUrl: String? = null
    private var muted = false
    private var dialog: Dialog? = null

    fun setInterstitialViewListener(listener: ScreenAdListener) {
        this.listener = listener
    }

    /**
     * Opacity of the black background behind the creative, 0 to 1.
     */
    fun setPubBackGroundOpacity(opacity: Float) {
        this.opacity = opacity
    }

    /**
     * Reads the markup as VAST when the config asks for VAST, otherwise as HTML. Once it is usable
     * the win notice is sent and the ad reports loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun load(config: BidConfig, bidResponse: BidResponse) {
        val markup = bidResponse.bid()?.markup()
        if (markup.isNullOrEmpty()) {
            // Missing markup fails with code 7 and sends no win notice.
            listener?.onError(this, ExchangeException(7, "Missing markup"))
            return
        }
        // Kept now because showVast reads it later without the config.
        muted = config.isMuted()
        // The requested ad type, not the markup, decides how the markup is read.
        val isVast = config.hasAdType(AdType.VAST)
        if (isVast) {
            try {
                // A malformed document makes the pull parser throw; it then counts as having no
                // media file.
                parseVast(markup)
            } catch (e: Exception) {
                mediaUrl = null
            }
            // Both cases fail with code 3 and send no win notice.
            if (mediaUrl.isNullOrEmpty()) {
                listener?.onError(this, ExchangeException(3, "VAST has no media file"))
                return
            }
        } else {
            // The page is loaded ahead of show.
            val web = WebView(context)
            web.settings.javaScriptEnabled = true
            // A null base URL loads the page as about:blank.
            web.loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null)
            webView = web
        }
        config.getWinUrl()?.let { TrackingHelper.track(it) }
        listener?.onAdLoaded(this, ScreenLoadInfo(isVast))
    }

    private fun parseVast(xml: String) {
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                // Only the first of each tag is kept. nextText moves the parser to the end tag, so
                // the next() below continues after it.
                when (parser.name) {
                    "MediaFile" -> if (mediaUrl == null) mediaUrl = parser.nextText().trim()
                    "ClickThrough" -> if (clickUrl == null) clickUrl = parser.nextText().trim()
                }
            }
            event = parser.next()
        }
    }

    fun show(activity: Activity) {
        // Does nothing, and reports nothing, when no page was prepared, as after a VAST load or
        // after destroy.
        val web = webView ?: return
        // Set at show time so link taps start from the showing activity and count as clicks.
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                openClick(activity, request.url)
                return true
            }
        }
        open(activity, web)
    }

    fun showVast(activity: Activity) {
        val video = VideoView(activity)
        // Playback starts once the stream is prepared, muted then if the config asked.
        video.setOnPreparedListener { player ->
            if (muted) player.setVolume(0f, 0f)
            video.start()
        }
        // The close button stays; a failed video only leaves the screen black.
        video.setOnErrorListener { _, _, _ -> true }
        clickUrl?.let { url -> video.setOnClickListener { openClick(activity, Uri.parse(url)) } }
        // mediaUrl comes only from a VAST load, so showVast belongs after one.
        video.setVideoURI(Uri.parse(mediaUrl))
        open(activity, video)
    }

    private fun open(activity: Activity, content: View) {
        val root = FrameLayout(activity)
        // Opacity 0.5 gives alpha (0.5 * 255).toInt() = 127, a half-transparent black backdrop.
        root.setBackgroundColor(Color.argb((opacity * 255).toInt(), 0, 0, 0))
        root.addView(content, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER
        ))
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val close = ImageButton(activity)
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        close.setBackgroundColor(Color.TRANSPARENT)
        // The button closes through dismiss, so it ends in the dismiss listener below like any
        // other dismissal.
        close.setOnClickListener { dialog.dismiss() }
        root.addView(close, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.END
        ))
        dialog.setContentView(root)
        // Reports onClosed then onDismissed for each dismissal while a listener is set.
        dialog.setOnDismissListener {
            this.dialog = null
            listener?.onClosed(this)
            listener?.onDismissed(this)
        }
        dialog.show()
        this.dialog = dialog
        // Displayed and impression are reported together as soon as the dialog shows, not when the
        // content renders.
        listener?.onAdDisplayed(this)
        listener?.onImpression(this)
    }

    private fun openClick(activity: Activity, uri: Uri) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // If no app handles the URI, no click is reported.
            return
        }
        listener?.onClick(this)
    }

    /**
     * Closes a screen still shown without reporting it.
     */
    fun destroy() {
        // Cleared first so the dismiss below reaches no listener.
        listener = null
        dialog?.dismiss()
        dialog = null
        webView?.destroy()
        webView = null
    }
}
