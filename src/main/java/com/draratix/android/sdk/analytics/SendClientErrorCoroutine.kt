/*
 * Sends one client error report to the controller's errorUrl, but only when its severity reaches
 * the controller's minimum. run logs the capture, then builds JSON from the controller's base
 * parameters plus the error fields, and posts it through the controller's network controller.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONException
import org.json.JSONObject

class SendClientErrorCoroutine(
    private val errorType: String,
    private val errorMessage: String,
    private val severity: Int,
    private val clientErrorController: ClientErrorController
) {
    suspend fun run() {
        DraraTixLog.d(
            """
            Client Error Capture:
                type: $errorType
                message: $errorMessage
                severity: $severity
        """
        )

        // Equal severity still gets sent: with minSeverity 4, severity 3 returns here but 4 is
        // posted.
        if (severity < clientErrorController.minSeverity) {
            return
        }

        try {
            val json: JSONObject = clientErrorController.baseParameters.toJson()
            json.put("errorMessage", errorMessage)
            json.put("errorTypeKey", errorType)
            // The report carries the messages DraraTixLog has retained, not just the single error
            // message.
            json.put("value", DraraTixLog.getLoggedMessages())

            // fire off http request
            val result = clientErrorController.networkController.postRequest(
                clientErrorController.errorUrl,
                json.toString()
            )

            // Failed posts are not logged or retried.
            if (result.isSuccessful()) {
                DraraTixLog.d("Successfully sent client error captures")
            }
        } catch (exe: JSONException) {
            // Only JSONException is caught here, so exceptions from postRequest propagate to the
            // caller.
            clientErrorController.threadAssert.shouldNeverBeCalled(exe.message)
        }
    }
}
