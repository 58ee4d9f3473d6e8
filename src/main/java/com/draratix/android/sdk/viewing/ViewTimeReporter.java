package com.draratix.android.sdk.viewing;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import com.draratix.android.sdk.analytics.EventController;
import com.draratix.android.sdk.assert_.ThreadAssert;
import com.draratix.android.sdk.tracking.ImpressionTracker;

import java.util.Random;

/**
 * Receives view time measurements and event messages and submit events
 * to the controller as appropriate.
 */
public final class ViewTimeReporter implements ImpressionTracker {
    public final EventController eventController;
    /**
     * Compared against a uniform float in [0, 1). The exact value -1 selects the default rate of
     * 0.2. Any other rate at or below 0 sends nothing, and a rate of 1 or more sends every view
     * time.
     */
    public final float sampleRate;
    public final String viewingToken;
    public final String viewingId;
    public final Random random;
    public final ThreadAssert threadAssert;

    /**
     * Constructs the ViewTimeReporter.
     *
     * @param eventController the [EventController]
     * @param sampleRate the probability with which a view time is reported; -1 selects the default rate
     * @param viewingToken the token of the viewing session
     * @param viewingId the id of the viewing session
     * @param threadAssert this is used to assert that this class runs on the main thread
     */
    public ViewTimeReporter(
            EventController eventController,
            float sampleRate,
            String viewingToken,
            String viewingId,
            ThreadAssert threadAssert
    ) {
        Intrinsics.checkNotNullParameter(eventController, "eventController");
        Intrinsics.checkNotNullParameter(viewingToken, "viewingToken");
        Intrinsics.checkNotNullParameter(viewingId, "viewingId");
        Intrinsics.checkNotNullParameter(threadAssert, "assert");
        this.eventController = eventController;
        this.sampleRate = sampleRate;
        this.viewingToken = viewingToken;
        this.viewingId = viewingId;
        this.threadAssert = threadAssert;
        // One Random per reporter, so each sendViewTime call makes its own sampling decision.
        this.random = new Random();
    }

    /**
     * Sends the time spent viewing an ad.
     *
     * @param timeViewed The duration of the view time, in milliseconds.
     */
    @Override
    public Object sendViewTime(long timeViewed, Continuation<? super Unit> continuation) {
        // Zero and negative durations return before the main-thread check, so they are accepted
        // from any thread.
        if (timeViewed <= 0) return Unit.INSTANCE;

        // Every positive view time is checked against the main thread, whether or not it ends up
        // sampled.
        threadAssert.runningOnMainThread();

        // -1 selects the default sampling rate
        boolean withinSample = sampleRate != -1.0f
                ? random.nextFloat() < sampleRate
                : random.nextFloat() <= 0.2f;

        // The default path uses <= so 0.2 itself counts, while an explicit rate uses strict <.
        // With the default, about one call in five is sent; with an explicit 0.5, about half are.
        if (withinSample) {
            // The duration is sent as a decimal string, so 1500 becomes "1500", together with this
            // session's token and id.
            Object result = eventController.sendDurationUpdate(
                    viewingToken,
                    viewingId,
                    String.valueOf(timeViewed),
                    continuation);
            // A result equal to getCOROUTINE_SUSPENDED() is handed back to the caller unchanged. Any other
            // result is replaced by Unit.INSTANCE.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;

        }
        return Unit.INSTANCE;
    }

    /**
     * Called when the window becomes visible from the user's perspective, on top of other
     * layers and not obstructed by other windows
     */
    @Override
    public Object sendViewStart(Continuation<? super Unit> continuation) {
        // This and every notification below are accepted and ignored; only sendViewTime reports
        // anything.
        return Unit.INSTANCE;
    }

    /**
     * Called when the window is invisible from the user's perspective, not on top of other
     * layers and/or obstructed by other windows.
     */
    @Override
    public Object sendViewEnd(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Receives notification that the impression has been paused.
     */
    @Override
    public Object sendPause(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Receives notification that the impression has been resumed.
     */
    @Override
    public Object sendResume(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Receives notification that the window visibility has changed
     */
    @Override
    public Object sendVisibilityChange(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Called when an impression-based ad has completed filling the full container.
     */
    @Override
    public Object sendAdClose(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Called when an impression-based ad has started filling the full container.
     */
    @Override
    public Object sendAdStart(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Called when an impression-based ad has completely filled the full container.
     */
    @Override
    public Object sendAdComplete(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Called when an impression-based video ad has started loading.
     */
    @Override
    public Object sendLoadStart(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Called when an impression-based video ad has stopped loading.
     */
    @Override
    public Object sendLoadEnd(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Receives notification that an impression-based video ad has had an error.
     */
    @Override
    public Object sendError(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Receives notification that an impression-based video ad has signaled that the asset is ready to play.
     */
    @Override
    public Object sendReady(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Receives notification that an impression-based video ad has progressed to a new point in time.
     */
    @Override
    public Object sendProgress(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Receives notification that an impression-based video ad has timed out.
     */
    @Override
    public Object sendTimeout(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
