package com.elrofen.app.blecontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.elrofen.app.blecontrol.util.AudioUtil;

/**
 * Passes media volume changes ("android.media.VOLUME_CHANGED_ACTION", registered by
 * HelmetHeadSetActivity) to its VolumeListener: volume 0 as mute, anything else as the new volume.
 */
public class MyVolumeReceiver extends BroadcastReceiver {

    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    private VolumeListener listener;

    public MyVolumeReceiver(VolumeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other streams (ring, alarm ...) are not the headset's.
        if (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) != AudioManager.STREAM_MUSIC) {
            return;
        }
        int volume = AudioUtil.getInstance(context).getMediaVolume();
        if (volume == 0) {
            listener.showMuteStatus(true);
        } else {
            listener.changeVoiceStatus(volume);
        }
    }
}
