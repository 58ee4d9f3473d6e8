/*
 * Close reasons the offer viewer reports: USER for back, ERROR for a failed viewing.
 */
package com.draratix.android.sdk.analytics

/**
 * Why an ad closed; [value] is sent to JavaScript.
 */
enum class AdCloseReason(val value: Int) {
    USER(0),
    ERROR(1)
}
