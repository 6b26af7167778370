/*
 * Plain stand-in for the Apollo video player's MediaPlayer (com.uc.apollo.media), not the real
 * library: only the listener types; the player itself is android.widget.VideoView inside the
 * stand-in com.uc.apollo.widget.VideoView.
 */
package com.uc.apollo.media;

public final class MediaPlayer {

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    /** Apollo's form: the duration in ms and the video's width and height. */
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp, int duration, int width, int height);
    }
}
