/*
 * STAND-IN for the PLDroidPlayer video SDK (com.pili.pldroid.player), which is not served by any
 * package registry. Only the members the app calls; the playing is handed on to
 * android.media.MediaPlayer.
 */
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
