/*
 * Parses the ad JSON into the unit the offer viewer loads. All three fields are required. Any
 * parse failure yields an Outcome.Error and may also send a client error.
 */
package com.draratix.android.sdk.ad.model

import com.draratix.android.sdk.analytics.ClientErrorControllerIf
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.Outcome
import org.json.JSONException
import org.json.JSONObject

/**
 * An ad to show: [url] is loaded in the offer viewer, [type] is the kind of offer.
 */
class AdUnit(private val viewingId: String, val type: String, val url: String) {
    /**
     * The viewing id is readable only through this accessor.
     */
    fun viewingId() = viewingId

    object Parser {
        /**
         * Parses the ad's JSON; a failure is reported as a client error when [reportErrors] is set.
         */
        fun parse(json: String, reportErrors: Boolean, clientErrorController: ClientErrorControllerIf): Outcome<AdUnit> =
            try {
                val ad = JSONObject(json)
                // getString throws on a missing field, so {"type":"web","url":"u"} without
                // viewingId ends in the catch below.
                Outcome.Success(AdUnit(ad.getString("viewingId"), ad.getString("type"), ad.getString("url")))
            } catch (e: JSONException) {
                if (reportErrors) {
                    clientErrorController.sendClientError(DraraTixErrorType.HYPRErrorAdDisplay, "Ad did not parse: ${e.message}", 3)
                }
                // The error keeps the JSONException as its cause, whether or not it was reported.
                Outcome.Error("Exception parsing ad.", 1, e)
            }
    }

    companion object {
        val parser = Parser
    }
}
