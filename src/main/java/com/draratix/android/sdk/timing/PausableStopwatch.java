package com.draratix.android.sdk.timing;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements a [Stopwatch] that can be paused and resumed. Uses a
 * monotonically increasing clock with at least millisecond precision.
 */
public final class PausableStopwatch implements Stopwatch {
    public final Function0<Long> clock;

    /**
     * Constructs a [PausableStopwatch]
     *
     * @param elapsedRealTime Monotonically increasing time in milliseconds excluding
     * sleep time.
     */
    public PausableStopwatch(Function0<Long> elapsedRealTime) {
        Intrinsics.checkNotNullParameter(elapsedRealTime, "elapsedRealTime");
        this.clock = elapsedRealTime;
    }

    // Uses the default clock when bit 0 of the mask is set.
    public PausableStopwatch(Function0 elapsedRealTime, int mask) {
        // Mask 1 selects the shared elapsed-realtime supplier, and a mask with bit 0 clear passes
        // the given clock on.
        this((mask & 1) != 0 ? ElapsedRealtimeSupplier.INSTANCE : elapsedRealTime);
    }

    /**
     * All three fields are in the clock's units, which are milliseconds for the default clock.
     */
    public long startTime = 0;
    public long accumulatedTime = 0;
    public boolean running = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public long getElapsedTime() {
        // While running, the result is the stored total plus the open interval. For example, 300
        // stored with the clock at 5000 and the start at 4800 gives 500.
        return !running ? accumulatedTime : this.accumulatedTime + (this.clock.invoke() - this.startTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        // Calling start while already running keeps the original start time.
        if (!running) {
            running = true;
            this.startTime = this.clock.invoke();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        // Calling stop while already stopped has no effect.
        if (running) {
            running = false;
            this.accumulatedTime = this.getElapsedTime() + (this.clock.invoke() - this.startTime);
        }
    }
}
