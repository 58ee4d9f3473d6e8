/*
 * Builds a ViewabilityTrackerImpl for a URL. Each tracker gets four new stopwatches on the
 * elapsed-realtime clock, plus the event controller and coroutine scope held since construction.
 * Every call returns a new tracker with its own stopwatches, so only the controller and scope are
 * shared between trackers.
 */
package com.draratix.android.sdk.tracking;

import kotlin.jvm.internal.Intrinsics;

import com.draratix.android.sdk.analytics.EventController;
import com.draratix.android.sdk.timing.PausableStopwatch;

import kotlinx.coroutines.CoroutineScope;

/**
 * Configurable source of [ViewabilityTracker] instances.
 */
public final class UrlTrackerFactory implements TrackerFactory {

    public final EventController eventController;

    public final CoroutineScope coroutineScope;

    /**
     * Constructs [UrlTrackerFactory].
     *
     * @param coroutineScope Injection of [CoroutineScope]
     * @param eventController Injection of [EventController]
     */
    public UrlTrackerFactory(
            EventController eventController,
            CoroutineScope coroutineScope) {

        // Both dependencies are checked before they are assigned, so a null fails construction at
        // once rather than on the first createTracker call.
        Intrinsics.checkNotNullParameter(eventController, "eventController");
        Intrinsics.checkNotNullParameter(coroutineScope, "coroutineScope");

        this.eventController = eventController;
        this.coroutineScope = coroutineScope;
    }

    /**
     * Creates a [ViewabilityTracker].
     *
     * @param urlToTrack the URL that will be tracked.
     */
    @Override
    public ViewabilityTracker createTracker(String urlToTrack) {
        Intrinsics.checkNotNullParameter(urlToTrack, "urlToTrack");
        // The null clock with mask 1 makes each PausableStopwatch fall back to
        // ElapsedRealtimeSupplier.INSTANCE, and no two of the four share timing state.
        return new ViewabilityTrackerImpl(
                urlToTrack,
                new PausableStopwatch(null, 1),
                new PausableStopwatch(null, 1),
                new PausableStopwatch(null, 1),
                new PausableStopwatch(null, 1),
                eventController,
                coroutineScope
        );
    }
}
