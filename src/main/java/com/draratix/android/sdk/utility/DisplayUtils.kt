/*
 * Divides pixels by the display density: 300 px at density 2.0 gives 150.0 dp.
 */
package com.draratix.android.sdk.utility

import android.content.Context

object DisplayUtils {
    @JvmStatic
    fun pxToDp(px: Int, context: Context): Double = px / context.resources.displayMetrics.density.toDouble()
}
