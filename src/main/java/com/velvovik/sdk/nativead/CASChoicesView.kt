package com.velvovik.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Holds the network's AdChoices view; gravity places it in the corner chosen for the ad.
 */
class CASChoicesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
