package com.velvovik.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.velvovik.internal.content.nativead.NativeAdBinder

/**
 * Holds a native ad's media: its image or video view. With an aspect ratio above 0 and a fixed
 * width, the height follows the ratio unless the layout fixes it too.
 */
class CASMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Width divided by height of the media; 0 when unknown.
     */
    var aspectRatio: Double = 0.0
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    private var scaleType = ImageView.ScaleType.CENTER_CROP

    /**
     * Scale type of image media.
     */
    val imageScaleType: ImageView.ScaleType
        get() = scaleType

    init {
        with(NativeAdBinder) { addEditModePlaceholder(context) }
    }

    fun setImageScaleType(type: ImageView.ScaleType) {
        scaleType = type
        for (i in 0 until childCount) {
            (getChildAt(i) as? ImageView)?.scaleType = type
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val ratio = aspectRatio
        if (ratio > 0.0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
            && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
        ) {
            var height = (MeasureSpec.getSize(widthMeasureSpec) / ratio).toInt()
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = minOf(height, MeasureSpec.getSize(heightMeasureSpec))
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
