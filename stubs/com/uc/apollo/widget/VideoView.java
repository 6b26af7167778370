/*
 * Plain stand-in for the Apollo video player's view (com.uc.apollo.widget), not the real library:
 * it hands playback on to an android.widget.VideoView inside it and translates its callbacks to
 * Apollo's listener forms.
 */
package com.uc.apollo.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.uc.apollo.media.MediaPlayer;


public class VideoView extends FrameLayout {

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private final android.widget.VideoView player;
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public VideoView(Context context) {
        super(context);
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                listener.onPrepared(mediaPlayer, player.getDuration(), player.getWidth(), player.getHeight());
            }
        });
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(mediaPlayer);
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(mediaPlayer, what, extra);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onInfo(mediaPlayer, what, extra);
            }
        });
    }

    public void setVideoPath(String path) {
        player.setVideoPath(path);
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void stopPlayback() {
        player.stopPlayback();
    }

    /** Releases the player; the view is not used afterwards. */
    public void destroy() {
        player.stopPlayback();
        removeAllViews();
    }
}
