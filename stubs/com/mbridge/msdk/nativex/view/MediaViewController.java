// Stand-in for the media ad SDK's player controls: plain state that the media view shows.
package com.mbridge.msdk.nativex.view;

public class MediaViewController {
    public boolean soundIndicatorShown;
    public boolean progressViewShown;
    public boolean loading;
    public boolean playing;

    public void showSoundIndicator(boolean shown) {
        soundIndicatorShown = shown;
    }

    public void showProgressView(boolean shown) {
        progressViewShown = shown;
    }

    public boolean halfLoadingViewisVisible() {
        return loading;
    }

    public boolean isPlaying() {
        return playing;
    }
}
