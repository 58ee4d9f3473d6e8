/*
 * Records the latest ad state as its enum name; DefaultAdStateTracker starts at Closed, so the
 * status reads Closed before anything is tracked.
 */
package com.draratix.android.sdk.presentation

interface AdStateTracker {
    /**
     * The name of the last tracked [AdState].
     */
    val presentationStatus: String

    fun trackAdState(state: AdState)
}

enum class AdState {
    Presenting,
    Closed
}

class DefaultAdStateTracker : AdStateTracker {
    override var presentationStatus = AdState.Closed.name
        private set

    override fun trackAdState(state: AdState) {
        presentationStatus = state.name
    }
}
