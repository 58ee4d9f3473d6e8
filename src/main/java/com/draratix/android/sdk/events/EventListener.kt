/*
 * Receives each event that a collector routes to its view model.
 */
package com.draratix.android.sdk.events

interface EventListener<T> {
    fun onEvent(event: T)
}
