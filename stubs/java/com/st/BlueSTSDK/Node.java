package com.st.BlueSTSDK;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.st.BlueSTSDK.Utils.ConnectionOption;
import com.st.BlueSTSDK.Utils.UUIDToFeatureMap;
import com.st.BlueSTSDK.Utils.advertise.BleAdvertiseInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in of BlueSTSDK's Node (the SDK is not served): one device that Manager
 * found, connected through the platform GATT client. Characteristics named in the connection's
 * feature map become features (service and characteristic UUID), written and read by name.
 */
public class Node {

    /**
     * BlueSTSDK's State also has Init, Lost and Dead, and the SDK reports Lost when an open link
     * drops. In this stub, such a drop ends in Idle, or in Unreachable while still connecting.
     */
    public enum State {Idle, Connecting, Connected, Disconnecting, Unreachable}

    public enum Type {GENERIC, NUCLEO, SENSOR_TILE_BOX}

    public interface NodeStateListener {
        void onStateChange(Node node, State newState, State prevState);
    }

    public interface FeatureReadListener {
        void onRead(Node node, String feature, byte[] value);
    }

    private final BluetoothDevice device;
    private final BleAdvertiseInfo advertiseInfo;
    private final List<NodeStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final Map<String, UUID[]> features = new HashMap<>();
    private final Map<String, FeatureReadListener> pendingReads = new HashMap<>();
    private final Semaphore writeDone = new Semaphore(0);
    private UUIDToFeatureMap featureMap = new UUIDToFeatureMap();
    private UUIDToFeatureMap exportedFeatures;
    private volatile boolean writeOk;
    private volatile State state = State.Idle;
    private BluetoothGatt gatt;

    public Node(BluetoothDevice device, BleAdvertiseInfo advertiseInfo) {
        this.device = device;
        this.advertiseInfo = advertiseInfo;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return advertiseInfo != null ? advertiseInfo.getName() : device.getName();
    }

    public String getTag() {
        return device.getAddress();
    }

    public Type getType() {
        return advertiseInfo != null ? advertiseInfo.getBoardType() : Type.GENERIC;
    }

    public BleAdvertiseInfo getAdvertiseInfo() {
        return advertiseInfo;
    }

    public State getState() {
        return state;
    }

    public boolean isConnected() {
        return state == State.Connected;
    }

    public void addNodeStateListener(NodeStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeNodeStateListener(NodeStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Features the phone offers to the node; kept for the connection, nothing is served here.
     */
    public void enableNodeServer(UUIDToFeatureMap exported) {
        exportedFeatures = exported;
    }

    public void connect(Context context, ConnectionOption option) {
        if (state == State.Connecting || state == State.Connected) {
            return;
        }
        featureMap = option.getFeatureMap();
        setState(State.Connecting);
        // The option's resetCache flag is never read here, so the GATT cache is not refreshed.
        // BlueSTSDK refreshes the device's cache when that flag is set.
        gatt = device.connectGatt(context, option.enableAutoConnect(), callback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            setState(State.Unreachable);
        }
    }

    public void disconnect() {
        if (gatt == null) {
            return;
        }
        setState(State.Disconnecting);
        gatt.disconnect();
        gatt.close();
        gatt = null;
        setState(State.Idle);
    }

    public boolean hasFeature(String name) {
        return features.containsKey(name);
    }

    /**
     * Writes with response and waits up to 5 s for the answer; call it off the main thread.
     */
    public boolean writeFeature(String name, byte[] data) {
        BluetoothGattCharacteristic c = characteristic(name);
        if (c == null) {
            return false;
        }
        writeDone.drainPermits();
        c.setValue(data);
        if (!gatt.writeCharacteristic(c)) {
            return false;
        }
        try {
            return writeDone.tryAcquire(5, TimeUnit.SECONDS) && writeOk;
        } catch (InterruptedException e) {
            return false;
        }
    }

    public boolean readFeature(String name, FeatureReadListener listener) {
        BluetoothGattCharacteristic c = characteristic(name);
        if (c == null) {
            return false;
        }
        pendingReads.put(c.getUuid().toString(), listener);
        return gatt.readCharacteristic(c);
    }

    private BluetoothGattCharacteristic characteristic(String name) {
        UUID[] at = features.get(name);
        BluetoothGatt g = gatt;
        if (at == null || g == null || g.getService(at[0]) == null) {
            return null;
        }
        return g.getService(at[0]).getCharacteristic(at[1]);
    }

    private void setState(State newState) {
        State prev = state;
        state = newState;
        for (NodeStateListener l : stateListeners) {
            l.onStateChange(this, newState, prev);
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt != null) {
                gatt.close();
                gatt = null;
                setState(state == State.Connecting ? State.Unreachable : State.Idle);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                setState(State.Unreachable);
                return;
            }
            features.clear();
            for (BluetoothGattService s : g.getServices()) {
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    String name = featureMap.get(c.getUuid());
                    if (name != null) {
                        features.put(name, new UUID[]{s.getUuid(), c.getUuid()});
                    }
                }
            }
            setState(State.Connected);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            writeOk = status == BluetoothGatt.GATT_SUCCESS;
            writeDone.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            FeatureReadListener l = pendingReads.remove(c.getUuid().toString());
            if (l != null && status == BluetoothGatt.GATT_SUCCESS) {
                l.onRead(Node.this, featureMap.get(c.getUuid()), c.getValue());
            }
        }
    };
}
