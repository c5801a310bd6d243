package com.warkiz.tickseekbar;

/**
 * Stands in for TickSeekBar's OnSeekChangeListener (warkiz TickSeekBar is not served):
 * the user's moves on a TickSeekBar.
 */
public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(TickSeekBar seekBar);

    void onStopTrackingTouch(TickSeekBar seekBar);
}
