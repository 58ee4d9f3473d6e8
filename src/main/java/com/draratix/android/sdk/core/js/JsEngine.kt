package com.draratix.android.sdk.core.js

/**
 * Runs the ad service's JavaScript. Results come back as Kotlin values: String, Boolean, a Number
 * or null.
 */
interface JsEngine {
    /**
     * Evaluates [script] from a coroutine and returns its result.
     */
    suspend fun evaluate(script: String): Any?

    /**
     * Evaluates [script] on the calling thread and returns its result.
     */
    fun evaluateScript(script: String): Any?

    /**
     * Makes [listener] a JavaScript global called [name], so scripts can call its methods.
     */
    fun registerListener(listener: Any, name: String)
}
