/*
 * Exposes SystemClock.elapsedRealtime as a zero-argument Kotlin function through one shared
 * instance, the default clock of PausableStopwatch.
 */
package com.draratix.android.sdk.timing;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.os.SystemClock;

/**
 * Supplies [SystemClock.elapsedRealtime] as the default clock.
 */
public final class ElapsedRealtimeSupplier extends Lambda implements Function0 {
    public static final ElapsedRealtimeSupplier INSTANCE = new ElapsedRealtimeSupplier();

    public ElapsedRealtimeSupplier() {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
    }

    @Override
    public Object invoke() {
        return SystemClock.elapsedRealtime();
    }
}
