/*
 * Converts dp to pixels for the context's screen.
 */
package com.velvovik.adapters.exchange.rendering.utils.helpers

import android.content.Context

object ViewUtils {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 50 dp at density 2.75 gives 137.5
     * + 0.5, which becomes 138.
     */
    @JvmStatic
    fun toPixels(dp: Int, context: Context): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
