package com.draratix.android.sdk.tracking;

import a.c.d;
import a.u;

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
    Object sendViewTimeRange(long startTimeMs, long durationMs, d<? super u> continuation);

    /**
     * Forwards all events to their respective viewability handlers, using the given events
     * as a source.
     *
     * @param sourceTracker an ImpressionTracker
     */
    Object forwardEvents(ImpressionTracker sourceTracker, d<? super u> continuation);
}
