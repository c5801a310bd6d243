package com.st.BlueSTSDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.st.BlueSTSDK.Utils.advertise.AdvertiseFilter;
import com.st.BlueSTSDK.Utils.advertise.BleAdvertiseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in of BlueSTSDK's Manager (the SDK is not served): scans with the
 * platform LE scanner for a limited time, turns each device that one of the advertise filters
 * accepts into a Node and tells the listeners.
 */
public class Manager {

    public interface ManagerListener {
        void onDiscoveryChange(Manager m, boolean enabled);

        void onNodeDiscovered(Manager m, Node node);
    }

    private static final Manager sInstance = new Manager();

    private final List<ManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Node> nodes = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<AdvertiseFilter> filters = new ArrayList<>();
    private BluetoothLeScanner scanner;
    private volatile boolean discovering = false;

    public static Manager getSharedInstance() {
        return sInstance;
    }

    /**
     * The ST boards' own advertise parsers; none in this stand-in, callers add their filters.
     */
    public static List<AdvertiseFilter> buildDefaultAdvertiseList() {
        return new ArrayList<>();
    }

    public void addListener(ManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ManagerListener listener) {
        listeners.remove(listener);
    }

    public boolean isDiscovering() {
        return discovering;
    }

    public boolean startDiscovery(int timeoutMs, List<AdvertiseFilter> advertiseFilters) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (discovering || adapter == null || !adapter.isEnabled()) {
            return false;
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        filters = advertiseFilters;
        discovering = true;
        for (ManagerListener l : listeners) {
            l.onDiscoveryChange(this, true);
        }
        handler.postDelayed(timeout, timeoutMs);
        scanner.startScan(scanCallback);
        return true;
    }

    public boolean stopDiscovery() {
        handler.removeCallbacks(timeout);
        if (!discovering) {
            return false;
        }
        discovering = false;
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        for (ManagerListener l : listeners) {
            l.onDiscoveryChange(this, false);
        }
        return true;
    }

    /**
     * Forgets the nodes found so far that are not connected, so they are reported again.
     */
    public void resetDiscovery() {
        removeNodes();
    }

    public void removeNodes() {
        for (Node n : nodes) {
            if (!n.isConnected()) {
                nodes.remove(n);
            }
        }
    }

    public void addNode(Node node) {
        if (getNodeWithTag(node.getTag()) == null) {
            nodes.add(node);
        }
    }

    public List<Node> getNodes() {
        return new ArrayList<>(nodes);
    }

    public Node getNodeWithTag(String tag) {
        for (Node n : nodes) {
            if (n.getTag().equals(tag)) {
                return n;
            }
        }
        return null;
    }

    private final Runnable timeout = this::stopDiscovery;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (!discovering || result.getScanRecord() == null || getNodeWithTag(result.getDevice().getAddress()) != null) {
                return;
            }
            byte[] advData = result.getScanRecord().getBytes();
            for (AdvertiseFilter f : filters) {
                BleAdvertiseInfo info = f.filter(advData);
                if (info != null) {
                    Node node = new Node(result.getDevice(), info);
                    nodes.add(node);
                    for (ManagerListener l : listeners) {
                        l.onNodeDiscovered(Manager.this, node);
                    }
                    return;
                }
            }
        }
    };
}
