/*
 * Drives a BLE connection to a vehicle and routes its traffic by GATT characteristic. The vehicle
 * is reached on fixed common and report channels, while helmet and backpack accessories use their
 * own channel pairs. connectDevice opens the GATT link on a worker thread. Incoming data reaches
 * dealRevData: accessory channels go to a PartControlPresenter or KnapControlPresenter, and
 * vehicle data is parsed by CarAnalysis and posted to EventBus as reply or report events. The two
 * accessory presenters exist only for the six type codes listed in init.
 */
package com.elrofen.app.blecontrol.mvp.devpresenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;

import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.instruct.BaseCmdFlag;
import com.elrofen.app.blecontrol.policy.device.IClientOpreationSet;
import com.elrofen.app.blecontrol.policy.device.control.BaseBleControl;
import com.elrofen.app.blecontrol.policy.device.controlstate.OnBleConnectListener;
import com.elrofen.app.blecontrol.policy.device.controlstate.OnBleDataChangeListener;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.analysis.car.CarAnalysis;
import com.elrofen.baseapp.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

public class CarControlPresenter extends BaseBleControl implements IClientOpreationSet, HelemetKnapAgency {

    private static final String TAG = "CarControlPresenter";

    /**
     * Null unless init matched one of the accessory type codes; receiveMessageKnap drops data
     * while this is null.
     */
    protected KnapControlPresenter knapControlPresenter;
    protected PartControlPresenter partControlPresenter;

    /**
     * Context and device are stored before init because init reads okDevice.type.
     */
    public CarControlPresenter(Context mContext, OKAIDevice okDevice) {
        this.mContext = mContext;
        this.okDevice = okDevice;
        init(okDevice);
    }

    /**
     * Channel values follow the Bluetooth base-UUID form, 0000xxxx-0000-1000-8000-00805f9b34fb,
     * with the 16-bit part varying.
     */
    private void init(OKAIDevice okDevice) {
        COMMON_CHANNEL = "00002c01-0000-1000-8000-00805f9b34fb";
        REPORT_CHANNEL = "00002c03-0000-1000-8000-00805f9b34fb";

        String type = okDevice.type;
        // Only these six exact strings create the accessory presenters. Any other type leaves both
        // null, so helmet and backpack replies are dropped, though sends on their channels still
        // go out.
        if (type.equals("S020T") || type.equals("S010T") || type.equals("S030T")
                || type.equals("S020H") || type.equals("S010H") || type.equals("S030H")) {//头盔或背包
            initHelemetAndKnap();
        }
    }

    @Override
    public void connectDevice(String macAddress) {
        if (adapter == null)
            adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled())
            adapter.enable();

        // The device is stored on okDevice so that retryConnect can later reconnect by its
        // address.
        final BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        okDevice.device = device;
        String address = device.getAddress();
        logi("连接目标蓝牙：" + device.getName() + " mac Address:" + address);
        conAction = 1;
        // Resets the flag that disconnect() sets, so a flag left from an earlier disconnect does
        // not carry into this attempt.
        disconnectRequested = false;
        connectTimer.start();
        // -1 marks that the TRANSPORT_LE value could not be read by reflection. In that case the
        // M-and-later branch below uses the BluetoothDevice.TRANSPORT_LE constant instead.
        int transport = -1;
        try {
            Field transportField = device.getClass().getDeclaredField("TRANSPORT_LE");
            transport = transportField.getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        final int aimTransport = transport;
        // connectGatt, discoverServices and connect run on a new thread each call, so the caller
        // returns at once and the timer started above bounds the attempt.
        new Thread() {
            @Override
            public void run() {
                super.run();
                connectCarDevice(aimTransport);
            }

            private void connectCarDevice(int aimTransport) {

                BluetoothGatt gatt;
                // The transport-taking connectGatt overload exists only from API 23, so older
                // devices use the three-argument form and ignore aimTransport.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (aimTransport == -1) {
                        gatt = device.connectGatt(mContext, false, gattConCallback, BluetoothDevice.TRANSPORT_LE);
                    } else {
                        gatt = device.connectGatt(mContext, false, gattConCallback, aimTransport);
                    }
                } else {
                    gatt = device.connectGatt(mContext, false, gattConCallback);
                }
                // If keepGatt rejects the handle, the thread ends without notifying the listener.
                if (!keepGatt(gatt)) {
                    return;
                }
                // conGatt is read after keepGatt, and a null here is reported as disConnected(1),
                // unlike the disConnected(0) used by disconnect().
                if (conGatt == null) {
                    if (connectListener != null) {
                        connectListener.disConnected(1);
                    }
                    logi("连接的通讯接口失败");
                    return;
                }
                // connect() is called only when discoverServices() reports that discovery started,
                // and its result is only logged.
                if (conGatt.discoverServices()) {
                    logi("发现服务了");
                    boolean connected = conGatt.connect();
                    logi("发现服务中: " + connected);
                }

            }
        }.start();
    }

    @Override
    public void disconnect() {
        if (connectTimer != null)
            connectTimer.cancel();
        // The flag is written while holding this object's monitor, while connectDevice writes it
        // unsynchronized on the caller's thread.
        synchronized (this) {
            disconnectRequested = true;
        }
        // Without a GATT handle there is nothing to close, so the listener is told disConnected(0)
        // right away.
        if (conGatt == null) {
            if (connectListener != null)
                connectListener.disConnected(0);
            return;
        }
        LogUtils.i(TAG, "断开设备");
        // When the device is still connected, only disconnect() is issued and the handle is kept.
        // When it is not, the handle is closed and cleared here and the listener is notified at
        // once.
        if (isConnected(mContext, okDevice.macAddress)) {//表示设备已经连接
            if (conGatt != null) {
                conGatt.disconnect();
            }
        } else {
            conGatt.disconnect();
            conGatt.close();
            conGatt = null;
            if (connectListener != null)
                connectListener.disConnected(0);
        }
    }

    /**
     * Cancels the timer and closes and clears the handle, but unlike disconnect() it never calls
     * the connect listener.
     */
    @Override
    public void connectTimeOut() {
        if (connectTimer != null)
            connectTimer.cancel();
        if (conGatt != null) {
            conGatt.disconnect();
            conGatt.close();
            conGatt = null;
        }
    }

    /**
     * Reads the address from okDevice.device, which is set only inside connectDevice, so this
     * depends on an earlier connectDevice call.
     */
    @Override
    protected void retryConnect() {
        logi("控制重新连接");
        connectDevice(okDevice.device.getAddress());
    }

    @Override
    public void setOnConnectListener(OnBleConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public void setOnBleDataChangeListener(OnBleDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * "normal" selects the whole-package path. "MCU" selects the segmented path with 0x0E. Any
     * other string takes the segmented path with 0x0d.
     */
    @Override
    public void upgradeDeviceControl(String filePath, String updateType) {
        if (updateType.equals("normal")) {//整机升级
            startUpdateControl(filePath);
        } else if (updateType.equals("MCU")) {//分段升级
            startUpdateLengthPackage(filePath, 0x0E);
        } else {//同包升级
            startUpdateLengthPackage(filePath, 0x0d);
        }
    }

    @Override
    public void stopUpgradeDeviceControl() {
        stopUpdateControl();
    }

    /**
     * Routes by the flag's device type: CAR goes to the common channel, while BACKPACK and HELMET
     * go to their own channels. Any other type sends nothing and returns false.
     */
    @Override
    public boolean sendCmd(BaseCmdFlag cmdFlag, byte[] message) {
        switch (cmdFlag.getType()) {
            case CAR:
                return sendSCmd(COMMON_CHANNEL, message);
            case BACKPACK:
                return sendMessageToKnap(message);
            case HELMET:
                return sendMessageToHelemt(message);
            default:
                break;
        }
        return false;
    }

    /**
     * Upgrade data always goes to the common channel, whatever the device type.
     */
    @Override
    public boolean updateData(byte[] message) {
        return sendSCmd(COMMON_CHANNEL, message);
    }

    @Override
    protected void dealRevData(String channel, String revData) {
        // Accessory channels are checked first and forwarded with the raw revData, so the
        // carriage-return stripping below applies only to vehicle data.
        if (channel.equals("00002c05-0000-1000-8000-00805f9b34fb") ||
                channel.equals("00002c06-0000-1000-8000-00805f9b34fb")) {
            receiveMessageHelemet(channel, revData);
            return;
        } else if (channel.equals("00002c07-0000-1000-8000-00805f9b34fb") ||
                channel.equals("00002c08-0000-1000-8000-00805f9b34fb")) {
            receiveMessageKnap(channel, revData);
            return;
        }
        // The stripped string is both parsed and passed on to the event or super call, so
        // listeners never see the CRLF.
        String data = revData.replace("\r\n", "");//去除数据回车
        RevResult result = new CarAnalysis(channel, data).analysis();
        // A null parse result, or result codes -1, 1 or 5, end handling here with no event posted.
        if (result == null)
            return;
        if (result.result == -1) {
            return;
        } else if (result.result == 1) {
            return;
        } else if (result.result == 5) {
            return;
        }

        // Type 1 becomes a CmdRevEvent, type 2 a CmdReportEvent, and type 3 goes to the base
        // class's handling. Any other type is dropped silently.
        if (result.type == 1) {//当数据是请求或返回时

            dealACKData(data, result);
        } else if (result.type == 2) {//数据是上报时
            dealReportData(data, result);
        } else if (result.type == 3) {//返回是升级时
            logi("升级指令应答 ");
            super.dealRevData(channel, data);
        }
    }

    /**
     * 处理上报的数据
     *
     * @param sCmd
     * @param result
     */
    protected void dealReportData(String sCmd, RevResult result) {
        // Posted on the default EventBus, so every subscriber to CmdReportEvent receives it; a
        // subclass can override this to handle reports differently.
        EventBus.getDefault().post(new CmdReportEvent(sCmd, result));
    }

    /**
     * 处理回应数据
     *
     * @param sCmd
     * @param result
     */
    protected void dealACKData(String sCmd, RevResult result) {

        // Replies use a separate event class, CmdRevEvent, so subscribers can tell replies from
        // reports by type alone.
        EventBus.getDefault().post(new CmdRevEvent(sCmd, result));
    }

    @Override
    public void sendNormalData(byte[] message) {

    }

    /**
     * Called from init only for accessory device types. It replaces any existing accessory
     * presenters with new ones.
     */
    @Override
    public void initHelemetAndKnap() {
        partControlPresenter = new PartControlPresenter();
        knapControlPresenter = new KnapControlPresenter();
    }

    @Override
    public boolean sendMessageToHelemt(byte[] message) {
        // Writes through sendSCmd on the helmet send channel whether or not partControlPresenter
        // exists.
        return sendSCmd("00002c05-0000-1000-8000-00805f9b34fb", message);
    }

    @Override
    public void receiveMessageHelemet(String channel, String message) {
        // Helmet data reaching this point is dropped when init did not create the accessory
        // presenters.
        if (partControlPresenter != null)
            partControlPresenter.dealRevData(channel, message);
    }

    @Override
    public boolean sendMessageToKnap(byte[] message) {
        // Mirrors sendMessageToHelemt, using the backpack send channel.
        return sendSCmd("00002c07-0000-1000-8000-00805f9b34fb", message);
    }

    @Override
    public void receiveMessageKnap(String channel, String message) {
        if (knapControlPresenter != null)
            knapControlPresenter.dealRevData(channel, message);
    }
}
