/*
 * Wraps the system AudioManager for the music stream behind one process-wide instance. It reads
 * the current and maximum volume, sets the volume, and mutes or unmutes by a call chosen by
 * Android version.
 */
package com.elrofen.app.blecontrol.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * Media (music stream) volume of the phone, which is what the helmet headset plays.
 */
public class AudioUtil {

    /**
     * Created on the first getInstance call; later calls ignore their context.
     */
    private static AudioUtil instance;
    private AudioManager audioManager;

    private AudioUtil(Context context) {
        // Uses the application context, so the long-lived instance does not keep the first
        // caller's activity alive.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioUtil.class) {
                if (instance == null) {
                    instance = new AudioUtil(context);
                }
            }
        }
        return instance;
    }

    public int getMediaMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMediaVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets the volume in steps of 0..getMediaMaxVolume(), without showing the system volume UI.
     */
    public void setMediaVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public void voiceSettingMute() {
        // API 23 and later use ADJUST_MUTE; older releases fall back to setStreamMute. Flags 0
        // means no system volume UI is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    public void voiceSettingUnMute() {
        // Undoes the mute through the same API path that voiceSettingMute takes on this release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }
}
