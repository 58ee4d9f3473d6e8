/*
 * Each call suspends until its work is done. Only sendOfferCompletionRequest returns a result, a
 * TrackingResult; the other calls return nothing a caller could check.
 */
package com.draratix.android.sdk.analytics

import org.json.JSONObject

/**
 * Sends the SDK's tracking events, to the server or to JavaScript.
 */
interface EventController {
    suspend fun sendOfferCompletionRequest(uid: String, rewardToken: String, token: String, viewingID: String): TrackingResult

    suspend fun setSharingEndpoint(endpoint: String)

    suspend fun sendWebTrafficVisitEvent(eventName: String, eventValue: String)

    suspend fun sendDurationUpdate(token: String, viewingId: String, duration: String)

    suspend fun sendWebTrafficTimeSpent(webTrafficId: String, timeSpent: JSONObject)

    suspend fun setOfferCompletionEndpoint(endpoint: String)

    suspend fun setViewingEndpoint(endpoint: String)

    suspend fun sendPixelTrackingEvents(trackingUrls: String)

    suspend fun sendSharingTracking(viewingId: String?)
}
