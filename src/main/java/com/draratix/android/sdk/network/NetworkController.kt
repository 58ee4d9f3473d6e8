/*
 * Sends a JSON body by HTTP POST on the IO dispatcher and reduces the reply to a NetworkResponse,
 * reading only the status code and never the response body.
 */
package com.draratix.android.sdk.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NetworkController {
    /**
     * POSTs [body] as JSON to [url].
     */
    suspend fun postRequest(url: String, body: String): NetworkResponse = withContext(Dispatchers.IO) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // toByteArray encodes as UTF-8, matching the declared charset, and use closes the
                // stream before the status is read.
                connection.outputStream.use { it.write(body.toByteArray()) }
                val statusCode = connection.responseCode
                // Any code below 400 counts as Success; 404 becomes Failure with message HTTP 404
                // and status 404.
                if (statusCode < 400) {
                    NetworkResponse.Success(statusCode)
                } else {
                    NetworkResponse.Failure("HTTP $statusCode", statusCode)
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            // Timeouts, refused connections and malformed URLs are all IOExceptions and become a
            // Failure with status 0.
            NetworkResponse.Failure(e.toString(), 0)
        }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
    }
}
