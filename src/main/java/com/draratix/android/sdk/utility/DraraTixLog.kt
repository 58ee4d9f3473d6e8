/*
 * Writes to the Android log under one tag and keeps the same messages in a bounded queue for error
 * reports.
 */
package com.draratix.android.sdk.utility

import android.util.Log
import org.json.JSONArray

/**
 * The SDK's log. Keeps the most recent messages, which go with each client error report.
 */
object DraraTixLog {
    private const val TAG = "DraraTix"
    private const val KEPT_MESSAGES = 50
    private val messages = ArrayDeque<String>()

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
        keep(message)
    }

    @JvmStatic
    fun e(message: String) {
        Log.e(TAG, message)
        keep(message)
    }

    /**
     * The kept messages, oldest first.
     */
    @Synchronized
    fun getLoggedMessages(): JSONArray = JSONArray(messages)

    @Synchronized
    private fun keep(message: String) {
        // At the cap of 50, the oldest message is dropped before the new one is added, so the 51st
        // message pushes out the 1st.
        if (messages.size == KEPT_MESSAGES) {
            messages.removeFirst()
        }
        messages.addLast(message)
    }
}
