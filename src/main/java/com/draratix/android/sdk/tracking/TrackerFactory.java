package com.draratix.android.sdk.tracking;

/**
 * Factory that produces objects that implement the [ViewabilityTracker] interface.
 */
public interface TrackerFactory {

    /**
     * Factory method to create a [ViewabilityTracker]
     *
     * @param urlToTrack the url being tracked.
     * @return A [ViewabilityTracker] for the given url.
     */
    ViewabilityTracker createTracker(String urlToTrack);
}
