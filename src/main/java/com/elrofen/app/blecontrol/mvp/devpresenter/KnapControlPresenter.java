/*
 * Drives one Bluetooth LE device over GATT and turns its replies into app events. connectDevice
 * opens the GATT link on a background thread and starts a timer, while disconnect and
 * connectTimeOut tear the link down and report a reason code to the connect listener. dealRevData
 * parses each received string with KnapsackAnalysis and sends it on by result type, either to
 * EventBus or to the data listener. Commands and upgrade data both go out on COMMON_CHANNEL. The
 * adapter, GATT handle, timer and listeners are inherited fields shared by all these paths.
 */
package com.elrofen.app.blecontrol.mvp.devpresenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;

import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.knapsackevent.CmdKnapsackReportEvent;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.instruct.BaseCmdFlag;
import com.elrofen.app.blecontrol.policy.device.IClientOpreationSet;
import com.elrofen.app.blecontrol.policy.device.control.BaseBleControl;
import com.elrofen.app.blecontrol.policy.device.controlstate.OnBleConnectListener;
import com.elrofen.app.blecontrol.policy.device.controlstate.OnBleDataChangeListener;
import com.elrofen.app.blecontrol.protocol.analysis.Knapsack.KnapsackAnalysis;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.baseapp.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

public class KnapControlPresenter extends BaseBleControl implements IClientOpreationSet {
    private static final String TAG = "KnapControlPresenter";
    public KnapControlPresenter() {}

    /**
     * Only this constructor runs init, so only it sets the channel UUIDs that sendCmd and
     * updateData write to.
     */
    public KnapControlPresenter(Context context, OKAIDevice device) {
        this.mContext = context;
        this.okDevice = device;
        init();
    }

    private void init() {
        COMMON_CHANNEL = "00002c07-0000-1000-8000-00805f9b34fb";
        REPORT_CHANNEL = "00002c08-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public void upgradeDeviceControl(String filePath, String updateType) {

    }

    @Override
    public void stopUpgradeDeviceControl() {

    }

    /**
     * 连接设备
     */
    @Override
    public void connectDevice(String macAddress) {
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        // enable() only asks for the radio to be turned on and does not wait, so the connect below
        // may start before the adapter is ready.
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        okDevice.device = device;
        logi("连接目标蓝牙：" + device.getName() + " mac Address:" + device.getAddress());
        conAction = 1;
        disconnectRequested = false;
        // The timer starts before the connect thread runs, and both disconnect and connectTimeOut
        // cancel it.
        connectTimer.start();
        int aimTransport = -1;
        try {
            // Reads the static TRANSPORT_LE constant by reflection, which is why getInt takes
            // null. If the field is absent, aimTransport stays -1 and the M-and-later branch uses
            // BluetoothDevice.TRANSPORT_LE directly.
            Field field = device.getClass().getDeclaredField("TRANSPORT_LE");
            aimTransport = field.getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        final int finalAimTransport = aimTransport;
        // connectGatt and the service discovery that follows run on a new thread, so connectDevice
        // returns at once.
        new Thread() {
            @Override
            public void run() {
                super.run();
                connectCarDevice(finalAimTransport);
            }

            private void connectCarDevice(int aimTransport) {
                BluetoothGatt gatt;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //下面是固定 蓝牙传输模式
                    if (aimTransport == -1) {
                        gatt = device.connectGatt(mContext, false, gattConCallback, BluetoothDevice.TRANSPORT_LE);
                    } else {
                        gatt = device.connectGatt(mContext, false, gattConCallback, aimTransport);
                    }
                } else {
                    gatt = device.connectGatt(mContext, false, gattConCallback);
                }
                // When keepGatt rejects the new handle, the thread stops here without telling the
                // listener.
                if (!keepGatt(gatt)) {
                    return;
                }
                // conGatt is read only after keepGatt accepts the handle. A null value is reported
                // as disConnected(1), the failed-connection code, which differs from 0 for a
                // requested disconnect and 2 for a timeout.
                if (conGatt == null) {
                    if (connectListener != null) {
                        connectListener.disConnected(1);
                    }
                    logi("连接的通讯接口失败");
                } else {
                    // connect() is called only if discoverServices() reports that discovery
                    // started.
                    if (conGatt.discoverServices()) {
                        logi("发现服务了");
                        boolean connected = conGatt.connect();
                        logi("发现服务中: "+connected);
                    }
                }
            }
        }.start();
    }

    /**
     * 断开设备
     */
    @Override
    public void disconnect() {
        if (connectTimer != null){
           connectTimer.cancel();
        }
        // The flag is set under this object's lock because the connect thread and GATT callbacks
        // may read it from other threads.
        synchronized (this) {
            disconnectRequested = true;
        }

        if (conGatt == null) {
            if (connectListener != null) {
                connectListener.disConnected(0);
            }
            return;
        }
        LogUtils.i(TAG, "断开设备");
        // While the device is still connected, this only calls disconnect(), leaving close,
        // clearing and the listener call for later. Otherwise the handle is closed and cleared at
        // once and disConnected(0) is sent here.
        if (isConnected(mContext, okDevice.macAddress)){
            conGatt.disconnect();
        }else {
            conGatt.disconnect();
            conGatt.close();
            conGatt = null;
            if (connectListener != null) {
                connectListener.disConnected(0);
            }
        }
    }

    /**
     * 连接超时处理
     */
    @Override
    public void connectTimeOut() {
        if (connectTimer != null){
            connectTimer.cancel();
        }
        // With no GATT handle, a timeout only cancels the timer and sends no callback.
        if (conGatt != null){
            conGatt.disconnect();
            conGatt.close();
            conGatt = null;
            if (connectListener != null) {
                connectListener.disConnected(2);
            }
        }
    }

    @Override
    protected void retryConnect() {
        logi("控制重新连接");
        // Reuses the stored address, so a retry repeats the full connectDevice sequence, including
        // a new timer and thread.
        connectDevice(okDevice.macAddress);
    }

    /**
     * 对返回的数据进行分析提取
     */
    @Override
    protected void dealRevData(final String channel, String revData) {
        // Line breaks are removed before parsing, so "AB\r\n" is analysed as "AB".
        revData = revData.replace("\r\n", "");
        RevResult result = new KnapsackAnalysis(channel, revData).analysis();
        if (result == null) {
            loge("数据解析为空");
            return;
        }
        // A result of -1 is dropped without logging, unlike a null result. Types other than 1, 2
        // and 3 are also ignored.
        if (result.result == -1) {
            return;
        }
        if (result.type == 1) {
            dealACKData(revData, result);
        } else if (result.type == 2) {
            dealReportData(revData, result);
        } else if (result.type == 3) {
            logi("升级指令应答 ");
            if (dataChangeListener != null){
                dataChangeListener.revUpgradeData(result);
            }
        }
    }

    /**
     * 处理上报数据
     */
    protected void dealReportData(String data, RevResult result) {
        CmdKnapsackReportEvent event = new CmdKnapsackReportEvent(data, result);
        // Report frames reach subscribers only through the default EventBus, not through
        // dataChangeListener.
        EventBus.getDefault().post(event);
    }

    /**
     * 对应答的数据进行处理
     *
     * @param data   应答数据原
     * @param result 解析后
     */
    protected void dealACKData(String data, RevResult result) {
        CmdRevEvent event = new CmdRevEvent(data, result);
        EventBus.getDefault().post(event);
    }

    /**
     * 设置断开监听接口
     */
    @Override
    public void setOnConnectListener(OnBleConnectListener listener) {
        this.connectListener = listener;
    }


    /**
     * 设置数据监听接口
     */
    @Override
    public void setOnBleDataChangeListener(OnBleDataChangeListener changeListener) {
        this.dataChangeListener = changeListener;
    }

    /**
     * 发送普通的数据
     */
    @Override
    public void sendNormalData(byte[] pHead) {
    }

    @Override
    public boolean sendCmd(BaseCmdFlag cmdFlag, byte[] bytes) {
        // cmdFlag does not affect where the bytes go, and the return value is whatever sendSCmd
        // reports.
        return sendSCmd(COMMON_CHANNEL, bytes);
    }

    //升级
    @Override
    public boolean updateData(byte[] bytes) {
        return  sendSCmd(COMMON_CHANNEL, bytes);
    }

}
