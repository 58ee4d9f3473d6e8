/*
 * Pairs a placement name with a mutable listener that stays null until set.
 */
package com.draratix.android.sdk.placement

/**
 * A place in the app where ads are shown; its [listener] hears what happens to them.
 */
class Placement(val placementName: String) {
    var listener: PlacementListener? = null
}
