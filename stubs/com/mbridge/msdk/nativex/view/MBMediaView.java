// Stand-in for the media ad SDK's media view: a view whose clicks go to MBMediaView$10, and whose
// static calls change its own state (full screen, controls shown, playback resumed).
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class MBMediaView extends FrameLayout {
    public boolean isFullScreen;
    public boolean isInlineMode;
    public boolean autoHide = true;
    public boolean fullScreenUiShown;
    public int playbackResumed;
    public View endCardView;
    public Context context;
    public MediaViewController controller = new MediaViewController();

    public MBMediaView(Context context) {
        super(context);
        this.context = context;
        setOnClickListener(new MBMediaView$10(this));
    }

    public static void stopAutoHide(MBMediaView mediaView) {
        mediaView.autoHide = false;
    }

    public static void fullScreenShowUi(MBMediaView mediaView) {
        mediaView.fullScreenUiShown = true;
    }

    public static void startFullScreen(MBMediaView mediaView, Context context) {
        mediaView.isFullScreen = true;
    }

    public static void resumePlayback(MBMediaView mediaView) {
        mediaView.playbackResumed++;
        mediaView.controller.playing = true;
    }
}
