/*
 * Carries presenter commands that page JavaScript posts by calling postEvent, parsed into
 * PresenterEvent values and shared with every collector of events; there is no replay, so a late
 * collector misses earlier commands.
 */
package com.draratix.android.sdk.events

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.webview.PresenterEvent
import com.draratix.android.sdk.webview.PresenterEventParser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The presenter events that JavaScript posts, registered with the engine as [JS_NAME].
 */
class PresenterEventFlow {
    private val posted = MutableSharedFlow<PresenterEvent>(extraBufferCapacity = 64)

    val events: Flow<PresenterEvent> = posted

    @RetainMethodSignature
    fun postEvent(baseViewModelIdentifier: String, json: String) {
        // tryEmit never suspends the JavaScript caller; its result is ignored, so an event that
        // finds the 64-slot buffer full is dropped, and a parse failure throws back to the caller.
        posted.tryEmit(PresenterEventParser.parse(baseViewModelIdentifier, json))
    }

    companion object {
        const val JS_NAME = "DraraTixPresenterEvents"
    }
}
