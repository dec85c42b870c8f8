package com.iflytek.musicplayer.streamplayer;

/**
 * Makes the MediaSource for a URL when the player was given none.
 */
public class SourceFactory {
    private static final SourceFactory instance = new SourceFactory();

    public static SourceFactory getInstance() {
        return instance;
    }

    /** A source for an http, https or file URL; null for anything else. */
    public MediaSource createSource(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file:")) {
            return new HttpMediaSource();
        }
        return null;
    }
}
