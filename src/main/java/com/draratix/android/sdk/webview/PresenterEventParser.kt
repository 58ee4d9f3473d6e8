/*
 * Turns a JSON string posted by the page into a PresenterEvent, tagging it with the identifier
 * passed in rather than any value inside the JSON. The type field picks the case. Required fields
 * are read with get methods, which throw JSONException when a field is missing or cannot be
 * converted; referrer and userAgent are read with optString, so a missing or empty value becomes
 * null.
 */
package com.draratix.android.sdk.webview

import org.json.JSONException
import org.json.JSONObject

object PresenterEventParser {
    /**
     * Builds the event that [json] names in its "type" field, for [identifier].
     *
     * @throws JSONException when the JSON, its type or a field does not parse
     */
    fun parse(identifier: String, json: String): PresenterEvent {
        // Malformed JSON fails here with JSONException, before any type is checked.
        val event = JSONObject(json)
        // Type names match case-sensitively, so loadurl or any unknown type reaches the else
        // branch and throws.
        return when (val type = event.getString("type")) {
            "EvaluateScripts" -> {
                // A missing scripts key, or one that is not an array, throws.
                val scripts = event.getJSONArray("scripts")
                // The list is built by index in the array's order; an empty array gives an empty
                // list.
                PresenterEvent.EvaluateScripts(identifier, List(scripts.length()) { scripts.getString(it) })
            }
            "LoadData" -> PresenterEvent.LoadData(
                identifier,
                event.getString("data"),
                event.getString("mimeType"),
                event.getString("encoding"),
                event.getString("baseUrl")
            )
            "LoadUrl" -> PresenterEvent.LoadUrl(identifier, event.getString("url"), event.optString("referrer").ifEmpty { null })
            "GoBack" -> PresenterEvent.GoBack(identifier)
            "GoForward" -> PresenterEvent.GoForward(identifier)
            "PermissionResult" -> PresenterEvent.PermissionResult(identifier, event.getInt("requestId"), event.getBoolean("granted"))
            "AttachJsInterfaces" -> PresenterEvent.AttachJsInterfaces(identifier)
            "RemoveJsInterfaces" -> PresenterEvent.RemoveJsInterfaces(identifier)
            "PauseWebView" -> PresenterEvent.PauseWebView(identifier)
            "ResumeWebView" -> PresenterEvent.ResumeWebView(identifier)
            "ImageCapture" -> PresenterEvent.ImageCapture(identifier, event.getString("path"))
            "ApplySettings" -> PresenterEvent.ApplySettings(
                identifier,
                event.getBoolean("scrollable"),
                event.getBoolean("overscroll"),
                event.getBoolean("zoom"),
                event.getBoolean("inlineMedia"),
                event.getBoolean("javaScriptEnabled"),
                event.getBoolean("domStorageEnabled"),
                event.getBoolean("loadWithOverviewMode"),
                event.getBoolean("useWideViewPort"),
                event.getBoolean("displayZoomControls"),
                event.getBoolean("builtInZoomControls"),
                event.getBoolean("supportMultipleWindows"),
                event.getString("backgroundColor"),
                event.optString("userAgent").ifEmpty { null },
                event.getBoolean("mediaPlaybackRequiresUserGesture")
            )
            else -> throw JSONException("Unknown presenter event type: $type")
        }
    }
}
