/*
 * Reduces a POST's outcome to a success flag and a status code that callers can read without
 * checking the subclass; only Failure carries a message.
 */
package com.draratix.android.sdk.network

/**
 * The answer to a request: [Success] when the server answered below 400, [Failure] otherwise.
 */
sealed class NetworkResponse {
    abstract fun isSuccessful(): Boolean

    /**
     * The HTTP status, or 0 when no answer came.
     */
    abstract fun statusCode(): Int

    class Success(private val statusCode: Int) : NetworkResponse() {
        /**
         * Both ends of the range are included, so 200 and 299 count.
         */
        override fun isSuccessful() = statusCode in 200..299
        override fun statusCode() = statusCode
    }

    class Failure(val message: String, private val statusCode: Int) : NetworkResponse() {
        override fun isSuccessful() = false
        override fun statusCode() = statusCode
    }
}
