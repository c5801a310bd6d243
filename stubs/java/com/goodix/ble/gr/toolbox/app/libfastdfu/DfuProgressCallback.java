package com.goodix.ble.gr.toolbox.app.libfastdfu;

/**
 * Stand-in of the Goodix fast-DFU progress callback; called on the main thread.
 */
public interface DfuProgressCallback {
    void onDfuStart();

    void onDfuProgress(int percent);

    void onDfuComplete();

    void onDfuError(String msg, Error error);
}
