/*
 * Each event is handled in two steps: a start or end of a timed pair first acts on its own
 * stopwatch, and then the event passes to the forwarding target, or completes with Unit when no
 * target is set. Range posts are launched as separate coroutines in the given scope, so the event
 * methods do not wait for the network.
 */
package com.draratix.android.sdk.tracking;

import android.net.Uri;

import com.draratix.android.sdk.analytics.EventController;
import com.draratix.android.sdk.timing.PausableStopwatch;

import org.json.JSONArray;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;

/**
 * Times the impression's pairs of events, one stopwatch each: view start to end, pause to resume,
 * ad start to complete, load start to end. When a pair ends, its range is posted for the URL.
 */
public final class ViewabilityTrackerImpl implements ViewabilityTracker {
    /**
     * Base URL to which start and duration query parameters are added for every posted range.
     */
    public final String urlToTrack;
    /**
     * One stopwatch per pair, in the order view, pause, ad, load; stop measures the change in the
     * given stopwatch's elapsed time, so pairs sharing one stopwatch would mix their ranges.
     */
    public final PausableStopwatch viewStopwatch;
    public final PausableStopwatch pauseStopwatch;
    public final PausableStopwatch adStopwatch;
    public final PausableStopwatch loadStopwatch;
    public final EventController eventController;
    public final CoroutineScope coroutineScope;
    /**
     * Receives each event after this tracker, once forwardEvents names it.
     */
    public ImpressionTracker forwardTo;

    public ViewabilityTrackerImpl(
            String urlToTrack,
            PausableStopwatch viewStopwatch,
            PausableStopwatch pauseStopwatch,
            PausableStopwatch adStopwatch,
            PausableStopwatch loadStopwatch,
            EventController eventController,
            CoroutineScope coroutineScope) {
        // Null checks cover the URL, the controller and the scope; the four stopwatches are not
        // checked.
        Intrinsics.checkNotNullParameter(urlToTrack, "urlToTrack");
        Intrinsics.checkNotNullParameter(eventController, "eventController");
        Intrinsics.checkNotNullParameter(coroutineScope, "coroutineScope");
        this.urlToTrack = urlToTrack;
        this.viewStopwatch = viewStopwatch;
        this.pauseStopwatch = pauseStopwatch;
        this.adStopwatch = adStopwatch;
        this.loadStopwatch = loadStopwatch;
        this.eventController = eventController;
        this.coroutineScope = coroutineScope;
    }

    /**
     * Posts the range as a pixel tracking event: the URL with start and duration parameters.
     */
    @Override
    public Object sendViewTimeRange(long startTimeMs, long durationMs, Continuation<? super Unit> continuation) {
        // Example: start 1000 and duration 250 append start=1000 and duration=250 as query
        // parameters, keeping any query the tracked URL already has.
        String url = Uri.parse(urlToTrack).buildUpon()
                .appendQueryParameter("start", String.valueOf(startTimeMs))
                .appendQueryParameter("duration", String.valueOf(durationMs))
                .build().toString();
        // The controller receives a JSON array text holding this one URL string.
        Object result = eventController.sendPixelTrackingEvents(new JSONArray().put(url).toString(), continuation);
        // When the controller suspends, the suspension marker must be returned unchanged so the
        // caller resumes later; otherwise the send has already finished and Unit is the result.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        return Unit.INSTANCE;
    }

    @Override
    public Object forwardEvents(ImpressionTracker sourceTracker, Continuation<? super Unit> continuation) {
        Intrinsics.checkNotNullParameter(sourceTracker, "sourceTracker");
        // Replaces any earlier target and returns at once without suspending; events that arrive
        // afterwards also reach sourceTracker.
        this.forwardTo = sourceTracker;
        return Unit.INSTANCE;
    }

    /**
     * Stops a running stopwatch and posts the range it just timed, in the tracker's scope.
     */
    private void stop(PausableStopwatch stopwatch) {
        // An end that arrives while the stopwatch is not running posts nothing, but the calling
        // method still forwards the event.
        if (!stopwatch.running) return;
        // Reading the accumulated time before stop lets the difference isolate the last run: 400
        // accumulated before and 650 elapsed after stop give a duration of 250.
        long before = stopwatch.accumulatedTime;
        stopwatch.stop();
        // Both values go into locals before the launch, so the send uses them even if the
        // stopwatch starts again before the coroutine runs.
        long startTime = stopwatch.startTime;
        long duration = stopwatch.getElapsedTime() - before;
        // Nothing awaits the launched send, so the forwarded event may go out before the pixel is
        // posted.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> sendViewTimeRange(startTime, duration, continuation));
    }

    @Override
    public Object sendViewTime(long timeViewed, Continuation<? super Unit> continuation) {
        // Events without a stopwatch are only forwarded, and with no target set they complete at
        // once with Unit.
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendViewTime(timeViewed, continuation);
    }

    @Override
    public Object sendViewStart(Continuation<? super Unit> continuation) {
        viewStopwatch.start();
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendViewStart(continuation);
    }

    @Override
    public Object sendViewEnd(Continuation<? super Unit> continuation) {
        // The stopwatch stops first and the event is forwarded after, so the range send is
        // launched before the target hears of the end.
        stop(viewStopwatch);
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendViewEnd(continuation);
    }

    @Override
    public Object sendPause(Continuation<? super Unit> continuation) {
        // Pause starts and resume stops this stopwatch, so the posted range is the paused span,
        // not the viewed one.
        pauseStopwatch.start();
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendPause(continuation);
    }

    @Override
    public Object sendResume(Continuation<? super Unit> continuation) {
        stop(pauseStopwatch);
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendResume(continuation);
    }

    @Override
    public Object sendVisibilityChange(Continuation<? super Unit> continuation) {
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendVisibilityChange(continuation);
    }

    @Override
    public Object sendAdClose(Continuation<? super Unit> continuation) {
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendAdClose(continuation);
    }

    @Override
    public Object sendAdStart(Continuation<? super Unit> continuation) {
        adStopwatch.start();
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendAdStart(continuation);
    }

    @Override
    public Object sendAdComplete(Continuation<? super Unit> continuation) {
        stop(adStopwatch);
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendAdComplete(continuation);
    }

    @Override
    public Object sendLoadStart(Continuation<? super Unit> continuation) {
        loadStopwatch.start();
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendLoadStart(continuation);
    }

    @Override
    public Object sendLoadEnd(Continuation<? super Unit> continuation) {
        stop(loadStopwatch);
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendLoadEnd(continuation);
    }

    @Override
    public Object sendError(Continuation<? super Unit> continuation) {
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendError(continuation);
    }

    @Override
    public Object sendReady(Continuation<? super Unit> continuation) {
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendReady(continuation);
    }

    @Override
    public Object sendProgress(Continuation<? super Unit> continuation) {
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendProgress(continuation);
    }

    @Override
    public Object sendTimeout(Continuation<? super Unit> continuation) {
        return forwardTo == null ? Unit.INSTANCE : forwardTo.sendTimeout(continuation);
    }
}
