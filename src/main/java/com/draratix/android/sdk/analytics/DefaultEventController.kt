package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.NetworkResponse
import com.draratix.android.sdk.params.BaseParameters
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.android.sdk.utility.UrlUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Default implementation of [EventController]
 *
 * @property jsEngine the [JsEngine] to send data back too
 * @property distributorId the id for this integration
 * @property userId the id for this user
 */
class DefaultEventController(
    private val jsEngine: JsEngine,
    private val distributorId: String,
    private val userId: String,
    private val baseParameters: BaseParameters,
    private val clientErrorController: ClientErrorControllerIf,
    private val networkController: NetworkController,
    private val assert: ThreadAssert
) : EventController {

    /**
     * URLs start from DraraTixProperties.baseUrl and are replaced only by endpoints that pass
     * UrlUtils.isValidUrl.
     */
    private var sharingUrl = DraraTixProperties.baseUrl + "/sharings"
    private var viewingUrl = DraraTixProperties.baseUrl + "/viewings"

    private var offerCompletionUrl = "${DraraTixProperties.baseUrl}/offer_completion/complete"

    /**
     * @param uid: The UID of with the request
     * @param rewardToken: the reward token associated with the request
     * @param token: the token of the request
     * @return: [TrackingResult]
     */
    override suspend fun sendOfferCompletionRequest(
        uid: String,
        rewardToken: String,
        token: String,
        viewingID: String
    ): TrackingResult {
        // Defaults kept when the request throws or returns Success with an unsuccessful status;
        // responseCode 0 means no HTTP status was obtained.
        var errorMessage = "Error sending completion request"
        var responseCode = 0

        try {
            // fire off http request
            val params = baseParameters.toJson()
            with (params) {
                put("uid", uid)
                put("reward_token", rewardToken)
                put("token", token)
                put("viewing_id", viewingID)
            }
            when (val response = networkController.postRequest(
                offerCompletionUrl, params.toString()
            )
            ) {
                is NetworkResponse.Success -> {
                    if (response.isSuccessful()) {
                        // A 202 still counts as success, but it is also reported as a severity 5
                        // client error.
                        if (response.statusCode() == 202) {
                            clientErrorController.sendClientError(
                                DraraTixErrorType.HYPRErrorTypePostOfferQuestionsNotSupported,
                                "202 response from offer completion request.",
                                5
                            )
                        }

                        // This is the only success exit; every other path falls through to the
                        // failure return below.
                        return TrackingResult.Success
                    }
                }
                is NetworkResponse.Failure -> {
                    errorMessage = "Failed to make http request. response: ${response.message}"
                    // Only a Failure response supplies a real status code to the returned result.
                    responseCode = response.statusCode()
                }
            }
        } catch (exe: Exception) {
            // Any exception, including JSON building errors, becomes a Failure with responseCode
            // 0.
            errorMessage = "Error sending completion request: ${exe.message}"
        }

        // We only get here when an error occurs, log it.
        DraraTixLog.d(errorMessage)

        return TrackingResult.Failure(responseCode, errorMessage)
    }

    /**
     * Report the given endpoint as being invalid
     *
     * @param endpoint the endpoint that is invalid
     */
    fun reportInvalidEndpoint(endpoint: String) {
        // Report the endpoint as being invalid
        val errorMessage = "Invalid Endpoint: $endpoint"

        // Invalid endpoints are reported at severity 4, and the URL already in use is kept.
        clientErrorController.sendClientError(
            DraraTixErrorType.HYPRErrorInvalidEndpoint,
            errorMessage,
            4
        )
    }

    /**
     * The url for sharing
     *
     * @param endpoint to use
     */
    override suspend fun setSharingEndpoint(endpoint: String) {
        if (UrlUtils.isValidUrl(endpoint)) {
            sharingUrl = endpoint
        } else {
            reportInvalidEndpoint(endpoint)
        }
    }

    override suspend fun sendWebTrafficVisitEvent(eventName: String, eventValue: String) {
        jsEngine.evaluate(
            "HYPREventController.sendWebTrafficVisitEvent(${JSONObject.quote(eventName)}, ${JSONObject.quote(eventValue)})"
        )
    }

    override suspend fun sendDurationUpdate(token: String, viewingId: String, duration: String) {
        // Must be called on the main thread.
        assert.runningOnMainThread()

        val json = JSONObject()
        try {
            with(json) {
                put("duration", duration)
                put("distributorid", distributorId)
                put("uid", userId)
                put("token", token)
            }

            // send request
            val url = "$viewingUrl/$viewingId"
            networkController.postRequest(url, json.toString())
        } catch (exe: JSONException) {
            assert.shouldNeverBeCalled(exe.message)
        } catch (exe: IllegalArgumentException) {
            // Bad arguments are logged, not rethrown, so the caller sees no error.
            DraraTixLog.e("Error sending duration updates: ${exe.message}")
        }
    }

    override suspend fun sendWebTrafficTimeSpent(webTrafficId: String, timeSpent: JSONObject) {
        // timeSpent is serialised and quoted, so JavaScript receives a JSON string rather than an
        // object.
        jsEngine.evaluate(
            "HYPREventController.sendWebTrafficTimeSpent(${JSONObject.quote(webTrafficId)}, ${JSONObject.quote(timeSpent.toString())})"
        )
    }

    /**
     * The url for offer completion
     *
     * @param endpoint to use
     */
    override suspend fun setOfferCompletionEndpoint(endpoint: String) {
        if (UrlUtils.isValidUrl(endpoint)) {
            offerCompletionUrl = endpoint
        } else {
            reportInvalidEndpoint(endpoint)
        }
    }

    /**
     * The url for viewing
     *
     * @param endpoint to use for the url
     */
    override suspend fun setViewingEndpoint(endpoint: String) {
        if (UrlUtils.isValidUrl(endpoint)) {
            viewingUrl = endpoint
        } else {
            reportInvalidEndpoint(endpoint)
        }
    }

    override suspend fun sendPixelTrackingEvents(trackingUrls: String) {
        jsEngine.evaluate("HYPREventController.sendPixelTrackingEvents(${JSONObject.quote(trackingUrls)})")
    }

    override suspend fun sendSharingTracking(viewingId: String?) {
        assert.runningOnMainThread()
        val sharingPostBody = JSONObject()

        try {
            // A null viewingId leaves the key out rather than sending an explicit null.
            viewingId?.let {
                sharingPostBody.put("viewing_id", viewingId)
            }
            sharingPostBody.put("bypass_redirect", "0")
            sharingPostBody.put("sharing_category", "cta")

            // The response is not inspected; only thrown JSON or argument errors are handled.
            networkController.postRequest(sharingUrl, sharingPostBody.toString())
        } catch (exe: JSONException) {
            assert.shouldNeverBeCalled(exe.message)
        } catch (exe: IllegalArgumentException) {
            DraraTixLog.e("Error sending sharing tracking: ${exe.message}")
        }
    }
}
