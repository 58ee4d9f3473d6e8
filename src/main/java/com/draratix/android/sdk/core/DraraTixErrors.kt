/*
 * Error kinds handed to a placement listener's onAdDisplayError.
 */
package com.draratix.android.sdk.core

enum class DraraTixErrors {
    DISPLAY_ERROR
}
