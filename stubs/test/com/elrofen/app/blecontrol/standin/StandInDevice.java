package com.elrofen.app.blecontrol.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elrofen.app.blecontrol.policy.stble.NRG.fwUpgrade.feature.BlueNRGOTASupport;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Test-side stand-in of an OKAI BLE device (vehicle, helmet or knapsack), on top of Robolectric's
 * Bluetooth shadows. It is not the devices' firmware: it advertises in the layout BaseBleService
 * reads (name "OKAI-" + type, service 0x2C00, SN "OK" + 6 bytes), accepts a GATT connection with
 * its 0x2C00 service, delivers GATT callbacks asynchronously on the main looper as a phone's stack
 * would, takes the command lines written to its characteristics and answers by notification on
 * the subscribed ones. Subclasses keep the device's state and answer its frames.
 */
public abstract class StandInDevice {
    public static final UUID SERVICE = uuid(0x2c00);
    private static final UUID CCCD = uuid(0x2902);
    /** The boot loader's OTA service (the stand-in's id) and its image channel (the app's). */
    private static final UUID OTA_SERVICE = UUID.nameUUIDFromBytes("BlueNRG OTA".getBytes(StandardCharsets.US_ASCII));
    private static final int OTA_CHANNEL = (int) (BlueNRGOTASupport.OTA_IMAGE.getMostSignificantBits() >>> 32);

    public final String type;
    public final String name;
    public final String sn;
    public final BluetoothDevice device;

    protected final Handler main = new Handler(Looper.getMainLooper());
    private final byte[] snBytes;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Set<UUID> subscribed = new HashSet<>();
    private final Map<UUID, ByteArrayOutputStream> received = new HashMap<>();
    private final BluetoothGattService ota = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    /** In the BlueNRG boot loader (restartIntoBootLoader), which offers the OTA service. */
    protected boolean bootLoader = false;
    /** The image the boot loader took last. */
    public byte[] firmware;
    private ByteArrayOutputStream image;
    private int imageSize;

    public static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId));
    }

    protected StandInDevice(String type, String address, byte[] snBytes, int[] writeChannels, int[] notifyChannels) {
        this.type = type;
        this.name = "OKAI-" + type;
        this.snBytes = snBytes;
        StringBuilder hex = new StringBuilder("OK");
        for (byte b : snBytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        this.sn = hex.toString();
        Set<Integer> ids = new TreeSet<>();
        Arrays.stream(writeChannels).forEach(ids::add);
        Arrays.stream(notifyChannels).forEach(ids::add);
        for (int id : ids) {
            boolean write = Arrays.stream(writeChannels).anyMatch(w -> w == id);
            boolean notify = Arrays.stream(notifyChannels).anyMatch(n -> n == id);
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                    (write ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0) | (notify ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0),
                    write ? BluetoothGattCharacteristic.PERMISSION_WRITE : 0);
            if (notify) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(c);
        }
        ota.addCharacteristic(new BluetoothGattCharacteristic(BlueNRGOTASupport.OTA_IMAGE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    /**
     * Starts advertising: scans running now and scans started later see it.
     */
    public void advertise() {
        advertise(name);
    }

    /**
     * Advertises under another local name (a boot loader's).
     */
    protected void advertise(String localName) {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        byte[] nameBytes = localName.getBytes(StandardCharsets.US_ASCII);
        adv.write(nameBytes.length + 1);
        adv.write(0x09);
        adv.write(nameBytes, 0, nameBytes.length);
        adv.write(new byte[]{3, 0x03, 0x00, 0x2c}, 0, 4);
        adv.write(15);
        adv.write(0xFF);
        adv.write(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, 0, 1, 'O', 'K'}, 0, 8);
        adv.write(snBytes, 0, snBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -60,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams p : scanner.getActiveScans()) {
            if (p.scanCallback() != null && (p.scanFilters() == null || p.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /**
     * Restarts into the BlueNRG boot loader, which advertises under localName and takes an image on
     * its OTA channel: a header (firmware id, address, size; 4 bytes each, big-endian), then the
     * image.
     */
    protected void restartIntoBootLoader(String localName) {
        dropLink();
        bootLoader = true;
        image = null;
        advertise(localName);
    }

    /** The boot loader took a whole image (firmware). */
    protected void onImageTaken() {
    }

    private void takeImage(byte[] data) {
        if (image == null) {
            imageSize = ByteBuffer.wrap(data).getInt(8);
            image = new ByteArrayOutputStream();
            return;
        }
        image.write(data, 0, data.length);
        if (image.size() >= imageSize) {
            firmware = image.toByteArray();
            image = null;
            onImageTaken();
        }
    }

    /**
     * The device drops the link (switched off, out of range).
     */
    public void dropLink() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
            gatt = null;
        }
    }

    /**
     * Sends one frame on a notify channel if the phone subscribed to it.
     */
    protected boolean send(int channel, String frame) {
        UUID id = uuid(channel);
        if (gatt == null || !subscribed.contains(id)) {
            return false;
        }
        // a copy: the channel's own characteristic may hold a write the phone is making on its
        // write thread, which a notification's value must not replace
        BluetoothGattCharacteristic own = service.getCharacteristic(id);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, own.getProperties(), own.getPermissions());
        byte[] value = frame.getBytes(StandardCharsets.ISO_8859_1);
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c, value);
        return true;
    }

    /** Whether the device takes part in the MTU exchange (a boot loader may not). */
    protected boolean answersMtu() {
        return true;
    }

    /** All notify channels the phone asked for are on. */
    protected void onSubscribed() {
    }

    /**
     * Data written to a channel; the default collects CRLF-ended lines and hands them on (in the
     * boot loader, the image).
     */
    protected void onWrite(int channel, byte[] data) {
        if (bootLoader && channel == OTA_CHANNEL) {
            takeImage(data);
            return;
        }
        ByteArrayOutputStream buf = received.computeIfAbsent(uuid(channel), k -> new ByteArrayOutputStream());
        buf.write(data, 0, data.length);
        String text = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        int end;
        while ((end = text.indexOf("\r\n")) >= 0) {
            onFrame(channel, text.substring(0, end + 2));
            text = text.substring(end + 2);
        }
        buf.reset();
        buf.write(text.getBytes(StandardCharsets.ISO_8859_1), 0, text.length());
    }

    protected abstract void onFrame(int channel, String frame);

    /**
     * "AT+OKSCT=OKAIYLBT,1,1,1,1,1,0003$\r\n" with head "OK" gives {"SCT", "OKAIYLBT", "1", ...}.
     */
    protected static String[] parse(String frame, String head) {
        String body = frame.replace("\r\n", "");
        if (!body.startsWith("AT+" + head)) {
            return null;
        }
        body = body.substring(3 + head.length(), body.length() - 1);
        int eq = body.indexOf('=');
        if (eq < 0) {
            return new String[]{body};
        }
        List<String> parts = new ArrayList<>();
        parts.add(body.substring(0, eq));
        parts.addAll(Arrays.asList(body.substring(eq + 1).split(",", -1)));
        return parts.toArray(new String[0]);
    }

    protected static String ack(String head, String name, Object... fields) {
        return frame("+ACK:", head, name, fields);
    }

    protected static String report(String head, String name, Object... fields) {
        return frame("+RESP:", head, name, fields);
    }

    private static String frame(String kind, String head, String name, Object... fields) {
        StringBuilder s = new StringBuilder(kind).append(head).append(name).append('=');
        for (int i = 0; i < fields.length; i++) {
            s.append(i > 0 ? "," : "").append(fields[i]);
        }
        return s.append("$\r\n").toString();
    }

    /**
     * Runs on the phone's connect thread; the device answers a moment later, on the main looper.
     */
    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Link(newGatt, appCallback));
        main.postDelayed(() -> {
            if (shadow.isClosed()) {
                return;
            }
            gatt = newGatt;
            app = appCallback;
            subscribed.clear();
            received.clear();
            shadow.addDiscoverableService(service);
            if (bootLoader) {
                shadow.addDiscoverableService(ota);
            }
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if (c.getDescriptor(CCCD) != null) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
            shadow.notifyConnection(device.getAddress());
        }, 50);
    }

    /**
     * Passes the shadow's callbacks to the app on the main looper, none after close(), and shows
     * the device the phone's writes.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt linkGatt;
        private final BluetoothGattCallback to;

        Link(BluetoothGatt linkGatt, BluetoothGattCallback to) {
            this.linkGatt = linkGatt;
            this.to = to;
        }

        private void deliver(Runnable r) {
            main.post(() -> {
                if (!shadowOf(linkGatt).isClosed()) {
                    r.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == 0 && gatt == g) {
                gatt = null;
            }
            deliver(() -> to.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> to.onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            if (answersMtu()) {
                deliver(() -> to.onMtuChanged(g, mtu, status));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            UUID channel = d.getCharacteristic().getUuid();
            deliver(() -> {
                to.onDescriptorWrite(g, d, status);
                if (on && gatt == g && subscribed.add(channel)) {
                    long notify = service.getCharacteristics().stream().filter(c -> c.getDescriptor(CCCD) != null).count();
                    if (subscribed.size() == notify) {
                        onSubscribed();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            int channel = (int) (c.getUuid().getMostSignificantBits() >>> 32);
            deliver(() -> {
                to.onCharacteristicWrite(g, c, status);
                if (gatt == g) {
                    onWrite(channel, value);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            deliver(() -> to.onCharacteristicRead(g, c, status));
        }
    }
}
