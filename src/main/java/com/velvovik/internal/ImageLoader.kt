package com.velvovik.internal

import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads native ad images into their views off the main thread (through Glide).
 */
object ImageLoader {

    @JvmStatic
    fun load(uri: Uri, view: ImageView) {
        Glide.with(view).load(uri).into(view)
    }

    fun cancelRequest(view: ImageView) {
        Glide.with(view).clear(view)
    }
}
