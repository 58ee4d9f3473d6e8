package com.draratix.android.sdk.tracking;

/**
 * Factory that produces objects that implement the [Tracker] interface.
 */
public interface TrackerFactory {

    /**
     * Factory method to create a [Tracker]
     *
     * @param urlToTrack the url being tracked.
     * @return A [Tracker] for the given url.
     */
    ViewabilityTracker createTracker(String urlToTrack);
}
