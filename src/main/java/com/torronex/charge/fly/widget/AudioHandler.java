/*
 * Lazily created single holder of the system AudioManager, offering ways to read, set and nudge
 * the music stream volume. One pair of methods uses the platform's raise and lower steps. The
 * other pair reads the current index, moves it by one within 0 and the maximum, and writes it
 * through setVolume.
 */
package com.torronex.charge.fly.widget;

import android.content.Context;
import android.media.AudioManager;

import com.dalrator.library.BaseApplication;

public class AudioHandler {
    private static AudioHandler instance;
    private final AudioManager mAudioManager;

    private AudioHandler() {
        // The service is taken from the application object, so the holder does not keep an
        // Activity alive.
        mAudioManager = (AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioHandler getInstance() {
        if (instance == null) {
            synchronized (AudioHandler.class) {
                if (instance == null) {
                    instance = new AudioHandler();
                }
            }
        }
        return instance;
    }

    /**
     * The flag asks the system to drop the volume-change sound and vibration; setVolume uses it
     * too.
     */
    public void upVolume() {
        mAudioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * Clamped at the maximum; at 15 of 15, the increment gives 16, which is reset to 15 and
     * written back unchanged.
     */
    public void upVolumeByStep() {
        int cv = getCurrentVolume();
        int maxV = getMaxVolume();
        if (++cv > maxV) {
            cv = maxV;
        }
        setVolume(cv);
    }

    public void downVolume() {
        mAudioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public void downVolumeByStep() {
        int cv = getCurrentVolume();
        if (--cv < 0) {
            cv = 0;
        }
        setVolume(cv);
    }

    public void setVolume(int index) {
        mAudioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                index,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
