/*
 * Parses the screens' UI JSON through stringField, which never throws, so a bad payload still
 * yields a UiComponents.
 */
package com.draratix.android.sdk.ad.model

import org.json.JSONException
import org.json.JSONObject

/**
 * What the SDK's screens show around the ad: [title] heads the screen.
 */
class UiComponents(val title: String) {
    object Parser {
        fun parse(json: String) = UiComponents(stringField(json, "title"))
    }

    companion object {
        val parser = Parser
    }
}

/**
 * The string [field] of the JSON object [json]; empty when it is missing or the JSON does not parse.
 */
internal fun stringField(json: String, field: String): String = try {
    // Example: {"title":"Hi"} gives Hi for title; a missing field or text that is not a JSON
    // object gives an empty string.
    JSONObject(json).optString(field)
} catch (e: JSONException) {
    ""
}
