package com.draratix.android.sdk.tracking;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

/**
 * Tracks viewability metrics for the SDK.
 */
public interface ViewabilityTracker extends ImpressionTracker {

    /**
     * Posts a time range event to the URL endpoint.
     *
     * @param startTimeMs the time when the timer was started, in milliseconds.
     * @param durationMs the viewing duration, in milliseconds.
     */
    Object sendViewTimeRange(long startTimeMs, long durationMs, Continuation<? super Unit> continuation);

    /**
     * Forwards all events to their respective viewability handlers, using the given events
     * as a source.
     *
     * @param sourceTracker an ImpressionTracker
     */
    Object forwardEvents(ImpressionTracker sourceTracker, Continuation<? super Unit> continuation);
}
