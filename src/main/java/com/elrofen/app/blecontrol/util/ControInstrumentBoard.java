package com.elrofen.app.blecontrol.util;

import android.app.Activity;
import android.widget.ImageView;

import com.elrofen.app.blecontrol.R;

/**
 * Speed dial of the riding screen: turns the pointer (iv_instrument_pointer) over a 240 degree
 * arc, from -120 degrees at 0 km/h to +120 degrees at MAX_SPEED.
 */
public class ControInstrumentBoard {

    private static final float MAX_SPEED = 60f;
    private static final float START_ANGLE = -120f;
    private static final float SWEEP_ANGLE = 240f;
    private static final long DURATION = 300;

    private ImageView ivPointer;

    public ControInstrumentBoard(Activity activity) {
        ivPointer = activity.findViewById(R.id.iv_instrument_pointer);
    }

    /**
     * Moves the pointer to speed (km/h as the device reports it); values outside 0..MAX_SPEED stop
     * at the ends of the arc.
     */
    public void moveTo(float speed) {
        float value = Math.max(0f, Math.min(speed, MAX_SPEED));
        float angle = START_ANGLE + value / MAX_SPEED * SWEEP_ANGLE;
        ivPointer.animate().cancel();
        ivPointer.animate().rotation(angle).setDuration(DURATION).start();
    }
}
