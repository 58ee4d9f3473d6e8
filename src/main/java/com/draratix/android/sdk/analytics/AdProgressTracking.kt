/*
 * The offer viewer calls start first with the viewing id, then state updates, and the close reason
 * last.
 */
package com.draratix.android.sdk.analytics

/**
 * Reports the user's progress within an ad.
 */
interface AdProgressTracking {
    suspend fun startAdProgressTracking(viewingId: String)

    suspend fun updateAdProgressState(state: AdProgressState)

    suspend fun updateAdClosedAction(reason: AdCloseReason)
}
