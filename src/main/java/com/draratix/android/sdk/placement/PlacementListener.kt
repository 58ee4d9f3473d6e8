/*
 * Callbacks a placement's ad sends to the app: start, close, display error, and, for rewarded
 * placements, the reward text and its frequency.
 */
package com.draratix.android.sdk.placement

import com.draratix.android.sdk.core.DraraTixErrors

interface PlacementListener {
    fun onAdStarted(placement: Placement)

    /**
     * @param finished true when the ad was watched to its end
     */
    fun onAdClosed(placement: Placement, finished: Boolean)

    fun onAdDisplayError(placement: Placement, error: DraraTixErrors)
}

interface RewardedPlacementListener : PlacementListener {
    fun onAdRewarded(placement: Placement, rewardText: String, rewardFrequency: Int)
}
