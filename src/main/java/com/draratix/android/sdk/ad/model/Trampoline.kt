package com.draratix.android.sdk.ad.model

import org.json.JSONException
import org.json.JSONObject

/**
 * Where the offer viewer goes once the viewing succeeded.
 */
class Trampoline(val url: String) {
    object Parser {
        /**
         * JSON that does not parse gives an empty URL.
         */
        fun parse(json: String) = Trampoline(
            try {
                JSONObject(json).optString("url")
            } catch (e: JSONException) {
                ""
            }
        )
    }

    companion object {
        val parser = Parser
    }
}
