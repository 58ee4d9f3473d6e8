/*
 * Handles clicks on the media view by stopping auto-hide outside full screen and showing the sound
 * and progress views. It then refreshes the full-screen UI, opens full screen, ignores the click
 * or resumes inline playback.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.mbridge.msdk.foundation.tools.LogUtil;
import com.mbridge.msdk.widget.ViewClickListener;

final class MBMediaView$10 extends ViewClickListener {
    final MBMediaView mediaView;

    MBMediaView$10(MBMediaView mediaView) {
        super();
        this.mediaView = mediaView;
    }

    @Override
    protected final void handleViewClick(View view) {
        try {
            if (!mediaView.isFullScreen) {
                MBMediaView.stopAutoHide(mediaView);
            }
            mediaView.controller.showSoundIndicator(true);
            mediaView.controller.showProgressView(true);
            // The full-screen path is taken unless the view is inline, not full screen and has no
            // attached end card.
            if (!mediaView.isInlineMode || mediaView.isFullScreen || (mediaView.endCardView != null && mediaView.endCardView.getParent() != null)) {
                if (mediaView.isFullScreen) {
                    LogUtil.debug("MBMediaView", "fullScreenShowUI");
                    MBMediaView.fullScreenShowUi(mediaView);
                } else if (mediaView.context != null) {
                    MBMediaView.startFullScreen(mediaView, mediaView.context);
                } else {
                    MBMediaView.startFullScreen(mediaView, view.getContext());
                }
            } else if (mediaView.controller.halfLoadingViewisVisible() || !mediaView.controller.isPlaying()) {
                // Inline video is still loading or paused; ignore the click
                LogUtil.debug("MBMediaView", "is loading or no playing return;");
            } else {
                // Reached only for attached-end-card-free inline playback that is neither loading
                // nor paused.
                MBMediaView.resumePlayback(mediaView);
            }
        } catch (Throwable e) {
            // Any error, including the calls above, is logged and not rethrown.
            LogUtil.error("MBMediaView", e.getMessage(), e);
        }
    }
}
