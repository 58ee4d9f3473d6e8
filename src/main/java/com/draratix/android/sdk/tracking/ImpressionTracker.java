package com.draratix.android.sdk.tracking;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

/**
 * Interface that declares behaviors necessary for tracking viewability of impressions.
 */
public interface ImpressionTracker {

    /**
     * Receives notification of the impression view time
     *
     * @param timeViewed The number of milliseconds the ad was viewed for
     */
    Object sendViewTime(long timeViewed, Continuation<? super Unit> continuation);

    /**
     * Receives notification that the impression has started this session.
     */
    Object sendViewStart(Continuation<? super Unit> continuation);

    /**
     * Receives notification that the impression has been closed.
     */
    Object sendViewEnd(Continuation<? super Unit> continuation);

    /**
     * Receives notification that the impression has been paused.
     */
    Object sendPause(Continuation<? super Unit> continuation);

    /**
     * Receives notification that the impression has been resumed.
     */
    Object sendResume(Continuation<? super Unit> continuation);

    /**
     * Receives notification that the window visibility has changed
     */
    Object sendVisibilityChange(Continuation<? super Unit> continuation);

    /**
     * Called when an impression-based ad has completed filling the full container.
     */
    Object sendAdClose(Continuation<? super Unit> continuation);

    /**
     * Called when an impression-based ad has started filling the full container.
     */
    Object sendAdStart(Continuation<? super Unit> continuation);

    /**
     * Called when an impression-based ad has completely filled the full container.
     */
    Object sendAdComplete(Continuation<? super Unit> continuation);

    /**
     * Called when an impression-based video ad has started loading.
     */
    Object sendLoadStart(Continuation<? super Unit> continuation);

    /**
     * Called when an impression-based video ad has stopped loading.
     */
    Object sendLoadEnd(Continuation<? super Unit> continuation);

    /**
     * Receives notification that an impression-based video ad has had an error.
     */
    Object sendError(Continuation<? super Unit> continuation);

    /**
     * Receives notification that an impression-based video ad has signaled that the asset is ready to play.
     */
    Object sendReady(Continuation<? super Unit> continuation);

    /**
     * Receives notification that an impression-based video ad has progressed to a new point in time.
     */
    Object sendProgress(Continuation<? super Unit> continuation);

    /**
     * Receives notification that an impression-based video ad has timed out.
     */
    Object sendTimeout(Continuation<? super Unit> continuation);
}
