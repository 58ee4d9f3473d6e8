/*
 * Routes events by view model id: addListener keeps one listener per id, and flush drops them all.
 */
package com.draratix.android.sdk.events

/**
 * Hands each collected event to the listener of the view model it is for.
 */
interface EventCollector<T> {
    fun addListener(eventListener: EventListener<T>, baseViewModelIdentifier: String)

    /**
     * Drops the listeners and stops collecting.
     */
    fun flush()
}
