/*
 * Turns view lifecycle and bridge callbacks into view model events: each string is wrapped as a
 * map with the single key event and published as onLifecycleEvent or onBridgeEvent through the
 * non-suspending sendEvent.
 */
package com.draratix.android.sdk.lifecycle

import com.draratix.android.sdk.presentation.EventPublisher

interface ViewLifecycleListener {
    fun onLifecycleEvent(event: String)

    fun onBridgeEvent(event: String)
}

/**
 * Publishes the view's lifecycle and the page's bridge events to the view model.
 */
class PublishingLifecycleListener(private val eventPublisher: EventPublisher) : ViewLifecycleListener {
    override fun onLifecycleEvent(event: String) {
        eventPublisher.sendEvent("onLifecycleEvent", mapOf("event" to event))
    }

    override fun onBridgeEvent(event: String) {
        eventPublisher.sendEvent("onBridgeEvent", mapOf("event" to event))
    }
}
