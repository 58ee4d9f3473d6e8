/*
 * Parsers such as AdUnit's take this interface rather than the concrete controller.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.utility.DraraTixErrorType

interface ClientErrorControllerIf {
    /**
     * Reports a client error; those at or above the minimum severity are sent to the server.
     */
    fun sendClientError(type: DraraTixErrorType, message: String, severity: Int)
}
