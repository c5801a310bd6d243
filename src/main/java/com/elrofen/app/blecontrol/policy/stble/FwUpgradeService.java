/*
 * Runs each upload on IntentService's worker thread. startUploadService packs the node's tag, the
 * file Uri, the firmware id and the address into an Intent. onHandleIntent finds the node again
 * through Manager, reads the file fully into memory, writes the 12-byte header and then 16-byte
 * slices to the "OTA" feature, and stops at the first write that is refused. Callers register a
 * receiver with getServiceActionFilter; an upload sends one status broadcast for each chunk and
 * ends with either a finished broadcast or an error broadcast.
 */
package com.elrofen.app.blecontrol.policy.stble;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.st.BlueSTSDK.Manager;
import com.st.BlueSTSDK.Node;
import com.st.BlueSTSDK.Utils.FwVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Uploads a firmware file to a connected ST node's "OTA" feature: first a header (firmware id,
 * start address, size, 4 bytes each, big-endian), then the image in chunks. Progress, the end
 * (seconds taken) and errors go out as local broadcasts.
 */
public class FwUpgradeService extends IntentService {
    public static final String ACTION_UPLOAD_STATUS = "com.elrofen.app.blecontrol.stble.UPLOAD_STATUS";
    public static final String ACTION_UPLOAD_FINISHED = "com.elrofen.app.blecontrol.stble.UPLOAD_FINISHED";
    public static final String ACTION_UPLOAD_ERROR = "com.elrofen.app.blecontrol.stble.UPLOAD_ERROR";
    public static final String EXTRA_POS = "pos";
    public static final String EXTRA_SIZE = "size";
    public static final String EXTRA_TIME = "time";
    public static final String EXTRA_ERROR = "error";
    private static final String EXTRA_NODE = "node";
    private static final String EXTRA_FILE = "file";
    private static final String EXTRA_FW_ID = "fwId";
    private static final String EXTRA_ADDRESS = "address";
    /**
     * Bytes per write: a 1000-byte image goes out in 63 writes, and the last one carries 8 bytes.
     */
    private static final int CHUNK = 16;

    public FwUpgradeService() {
        super("FwUpgradeService");
    }

    /**
     * The node must be known to Manager (added on connect); currentFw is only logged.
     */
    public static void startUploadService(Context context, Node node, Uri file, int fwId, long startAddress, FwVersion currentFw) {
        // The node is passed by its tag rather than as an object, so onHandleIntent has to look it
        // up again through Manager.
        Intent intent = new Intent(context, FwUpgradeService.class)
                .putExtra(EXTRA_NODE, node.getTag())
                .putExtra(EXTRA_FILE, file)
                .putExtra(EXTRA_FW_ID, fwId)
                .putExtra(EXTRA_ADDRESS, startAddress);
        Log.i("FwUpgradeService", "upload to " + node.getName() + ", installed " + currentFw);
        context.startService(intent);
    }

    public static IntentFilter getServiceActionFilter() {
        IntentFilter filter = new IntentFilter(ACTION_UPLOAD_STATUS);
        filter.addAction(ACTION_UPLOAD_FINISHED);
        filter.addAction(ACTION_UPLOAD_ERROR);
        return filter;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Node node = Manager.getSharedInstance().getNodeWithTag(intent.getStringExtra(EXTRA_NODE));
        // The upload is refused before the file is read unless the node is found, is connected and
        // exposes the OTA feature.
        if (node == null || !node.isConnected() || !node.hasFeature("OTA")) {
            error("node not ready for upload");
            return;
        }
        byte[] image;
        try (InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(EXTRA_FILE))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The in != null check covers a resolver that returns no stream; a read that returns
            // no bytes ends the loop.
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            image = out.toByteArray();
        } catch (IOException | SecurityException e) {
            error(e.toString());
            return;
        }
        // Timing starts after the file has been read, so the reported seconds cover only the
        // writes.
        long start = SystemClock.elapsedRealtime();
        byte[] header = new byte[12];
        putInt(header, 0, intent.getIntExtra(EXTRA_FW_ID, 0));
        // The long address is cut to its low 32 bits to fit the header.
        putInt(header, 4, (int) intent.getLongExtra(EXTRA_ADDRESS, 0));
        putInt(header, 8, image.length);
        if (!node.writeFeature("OTA", header)) {
            error("header not accepted");
            return;
        }
        for (int pos = 0; pos < image.length; pos += CHUNK) {
            int end = Math.min(pos + CHUNK, image.length);
            if (!node.writeFeature("OTA", Arrays.copyOfRange(image, pos, end))) {
                error("write failed at " + pos);
                return;
            }
            // Status carries the bytes written so far and the total, both as longs, which is how
            // the receiver reads them back.
            send(new Intent(ACTION_UPLOAD_STATUS).putExtra(EXTRA_POS, (long) end).putExtra(EXTRA_SIZE, (long) image.length));
        }
        // Dividing by 1000f gives fractional seconds; for example, 2500 ms becomes 2.5.
        send(new Intent(ACTION_UPLOAD_FINISHED).putExtra(EXTRA_TIME, (SystemClock.elapsedRealtime() - start) / 1000f));
    }

    private static void putInt(byte[] buf, int at, int value) {
        for (int i = 0; i < 4; i++) {
            // Big-endian: with i = 0 the top byte comes first, so 0x01020304 becomes the bytes 01
            // 02 03 04.
            buf[at + i] = (byte) (value >> (24 - 8 * i));
        }
    }

    private void error(String msg) {
        send(new Intent(ACTION_UPLOAD_ERROR).putExtra(EXTRA_ERROR, msg));
    }

    private void send(Intent intent) {
        // Local broadcasts stay inside the app's process, so the receiver must be registered with
        // LocalBroadcastManager as well.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
