/*
 * STAND-IN for the PLDroidPlayer video SDK (com.pili.pldroid.player), which is not served by any
 * package registry. Only the members the app calls; the playing is handed on to
 * android.media.MediaPlayer.
 */
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

public class PLMediaPlayer {

    private final MediaPlayer player = new MediaPlayer();
    private PlayerState state = PlayerState.IDLE;
    private long prepareStart;

    /**
     * Context and options are both ignored in this stub, so no AVOptions setting changes playback,
     * unlike the real SDK player, which applies its options.
     */
    public PLMediaPlayer(Context context, AVOptions options) {
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setOnPreparedListener(final PLOnPreparedListener listener) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = PlayerState.PREPARED;
                listener.onPrepared((int) (System.currentTimeMillis() - prepareStart));
            }
        });
    }

    public void setOnErrorListener(final PLOnErrorListener listener) {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = PlayerState.ERROR;
                return listener.onError(what);
            }
        });
    }

    public void setOnVideoSizeChangedListener(final PLOnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(width, height);
            }
        });
    }

    public void setOnCompletionListener(final PLOnCompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = PlayerState.COMPLETED;
                listener.onCompletion();
            }
        });
    }

    public void setOnInfoListener(final PLOnInfoListener listener) {
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                listener.onInfo(what, extra);
                return true;
            }
        });
    }

    public void prepareAsync() {
        state = PlayerState.PREPARING;
        prepareStart = System.currentTimeMillis();
        player.prepareAsync();
    }

    public void start() {
        player.start();
        state = PlayerState.PLAYING;
    }

    public void pause() {
        player.pause();
        state = PlayerState.PAUSED;
    }

    public void stop() {
        player.stop();
        state = PlayerState.IDLE;
    }

    public void reset() {
        player.reset();
        state = PlayerState.IDLE;
    }

    public void release() {
        player.release();
        state = PlayerState.IDLE;
    }

    public PlayerState getPlayerState() {
        return state;
    }
}
