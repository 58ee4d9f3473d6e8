package com.draratix.android.sdk.viewing;

import kotlin.jvm.internal.Intrinsics;

import com.draratix.android.sdk.ad.model.Trampoline;

/**
 * Value object that encapsulates the result of a Viewing ad.
 */
public abstract class ViewingResult {
    public ViewingResult() {
    }

    /**
     * Represents a success result from a viewing ad.
     *
     * @property trampoline the [Trampoline] object of the ad
     * @property completionUrl the url to be invoked on completion of the ad
     * @property sdkConfig contains configuration elements of the SDK
     * @property impressions contains information related to impressions
     */
    public static final class ViewingSuccess extends ViewingResult {
        /**
         * All four values are required and are stored as given.
         */
        public ViewingSuccess(
                Trampoline trampoline,
                String completionUrl,
                String sdkConfig,
                String impressions) {
            Intrinsics.checkNotNullParameter(trampoline, "trampoline");
            Intrinsics.checkNotNullParameter(completionUrl, "completionUrl");
            Intrinsics.checkNotNullParameter(sdkConfig, "sdkConfig");
            Intrinsics.checkNotNullParameter(impressions, "impressions");

            this.trampoline = trampoline;
            this.completionUrl = completionUrl;
            this.sdkConfig = sdkConfig;
            this.impressions = impressions;
        }

        /**
         * Final fields, set once in the constructor and never reassigned.
         */
        public final Trampoline trampoline;
        public final String completionUrl;
        public final String sdkConfig;
        public final String impressions;
    }

    /**
     * Represents an error that occurred in fetching the viewing details.
     *
     * @param error the error message.
     */
    public static final class ViewingError extends ViewingResult {
        public ViewingError(String error) {
            Intrinsics.checkNotNullParameter(error, "error");
            this.error = error;
        }

        public final String error;
    }
}
