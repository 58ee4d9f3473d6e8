package com.draratix.android.sdk.ad.model

import org.json.JSONException
import org.json.JSONObject

/**
 * What the SDK's screens show around the ad: [title] heads the screen.
 */
class UiComponents(val title: String) {
    object Parser {
        /**
         * JSON that does not parse gives an empty title.
         */
        fun parse(json: String) = UiComponents(
            try {
                JSONObject(json).optString("title")
            } catch (e: JSONException) {
                ""
            }
        )
    }

    companion object {
        val parser = Parser
    }
}
