/*
 * Serializes the two start-up ids into a JSON object under the keys distributorid and uid.
 */
package com.draratix.android.sdk.params

import org.json.JSONObject

/**
 * The ids the SDK was started with, sent with its requests.
 */
class BaseParameters(private val distributorId: String, private val userId: String) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("distributorid", distributorId)
        put("uid", userId)
    }
}
