/*
 * Builds JavaScript call strings for the view model object; JSONObject.quote turns each argument
 * into an escaped string literal, so a quote inside a name stays within its literal.
 */
package com.draratix.android.sdk.presentation

import org.json.JSONObject

/**
 * Scripts for the web view models in JavaScript, the object named [JS_NAME].
 */
object EventFactory {
    const val JS_NAME = "DraraTixWebViewModels"

    /**
     * The script that moves the web view of [placementName] from one view model to the next.
     */
    fun rebound(placementName: String, nextBaseAdIdentifier: String, previousBaseAdIdentifier: String) =
        "$JS_NAME.rebound(${JSONObject.quote(placementName)}, ${JSONObject.quote(nextBaseAdIdentifier)}, " +
            "${JSONObject.quote(previousBaseAdIdentifier)})"
}
