/*
 * Checks that analytics and event calls reach either the ad service's script, as logged JavaScript
 * calls, or the local HTTP server, as recorded requests. Each test builds a TestSdk and stops its
 * server afterwards. Assertions compare the script's call log, or poll recorded requests, which
 * arrive as a path followed by a body.
 */
package com.draratix.android.sdk

import com.draratix.android.sdk.analytics.AdCloseReason
import com.draratix.android.sdk.analytics.AdProgressState
import com.draratix.android.sdk.analytics.AdViewerFactory
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.analytics.TrackingResult
import com.draratix.android.sdk.core.SdkConfig
import com.draratix.android.sdk.utility.DraraTixErrorType
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val test = TestSdk()
    private val events = test.sdk.eventController

    @After
    fun stop() = test.stop()

    @Test
    fun progressTrackingStartsOnceAndClosesOnce() = runBlocking {
        val tracking = AdViewerFactory.create(test.sdk.jsEngine, SdkConfig("dist-1"), "user-1", "v-1").createProgressTracking("web")
        tracking.updateAdProgressState(AdProgressState.COMPLETED)
        tracking.startAdProgressTracking("v-1")
        tracking.updateAdProgressState(AdProgressState.COMPLETED)
        tracking.updateAdClosedAction(AdCloseReason.USER)
        tracking.updateAdClosedAction(AdCloseReason.ERROR)
        tracking.updateAdProgressState(AdProgressState.ERROR)
        assertEquals(
            "startAdProgressTracking[{\"viewingID\":\"v-1\",\"distributorID\":\"dist-1\",\"userID\":\"user-1\",\"offerType\":\"web\"}]\n" +
                "updateAdProgressState[\"COMPLETED\",\"v-1\"]\nupdateAdClosedAction[\"0\",\"v-1\"]",
            test.calls()
        )
    }

    @Test
    fun offerCompletionAnswersByStatus() = runBlocking {
        assertEquals(TrackingResult.Success, events.sendOfferCompletionRequest("u", "r", "t", "v"))
        assertEquals(
            "/offer_completion/complete {\"distributorid\":\"dist-1\",\"uid\":\"u\",\"reward_token\":\"r\",\"token\":\"t\",\"viewing_id\":\"v\"}",
            test.awaitRequest()
        )

        test.statusByPath["/offer_completion/complete"] = 202
        assertEquals(TrackingResult.Success, events.sendOfferCompletionRequest("u", "r", "t", "v"))
        // Consumes the completion request itself so that the next poll gets the error report.
        test.awaitRequest()
        val report = JSONObject(test.awaitRequest().removePrefix("/client_errors "))
        assertEquals(DraraTixErrorType.HYPRErrorTypePostOfferQuestionsNotSupported.name, report["errorTypeKey"])

        test.statusByPath["/offer_completion/complete"] = 500
        assertEquals(500, (events.sendOfferCompletionRequest("u", "r", "t", "v") as TrackingResult.Failure).responseCode)
        test.awaitRequest()
        // Port 1 on loopback refuses the connection, so no HTTP status is ever received.
        events.setOfferCompletionEndpoint("http://127.0.0.1:1/closed")
        assertEquals(0, (events.sendOfferCompletionRequest("u", "r", "t", "v") as TrackingResult.Failure).responseCode)
    }

    @Test
    fun validEndpointIsUsedAndInvalidOneReported() = runBlocking {
        events.setViewingEndpoint("${test.baseUrl}/other")
        events.setViewingEndpoint("not a url")
        val report = JSONObject(test.awaitRequest().removePrefix("/client_errors "))
        assertEquals("Invalid Endpoint: not a url", report["errorMessage"])
        events.sendDurationUpdate("tok", "v-2", "1500")
        assertEquals("/other/v-2 {\"duration\":\"1500\",\"distributorid\":\"dist-1\",\"uid\":\"user-1\",\"token\":\"tok\"}", test.awaitRequest())
    }

    @Test
    fun sharingTrackingPostsToSharingEndpoint() = runBlocking {
        events.sendSharingTracking("v-3")
        assertEquals("/sharings {\"viewing_id\":\"v-3\",\"bypass_redirect\":\"0\",\"sharing_category\":\"cta\"}", test.awaitRequest())
    }

    @Test
    fun webTrafficAndPixelEventsReachJavaScriptQuoted() = runBlocking {
        events.sendWebTrafficVisitEvent("visit\"", "1")
        events.sendWebTrafficTimeSpent("wt", JSONObject().put("s", 2))
        events.sendPixelTrackingEvents("[\"http://p\"]")
        assertEquals(
            "sendWebTrafficVisitEvent[\"visit\\\"\",\"1\"]\nsendWebTrafficTimeSpent[\"wt\",\"{\\\"s\\\":2}\"]\n" +
                "sendPixelTrackingEvents[\"[\\\"http://p\\\"]\"]",
            test.calls()
        )
    }

    @Test
    fun clientErrorsAtMinimumSeverityArePostedWithTheLog() {
        val errors: ClientErrorController = test.sdk.clientErrorController
        errors.sendClientError(DraraTixErrorType.HYPRErrorAdDisplay, "below", errors.minSeverity - 1)
        errors.sendClientError(DraraTixErrorType.HYPRErrorAdDisplay, "at", errors.minSeverity)
        val report = JSONObject(test.awaitRequest().removePrefix("/client_errors "))
        assertEquals("at", report["errorMessage"])
        assertEquals("dist-1", report["distributorid"])
        assertTrue(report.getJSONArray("value").toString().contains("message: below"))
        assertFalse(test.requests.any { it.contains("below") })
    }
}
