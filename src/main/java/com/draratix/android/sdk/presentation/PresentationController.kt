/*
 * Contract for showing a placement's fullscreen ad, reporting a reward and reading the current
 * presentation status string.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.placement.Placement

/**
 * Shows ads; the JavaScript presentation controller decides what is shown.
 */
interface PresentationController {
    val presentationStatus: String

    suspend fun showFullscreenAd(placement: Placement)

    suspend fun notifyAdRewarded()
}
