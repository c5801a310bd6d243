package com.warkiz.tickseekbar;

/**
 * Stands in for TickSeekBar's SeekParams (warkiz TickSeekBar is not served): the
 * progress the user has moved a TickSeekBar to.
 */
public class SeekParams {

    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
