package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONObject

/**
 * Implements [AdProgressTracking], tracks the users progress within the ad. Progress updates are
 * sent to the JavaScript object named by [JS_NAME].
 *
 * @property jsEngine The [JsEngine] that will be used to call into JavaScript
 */
class DefaultAdProgressTracking(
    private val jsEngine: JsEngine,
    private val distributorID: String,
    private val userID: String,
    private val offerType: String,
    private val JS_NAME: String
) : AdProgressTracking {
    /**
     * Stays null until startAdProgressTracking runs; state and close updates before that never
     * reach JavaScript.
     */
    private var viewingId: String? = null
    /**
     * Makes the closed notification one-shot, and also stops any later progress updates.
     */
    private var adClosedSent = false

    /**
     * Provides the ad viewing id and starts sending ad progress tracking events to JavaScript.
     * @param viewingId: The ad viewing id this tracking refers to
     */
    override suspend fun startAdProgressTracking(viewingId: String) {
        DraraTixLog.d("startAdProgressTracking - $offerType - $viewingId")
        this.viewingId = viewingId
        val variableValue = JSONObject().apply {
            put("viewingID", viewingId)
            put("distributorID", distributorID)
            put("userID", userID)
            put("offerType", offerType)
        }.toString()
        // The JSON object text is also a valid JavaScript object literal, so it is passed inline
        // as the argument.
        jsEngine.evaluate("$JS_NAME.startAdProgressTracking($variableValue)")
    }

    /**
     * Updates the state of the loaded ad and notifies the JavaScript side.
     * @param state: The current [AdProgressState] of the ad.
     */
    override suspend fun updateAdProgressState(state: AdProgressState) {
        if (adClosedSent) {
            DraraTixLog.d("Ad progress state change ($state) received after ad finished. Ignoring.")
            return
        }

        // Local copy of the mutable property, so the null check holds for the rest of the method.
        val viewingId = viewingId
        if (viewingId == null) {
            DraraTixLog.d("Ignore updateAdProgressState - ${state.name}")
            return
        }
        DraraTixLog.d("updateAdProgressState - ${state.name}")
        // JSONObject.quote turns each value into a JavaScript string literal, escaping quotes, so
        // ids cannot break the script.
        jsEngine.evaluate(
            "$JS_NAME.updateAdProgressState(${JSONObject.quote(state.name)}, ${JSONObject.quote(viewingId)})"
        )
    }

    /**
     * Call to notify the JavaScript side that the ad has finished.
     *
     * @param reason: The [AdCloseReason] for this ad to close.
     */
    override suspend fun updateAdClosedAction(reason: AdCloseReason) {
        DraraTixLog.d("updateAdClosedAction - ${reason.value}")
        if (adClosedSent) {
            DraraTixLog.e("Ad closed tracking already sent for viewing id: $viewingId")
            return
        }
        // Set before the viewingId check, so a close before start still counts as sent and nothing
        // later is delivered.
        adClosedSent = true

        val viewingId = viewingId
        if (viewingId != null) {
            val script =
                "$JS_NAME.updateAdClosedAction(${JSONObject.quote(reason.value.toString())}, ${JSONObject.quote(viewingId)})"

            jsEngine.evaluate(script)
        }
    }
}
