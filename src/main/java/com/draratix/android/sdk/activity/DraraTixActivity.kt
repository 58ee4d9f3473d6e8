/*
 * Base of the SDK's screens: each one ends through end, which reports an answer and only then
 * finishes.
 */
package com.draratix.android.sdk.activity

import android.app.Activity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A screen of the SDK, which ends by reporting back to the presentation.
 */
abstract class DraraTixActivity : Activity() {
    protected val scope = MainScope()

    /**
     * Gives the screen's [answer], then closes it.
     */
    protected fun end(answer: suspend () -> Unit) {
        // Runs on the main thread; finish waits for answer, so the listener hears the result
        // before the screen closes.
        scope.launch {
            answer()
            finish()
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
