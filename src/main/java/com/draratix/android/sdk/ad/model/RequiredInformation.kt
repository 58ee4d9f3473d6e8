/*
 * Parses one required entry; only name is mandatory, and a failure yields an Outcome.Error that
 * carries the cause.
 */
package com.draratix.android.sdk.ad.model

import com.draratix.android.sdk.utility.Outcome
import org.json.JSONException
import org.json.JSONObject

/**
 * One entry the user is asked for: its value is answered under [name]; [pattern], if any, is the
 * regular expression that the value must match.
 */
class RequiredInformation(val name: String, val title: String, val pattern: String?) {
    object Parser {
        fun parse(json: String): Outcome<RequiredInformation> = try {
            val entry = JSONObject(json)
            val name = entry.getString("name")
            // optString gives an empty string when pattern is missing, so a missing and an empty
            // pattern both become null.
            val pattern = entry.optString("pattern").ifEmpty { null }
            // The title falls back to the name: {"name":"email"} gives the title email and no
            // pattern.
            Outcome.Success(RequiredInformation(name, entry.optString("title", name), pattern))
        } catch (e: JSONException) {
            Outcome.Error("Exception parsing required information entry.", 2, e)
        }
    }

    companion object {
        val parser = Parser
    }
}
