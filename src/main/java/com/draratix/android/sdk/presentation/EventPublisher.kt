/*
 * Sends named events with JSON data to one JavaScript view model and returns what the engine gives
 * back. Each DefaultEventPublisher draws a random UUID as its view model identifier, asks the
 * engine to create that view model when it is constructed, and completes ready once the creation
 * call has returned. sendEventSuspend waits for ready; sendEvent runs at once.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.core.js.JsEngine
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Publishes events to one view model in JavaScript and returns its answers.
 */
interface EventPublisher {
    fun sendEvent(eventName: String, data: Map<String, Any?>?): Any?

    suspend fun sendEventSuspend(eventName: String, data: Map<String, Any?>? = null): Any?

    /**
     * Returns once the view model exists in JavaScript.
     */
    suspend fun awaitReady()

    fun getBaseViewModelIdentifier(): String
}

/**
 * Creates a web view model for [placementName] under [parentViewModelIdentifier] and publishes to it.
 */
class DefaultEventPublisher(
    private val jsEngine: JsEngine,
    placementName: String,
    parentViewModelIdentifier: String,
    scope: CoroutineScope
) : EventPublisher {
    private val identifier = UUID.randomUUID().toString()
    private val ready = CompletableDeferred<Unit>()

    init {
        // UNDISPATCHED runs the creation call on the constructing thread at once, up to its first
        // suspension, instead of queueing it; ready completes only after evaluate returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            jsEngine.evaluate(
                "${EventFactory.JS_NAME}.createWebViewModel(${JSONObject.quote(identifier)}, " +
                    "${JSONObject.quote(placementName)}, ${JSONObject.quote(parentViewModelIdentifier)})"
            )
            ready.complete(Unit)
        }
    }

    /**
     * This does not await ready; a caller that needs the view model to exist first uses
     * sendEventSuspend or awaitReady.
     */
    override fun sendEvent(eventName: String, data: Map<String, Any?>?) = jsEngine.evaluateScript(script(eventName, data))

    override suspend fun sendEventSuspend(eventName: String, data: Map<String, Any?>?): Any? {
        awaitReady()
        return jsEngine.evaluate(script(eventName, data))
    }

    override suspend fun awaitReady() = ready.await()

    override fun getBaseViewModelIdentifier() = identifier

    /**
     * Example: event onLoadUrl with data url a gives publishEvent of the quoted identifier, the
     * quoted string onLoadUrl and the object {"url":"a"}; null data passes JavaScript null.
     */
    private fun script(eventName: String, data: Map<String, Any?>?) =
        "${EventFactory.JS_NAME}.publishEvent(${JSONObject.quote(identifier)}, ${JSONObject.quote(eventName)}, " +
            "${data?.let { JSONObject(it) } ?: "null"})"
}
