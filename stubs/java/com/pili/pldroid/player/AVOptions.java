/*
 * STAND-IN for the PLDroidPlayer video SDK (com.pili.pldroid.player), which is not served by any
 * package registry. Only the members the app calls; the playing is handed on to
 * android.media.MediaPlayer.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/** Player options by name; MediaPlayer has no use for them, so they are only kept. */
public class AVOptions {

    private final Map<String, Object> options = new HashMap<>();

    public void setString(String key, String value) {
        options.put(key, value);
    }

    public void setInteger(String key, int value) {
        options.put(key, value);
    }
}
