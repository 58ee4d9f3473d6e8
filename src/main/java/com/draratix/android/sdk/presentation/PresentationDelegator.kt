/*
 * Keeps one Placement per name, so repeated lookups share the same listener; @Synchronized makes
 * concurrent first lookups of a name create only one.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.placement.Placement

/**
 * Holds the app's placements by name.
 */
class PresentationDelegator {
    private val placements = mutableMapOf<String, Placement>()

    /**
     * The placement of that name, created on first use.
     */
    @Synchronized
    fun findPlacement(placementName: String): Placement = placements.getOrPut(placementName) { Placement(placementName) }
}
