package com.draratix.android.sdk.tracking;

import a.c.d;
import a.u;

/**
 * Interface that declares behaviors necessary for tracking viewability of impressions.
 */
public interface ImpressionTracker {

    /**
     * Receives notification of the impression view time
     *
     * @param timeViewed The number of milliseconds the ad was viewed for
     */
    Object sendViewTime(long timeViewed, d<? super u> continuation);

    /**
     * Receives notification that the impression has started this session.
     */
    Object sendViewStart(d<? super u> continuation);

    /**
     * Receives notification that the impression has been closed.
     */
    Object sendViewEnd(d<? super u> continuation);

    /**
     * Receives notification that the impression has been paused.
     */
    Object sendPause(d<? super u> continuation);

    /**
     * Receives notification that the impression has been resumed.
     */
    Object sendResume(d<? super u> continuation);

    /**
     * Receives notification that the window visibility has changed
     */
    Object sendVisibilityChange(d<? super u> continuation);

    /**
     * Called when an impression-based ad has completed filling the full container.
     */
    Object sendAdClose(d<? super u> continuation);

    /**
     * Called when an impression-based ad has started filling the full container.
     */
    Object sendAdStart(d<? super u> continuation);

    /**
     * Called when an impression-based ad has completely filled the full container.
     */
    Object sendAdComplete(d<? super u> continuation);

    /**
     * Called when an impression-based video ad has started loading.
     */
    Object sendLoadStart(d<? super u> continuation);

    /**
     * Called when an impression-based video ad has stopped loading.
     */
    Object sendLoadEnd(d<? super u> continuation);

    /**
     * Receives notification that an impression-based video ad has had an error.
     */
    Object sendError(d<? super u> continuation);

    /**
     * Receives notification that an impression-based video ad has signaled that the asset is ready to play.
     */
    Object sendReady(d<? super u> continuation);

    /**
     * Receives notification that an impression-based video ad has progressed to a new point in time.
     */
    Object sendProgress(d<? super u> continuation);

    /**
     * Receives notification that an impression-based video ad has timed out.
     */
    Object sendTimeout(d<? super u> continuation);
}
