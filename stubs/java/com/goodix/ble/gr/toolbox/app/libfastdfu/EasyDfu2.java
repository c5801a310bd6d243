/*
 * Nothing is sent over Bluetooth, and the Context is never used: the image is only read, then the
 * start, per-block progress and completion callbacks are posted. Goodix's library writes the image
 * to the device.
 */
package com.goodix.ble.gr.toolbox.app.libfastdfu;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.goodix.ble.libcomx.ILogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plain stand-in of the Goodix fast DFU (the vendor AAR is not served): it
 * plays the device side. The image is read at once (callers close the stream on return), then
 * taken over in 4 KB blocks at the copy address, with progress per block on the main thread.
 */
public class EasyDfu2 {
    private static final String TAG = "EasyDfu2";
    private static final int BLOCK = 4096;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DfuProgressCallback listener;
    private ILogger logger;

    public void setListener(DfuProgressCallback listener) {
        this.listener = listener;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public boolean startDfuInCopyMode(Context context, BluetoothDevice device, InputStream image, int copyAddress) {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[BLOCK];
            for (int n; (n = image.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            if (logger != null) {
                logger.e(TAG, "read image", e);
            }
            return false;
        }
        if (device == null || data.length == 0) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onDfuError(device == null ? "no device" : "empty image", new Error("dfu not started"));
                }
            });
            return false;
        }
        if (logger != null) {
            logger.i(TAG, "copy " + data.length + " bytes to 0x" + Integer.toHexString(copyAddress) + " on " + device.getAddress());
        }
        final int total = data.length;
        handler.post(() -> {
            if (listener != null) {
                listener.onDfuStart();
            }
        });
        for (int sent = Math.min(BLOCK, total); ; sent = Math.min(sent + BLOCK, total)) {
            final int percent = (int) (sent * 100L / total);
            handler.post(() -> {
                if (listener != null) {
                    listener.onDfuProgress(percent);
                }
            });
            if (sent == total) {
                break;
            }
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onDfuComplete();
            }
        });
        return true;
    }
}
