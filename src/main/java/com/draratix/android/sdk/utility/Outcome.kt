/*
 * Result wrapper for parsing: Success carries the value, Error a message, a code and an optional
 * cause.
 */
package com.draratix.android.sdk.utility

/**
 * The result of parsing: a value, or what went wrong.
 */
sealed class Outcome<out T> {
    class Success<out T>(val value: T) : Outcome<T>()

    class Error(val message: String, val errorCode: Int, val exception: Exception?) : Outcome<Nothing>()
}
