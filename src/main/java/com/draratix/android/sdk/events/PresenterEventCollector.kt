/*
 * Collects the flow lazily: the first addListener launches one collecting coroutine, and each
 * event goes to the listener under its view model id. flush clears the map and cancels that
 * coroutine, so the next addListener starts collecting again.
 */
package com.draratix.android.sdk.events

import com.draratix.android.sdk.webview.PresenterEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Collects [events] in [scope] from the first listener on.
 */
class PresenterEventCollector(
    private val events: Flow<PresenterEvent>,
    private val scope: CoroutineScope
) : EventCollector<PresenterEvent> {
    /**
     * One listener per id: adding a second under the same id replaces the first.
     */
    private val listeners = mutableMapOf<String, EventListener<PresenterEvent>>()
    private var collecting: Job? = null

    override fun addListener(eventListener: EventListener<PresenterEvent>, baseViewModelIdentifier: String) {
        listeners[baseViewModelIdentifier] = eventListener
        if (collecting == null) {
            // Undispatched, so the events posted right after this call are already collected.
            collecting = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                // An event whose id has no listener is dropped.
                events.collect { listeners[it.baseViewModelIdentifier]?.onEvent(it) }
            }
        }
    }

    override fun flush() {
        listeners.clear()
        collecting?.cancel()
        collecting = null
    }
}
