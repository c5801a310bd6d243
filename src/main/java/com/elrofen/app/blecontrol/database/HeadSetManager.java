/*
 * Manages the Bluetooth audio connection to the headset whose address is voiceMacaddress on
 * OkDeviceManagerUtils' current object. initParameters must run first, because it sets the adapter
 * and the single-thread executor. GotoConnect scans bonded devices for that address and starts
 * bonding when none matches. Otherwise it asks getBluetoothA2DP to connect, which obtains the A2DP
 * profile proxy once, caches it in mBluetoothA2dp and calls the proxy's connect or disconnect
 * through reflection. disableAdapter releases the cached proxy.
 */
package com.elrofen.app.blecontrol.database;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.downloadlib.policy.db.DownloadDB;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HeadSetManager {
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private static HeadSetManager manager;
    private BluetoothA2dp mBluetoothA2dp;
    private ExecutorService service;

    /**
     * Lazily creates the shared instance under a lock on DownloadDB.class; the instance has no
     * adapter until initParameters is called.
     */
    public static HeadSetManager getInstance(Context c){
        if(manager == null){
            synchronized(DownloadDB.class){
                if(manager == null){
                    manager = new HeadSetManager();
                }
            }
        }
        return manager;
    }

    /**
     * Without a Bluetooth adapter it returns before creating the executor, leaving service null.
     * enable() only requests power-on and returns before the adapter is on.
     */
    public void initParameters(){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return;
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        // A single worker thread makes the profile proxy requests from getBluetoothA2DP run one at
        // a time, in submission order.
        service = Executors.newSingleThreadExecutor();
    }

    public void GotoConnect() {
        Method isConnectedMethod = null;
        BluetoothDevice mBluetoothDevice = null;
        boolean isPairedDev = false;
        try {
            isConnectedMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState",
                    (Class[]) null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        boolean isConnect = false;

        // Only the bonded device whose address equals voiceMacaddress is examined; its connected
        // state comes from the non-public BluetoothDevice.isConnected, called through reflection.
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            if (device.getAddress().equals(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress)) {
                try {
                    Method m = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);

                    if (isConnectedMethod != null) isConnectedMethod.setAccessible(true);

                    boolean isConnected = false;
                    try {
                        isConnected = (Boolean) m.invoke(device, (Object[]) null);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    if (isConnected && device != null)
                        isConnect = true;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                // The device counts as paired even when the reflective check failed; isConnect
                // then stays false and a connect is attempted below.
                isPairedDev = true;
                mBluetoothDevice = device;
            }
        }

        // Three outcomes: with no bonded match and a non-empty address, bonding starts; a bonded
        // but unconnected device gets an A2DP connect; a bonded, connected device needs nothing.
        if (!isPairedDev) {
            if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress.equals("")) {
                BluetoothDevice mBluetoothDevice_per = mBluetoothAdapter.getRemoteDevice(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress);
                createBond(mBluetoothDevice_per);
            }
        } else {
            if (!isConnect && mBluetoothDevice != null) {
                getBluetoothA2DP("connect", mBluetoothDevice);
            }
        }
    }


    /**
     * Same reflective check as GotoConnect, but it stops at the first connected match; any
     * reflection failure leaves the result false.
     */
    public boolean getHeadSetConnectStatus() {
        Method isConnectedMethod = null;
        try {
            isConnectedMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState",
                    (Class[]) null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        boolean isConnect = false;
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            if (device.getAddress().equals(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress)) {
                try {
                    Method m = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    if (isConnectedMethod != null) isConnectedMethod.setAccessible(true);
                    boolean isConnected = (Boolean) m.invoke(device, (Object[]) null);
                    if (isConnected && device != null) {
                        isConnect = true;
                        break;
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        return isConnect;
    }

    /**
     * status must be exactly connect or disconnect; other strings do nothing. With a cached proxy,
     * the action runs on the calling thread. Otherwise the proxy is requested from the executor
     * thread and the action runs in onServiceConnected once the system delivers it.
     */
    public void getBluetoothA2DP(String status, BluetoothDevice mBluetoothDevice) {
        if (mBluetoothAdapter == null) return;
        if (mBluetoothA2dp != null) {
            if (status.equals("connect")) {
                connect(mBluetoothDevice);
            } else if (status.equals("disconnect")) {
                disconnect(mBluetoothDevice);
            }
        } else {
            // service is only set by initParameters, so that call must have succeeded before this
            // branch runs.
            service.execute(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.getProfileProxy(MyApplication.getContext(), new BluetoothProfile.ServiceListener() {
                        @Override
                        public void onServiceConnected(int profile, BluetoothProfile proxy) {
                            if (profile == BluetoothProfile.A2DP) {
                                // A different proxy already held is closed before it is replaced,
                                // so only one A2DP proxy stays open.
                                if (mBluetoothA2dp != null && mBluetoothA2dp != proxy) {
                                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
                                }
                                mBluetoothA2dp = (BluetoothA2dp) proxy;
                                if (status.equals("connect")) {
                                    connect(mBluetoothDevice);
                                } else if (status.equals("disconnect")) {
                                    disconnect(mBluetoothDevice);
                                }
                            }
                        }

                        // Leaves mBluetoothA2dp untouched, so a later call still uses the proxy
                        // cached before the disconnect.
                        @Override
                        public void onServiceDisconnected(int profile) {
                        }
                    }, BluetoothProfile.A2DP);
                }
            });
        }
    }


    //调用BluetoothDevice.createBond()方法
    public void createBond(BluetoothDevice mBluetoothDevice) {
        // Public API that starts bonding asynchronously; the outcome arrives later, not through
        // this call.
        mBluetoothDevice.createBond();
    }

    //通过反射，连接
    private void connect(BluetoothDevice mBluetoothDevice) {
        // A null device falls back to the configured headset address; getRemoteDevice throws
        // IllegalArgumentException for a string that is not a valid Bluetooth address.
        if (mBluetoothDevice == null)
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress);
        if (mBluetoothDevice == null) return;
        try {
            // connect(BluetoothDevice) is looked up on the proxy's runtime class. Any reflection
            // failure is only printed, so the caller gets no signal.
            Method m = mBluetoothA2dp.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
            m.setAccessible(true);
            m.invoke(mBluetoothA2dp, mBluetoothDevice); // 连接指定蓝牙地址的设备

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    //通过反射，断开
    private void disconnect(BluetoothDevice mBluetoothDevice) {
        if (mBluetoothDevice == null)
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress);
        if (mBluetoothDevice == null) return;
        try {
            // Mirrors connect: it calls the proxy's disconnect through reflection, with the same
            // fallback and error handling.
            Method m = mBluetoothA2dp.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
            m.setAccessible(true);
            m.invoke(mBluetoothA2dp, mBluetoothDevice); // 断开指定蓝牙地址的设备
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    //解除所有已配对设备的配对
    public void unPairAllDevices(String position) {
        // Calls the non-public removeBond on every bonded device, not only on the headset.
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            try {
                Method m = device.getClass().getDeclaredMethod("removeBond");
                m.invoke(device);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void disableAdapter(){
        // Only releases the A2DP proxy and clears the cache so the next getBluetoothA2DP requests
        // a new one; the adapter itself stays on.
        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
        mBluetoothA2dp = null;
    }
}
