/*
 * Soft assertions: both checks only log, so a failing check never stops the caller.
 */
package com.draratix.android.sdk.assert_

import android.os.Looper
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Reports code that runs where it must not; the report is logged and the code goes on.
 */
class ThreadAssert {
    fun runningOnMainThread() {
        // A thread without a looper has a null myLooper, which also counts as off the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DraraTixLog.e("Expected the main thread, ran on ${Thread.currentThread().name}")
        }
    }

    fun shouldNeverBeCalled(message: String?) {
        DraraTixLog.e("Should never be called: $message")
    }
}
