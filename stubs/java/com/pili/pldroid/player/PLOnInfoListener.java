/*
 * STAND-IN for the PLDroidPlayer video SDK (com.pili.pldroid.player), which is not served by any
 * package registry. Only the members the app calls; the playing is handed on to
 * android.media.MediaPlayer.
 */
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    void onInfo(int what, int extra);
}
