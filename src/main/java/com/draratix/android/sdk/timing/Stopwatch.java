/*
 * Contract for a start and stop timer whose elapsed time is read in clock units.
 */
package com.draratix.android.sdk.timing;

/**
 * Measures elapsed time.
 */
public interface Stopwatch {

    /**
     * The time measured so far, in the clock's units.
     */
    long getElapsedTime();

    void start();

    void stop();
}
