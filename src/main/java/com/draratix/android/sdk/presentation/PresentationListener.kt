/*
 * Callbacks for the end of an ad or of a required-information screen; presentationError logs the
 * failure and reports it through adDismissed with isComplete set to false.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * What the SDK's screens report back when they end.
 */
interface PresentationListener {
    suspend fun adDismissed(isComplete: Boolean)

    suspend fun requiredInfoPresentationCompleted(params: String)

    suspend fun requiredInfoPresentationCancelled()
}

/**
 * Ends a presentation that could not be shown, as not completed.
 */
suspend fun presentationError(listener: PresentationListener) {
    DraraTixLog.e("The ad could not be presented.")
    listener.adDismissed(false)
}
