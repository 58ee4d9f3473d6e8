package com.draratix.android.sdk.webview;

/**
 * Interface used to broadcast messages.
 */
public interface MessageSink {
    /**
     * Each call delivers one message string and returns no acknowledgement.
     */
    void send(String message);
}
