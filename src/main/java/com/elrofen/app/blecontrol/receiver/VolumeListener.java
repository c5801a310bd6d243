/*
 * Callback for reporting a voice status code and whether sound is muted.
 */
package com.elrofen.app.blecontrol.receiver;

public interface VolumeListener {
    void changeVoiceStatus(int status);

    //设置是否静音
    void showMuteStatus(boolean mute);
}
