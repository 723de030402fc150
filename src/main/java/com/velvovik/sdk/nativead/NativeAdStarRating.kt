package com.velvovik.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar

/**
 * Shows a native ad's store rating as five small stars; it is not changed by the user.
 */
class NativeAdStarRating @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RatingBar(context, attrs, android.R.attr.ratingBarStyleSmall) {

    init {
        numStars = 5
        stepSize = 0.1f
        setIsIndicator(true)
    }

    fun setRating(rating: Double) {
        setRating(rating.toFloat())
    }
}
