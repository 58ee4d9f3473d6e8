/*
 * Result of a tracking request: Success, or Failure with a status and message.
 */
package com.draratix.android.sdk.analytics

sealed class TrackingResult {
    object Success : TrackingResult()

    /**
     * @property responseCode the HTTP status, or 0 when none was obtained
     */
    data class Failure(val responseCode: Int, val errorMessage: String) : TrackingResult()
}
