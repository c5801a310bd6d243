/*
 * Manages one BLE GATT link to a car, knapsack or helmet device: connecting with a watchdog and
 * retries, turning on notifications, reassembling incoming text frames and pacing outgoing writes.
 * After a connect, gattConCallback discovers services and requests a 200-byte MTU. It then enables
 * notifications on each notify characteristic of TEST_SERVICE_UUID, one descriptor write at a
 * time, and reports the connection only after the last one. Incoming notifications are buffered
 * per characteristic, split into +ACK/+RESP frames, parsed by CarAnalysis and routed to the active
 * upgrade controller by command number. Outgoing data is cut into 200-byte chunks and written one
 * by one on a dedicated looper thread, which waits while the GATT reports itself busy.
 */
package com.elrofen.app.blecontrol.policy.device.control;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.elrofen.app.blecontrol.bean.SendMessage;
import com.elrofen.app.blecontrol.bean.event.UpgradeResultEvent;
import com.elrofen.app.blecontrol.data.BindData;
import com.elrofen.app.blecontrol.data.ChannelQueue;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.policy.UpgradeControl;
import com.elrofen.app.blecontrol.policy.UpgradeLengthPackage;
import com.elrofen.app.blecontrol.policy.device.controlstate.OnBleConnectListener;
import com.elrofen.app.blecontrol.policy.device.controlstate.OnBleDataChangeListener;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.analysis.car.CarAnalysis;
import com.elrofen.baseapp.utils.ByteUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class BaseBleControl {
    protected static final String TAG = "BaseBleControl";

    /**
     * Gates logi, logw and loge together; when false, all three return before reaching LogUtils.
     */
    protected boolean DEBUG_LOG = true;

    /**
     * Created and started by the constructor; sendSCmd hands it every chunk, so all writes of one
     * instance run in FIFO order on that thread.
     */
    protected writeThreadDevice mSendThread = null;

    /**
     * isConnected calls getRemoteDevice on it, so it must be set before that call with a non-empty
     * address.
     */
    public BluetoothAdapter adapter = null;

    protected OnBleConnectListener connectListener;
    protected OnBleDataChangeListener dataChangeListener;

    /**
     * The one service used for notifications (onMtuChanged) and for every write (sendCmdByte).
     */
    protected String TEST_SERVICE_UUID = "00002c00-0000-1000-8000-00805f9b34fb";

    protected String REPORT_CHANNEL;
    /**
     * Characteristic UUID that both upgrade paths send through; sendCmdByte parses it with
     * UUID.fromString, so it must be a well-formed UUID string, and a null or empty value makes
     * every send return false.
     */
    protected String COMMON_CHANNEL;

    protected Context mContext;

    protected BluetoothDevice conDevice;
    /**
     * Set on STATE_CONNECTED and nulled on every close path; sendCmdByte, isDeviceBusy and
     * refreshCache all read it, so a null here means writes fail fast and the busy check reports
     * false.
     */
    protected BluetoothGatt conGatt;
    // Set by disconnect(); a connect thread that ends after it does not keep its handle.
    protected volatile boolean disconnectRequested;
    //当前蓝牙操作
    protected final int CON_ACTION_NONE = 0;
    /**
     * On a non-success GATT status, only CON_ACTION_CONNECT makes onConnectionStateChange retry;
     * any other value is handled as a dropped link. Both successful state changes reset it to
     * CON_ACTION_NONE.
     */
    protected final int CON_ACTION_CONNECT = 1;
    protected final int CON_ACTION_DISCONNECT = 2;
    protected int conAction = CON_ACTION_NONE;

    /**
     * Shared retry counter. The watchdog compares it with BindData.connectRetry, the GATT failure
     * path with 3, and each path resets it to 0 when it gives up.
     */
    protected int mConnectCount = 0;

    /**
     * Only written here, to 13 by startUpdateControl.
     */
    private int type = 0;
    /**
     * getDeviceType picks the branch: 1 is handled as a knapsack, 2 as a helmet, anything else as
     * a car. The runtime class must match, or the casts in deviceConnected throw
     * ClassCastException.
     */
    protected OKAIDevice okDevice;

    /**
     * Each instance owns one writer thread; its handler only exists once run() has prepared the
     * looper.
     */
    public BaseBleControl() {
        mSendThread = new writeThreadDevice();
        mSendThread.start();
    }

    protected void logi(String str) {
        if (!DEBUG_LOG) {
            return;
        }

        LogUtils.i(TAG, str);
    }

    protected void logw(String str) {
        if (!DEBUG_LOG) {
            return;
        }

        LogUtils.w(TAG, str);
    }

    protected void loge(String str) {
        if (!DEBUG_LOG) {
            return;
        }

        LogUtils.e(TAG, str);
    }

    /**
     * The connect watchdog runs for 5 s and ticks every second. The presenters start it with each
     * connect call. deviceConnected cancels it once every notification descriptor has been
     * written.
     */
    protected CountDownTimer connectTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long l) {
            // Integer division of the remaining milliseconds, so 4999 ms is logged as 4s.
            logi("超时检测倒计时" + l / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Drops the half-open handle before any retry, so the next attempt does not reuse a
            // stale GATT.
            if (conGatt != null) {
                conGatt.disconnect();  //断掉gatt
                conGatt.close();
                conGatt = null;
            }
            /*********连接出现问题**********/
            if (mConnectCount < BindData.connectRetry) {
                // The watchdog restarts only inside the delayed task, one second later and just
                // before retryConnect, so a retry never overlaps a running countdown.
                connectTimer.cancel();
                // With BindData.connectRetry = 2, timeouts one and two schedule retries (count 1,
                // 2); the third timeout finds 2 < 2 false, resets the count and reports code 2.
                mConnectCount++;
                logi("重新连接第" + mConnectCount + "次");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectTimer.start();
                        retryConnect();
                    }
                }, 1000);
            } else {
                mConnectCount = 0;
                if (connectListener != null) {
                    // Code 2 means the watchdog gave up; deviceConnectFailed reports 1 and
                    // deviceDisconnected reports 0.
                    connectListener.disConnected(2);
                }
            }
        }
    };

    /**
     * The callback is one anonymous instance, so queue and mapData live as long as this object and
     * carry over from one connection to the next.
     */
    protected BluetoothGattCallback gattConCallback = new BluetoothGattCallback() {
        // Rebuilt whenever notifications are set up; onDescriptorWrite keeps taking the next entry
        // from it until isEmpty() holds.
        private ChannelQueue queue;             //已经加入的通道
        // Keyed by lowercase characteristic UUID; holds the text after the last complete frame, so
        // a frame split across notifications is joined on the next packet.
        private Map<String, String> mapData = new HashMap<>();          //存放的硬件厂商通道的数据

        //连接成功相应
        private void deviceConnected() {
            // Registers the object with the shared manager under its device type before marking it
            // connected.
            if (okDevice.getDeviceType() == 1) {
                OkDeviceManagerUtils.getInstance().setCurrentKnapsackDevice((KnapDevice) okDevice);
            } else if (okDevice.getDeviceType() == 2) {
                OkDeviceManagerUtils.getInstance().setCurrentHelemetDevice((HelemetDevice) okDevice);
            } else {
                OkDeviceManagerUtils.getInstance().setCurrentCarDevice((CarDevice) okDevice);
            }
            okDevice.isConnected = true;
            if (connectTimer != null) {
                connectTimer.cancel();
            }

            // Each new connection clears both sub-device flags on the current car object, whatever
            // type just connected.
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackStatusConnect = false;
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect = false;

            OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock = 1;  //上电默认锁车

            if (connectListener != null) {
                connectListener.connected();
            }
        }

        //断开连接回应
        private void deviceDisconnected() {
            // deviceDisconnected and deviceConnectFailed differ only in the code passed to
            // disConnected: 0 versus 1.
            okDevice.isConnected = false;
            partDisconnect();
            if (connectListener != null) {
                connectListener.disConnected(0);
            }
        }

        //连接超时的提示
        private void deviceConnectFailed() {
            okDevice.isConnected = false;
            partDisconnect();
            if (connectListener != null) {
                connectListener.disConnected(1);
            }
        }

        //相关设备断开
        private void partDisconnect() {
            // Runs only when the lost device is a car: a knapsack or helmet that has a recorded SN
            // and is flagged connected is marked disconnected, both on the car object and on its
            // own object.
            if (okDevice.getDeviceType() == 0) {
                if (!StringUtils.isEmpty(OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn)) {
                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackStatusConnect) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackStatusConnect = false;
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected = false;
                    }
                }
                if (!StringUtils.isEmpty(OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn)) {
                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect = false;
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected = false;
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // A non-success status is handled below, whatever newState is.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    logi("onConnectionStateChange - status: 连接成功");
                    //记录最新一次的连接，方便操作
                    conDevice = gatt.getDevice();
                    conGatt = gatt;
                    conAction = CON_ACTION_NONE;

                    // Starts the chain onServicesDiscovered, then onMtuChanged, then
                    // onDescriptorWrite, which ends in deviceConnected.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    logi("onConnectionStateChange - status: 断开成功");
                    // Uses the handle stored on connect rather than the gatt argument.
                    conGatt.close();
                    conGatt = null;
                    conDevice = null;
                    conAction = CON_ACTION_NONE;
                    logi("onConnectionStateChange - status: 断开成功--反馈前端");
                    deviceDisconnected();
                }
            } else {
                // A failed status during a connect attempt triggers a delayed retry; any other
                // failed status is treated as a dropped link.
                if (conAction == CON_ACTION_CONNECT) {
                    logi("连接失败mBluetoothGatt closed");
                    connectTimer.cancel();
                    // refreshCache invokes refresh on conGatt, so it has to run before conGatt is
                    // closed and nulled.
                    boolean isClear = refreshCache();                   //清除本地缓存
                    logi("清除缓存是否成功1111" + isClear);
                    conGatt.disconnect();
                    conGatt.close();
                    conGatt = null;

                    // A fixed limit that ignores BindData.connectRetry but shares mConnectCount
                    // with the watchdog. If two watchdog retries have already raised it to 2, one
                    // GATT failure still gets a retry (count 3); the next one reports code 1.
                    if (mConnectCount < 3) {
                        mConnectCount++;
                        logi("重新连接第" + mConnectCount + "次");
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Here retryConnect is called before the watchdog starts, the
                                // reverse of the order in onFinish.
                                retryConnect();
                                connectTimer.start();
                            }
                        }, 1000);
                    } else {
                        mConnectCount = 0;
                        deviceConnectFailed();
                    }
                } else {
                    connectTimer.cancel();
                    // Without a stored handle there is nothing to close, and no disconnect is
                    // reported.
                    if (conGatt == null) {
                        return;
                    }
                    boolean isClear = refreshCache();                   //清除本地缓存
                    logi("清除缓存是否成功" + isClear);
                    conGatt.disconnect();
                    conGatt.close();
                    conGatt = null;
                    // A drop outside a connect attempt clears the retry budget, so the next
                    // connect starts from zero.
                    mConnectCount = 0;
                    deviceDisconnected();
                }
                logi("onConnectionStateChange - status: 操作失败 newState" + newState);
            }
        }

        //发现服务同时进行mtu设置
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            logi("onServicesDiscovered - status: " + status + "开始使能");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // From API 22 on, notification setup waits for onMtuChanged; older devices enable
                // channels at once, without an MTU change.
                if (Build.VERSION.SDK_INT >= 22) {
                    // The value must equal MAX_PACKET_LEN, because onMtuChanged goes on only when
                    // the granted MTU matches it exactly.
                    gatt.requestMtu(200);
                    //设置蓝牙优先模式
                    if (Build.VERSION.SDK_INT >= 26) {
                        // Asks for the 2M LE PHY for both transmit and receive.
                        gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK,
                                BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                    }
                } else {
                    // The literal equals the default TEST_SERVICE_UUID, so this path ignores any
                    // other value assigned to that field.
                    BluetoothGattService targetChannel = gatt.getService(ParcelUuid.fromString("00002c00-0000-1000-8000-00805f9b34fb").getUuid());

                    List<BluetoothGattCharacteristic> characteristics = targetChannel.getCharacteristics();
                    // Collects only the characteristics with the NOTIFY property and enables the
                    // first; onDescriptorWrite enables the rest one at a time.
                    queue = new ChannelQueue(characteristics.size());
                    //遍历所有的特征值是否为读特征
                    for (int i = 0; i < characteristics.size(); i++) {
                        BluetoothGattCharacteristic c = characteristics.get(i);
                        if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            //需要读取数据的通道
                            queue.addQueue(c);
                        }

                    }
                    enableChannel(gatt, queue.getQueue());
                }
            }
        }

        //读取数据回调
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only logs the value as text; nothing read here is stored or passed on.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logi("onCharacteristicRead - GATT_SUCCESS");
                UUID uuid = characteristic.getService().getUuid();
                UUID charUuid = characteristic.getUuid();
                byte[] dataByte = characteristic.getValue();
                if (UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb").equals(uuid)) {    //获取电池信息
                    if (UUID.fromString("00002A23-0000-1000-8000-00805f9b34fb").equals(charUuid)) {
                        logi("收到电池临时数据：" + new String(dataByte));
                    }
                } else if (UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb").equals(uuid)) { //获取其他信息
                    if (UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb").equals(charUuid)) {
                        logi("收到信息临时数据：" + new String(dataByte));
                    }
                } else if (UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb").equals(uuid)) {  //读写通道
                    if (UUID.fromString("0000FFF5-0000-1000-8000-00805f9b34fb").equals(charUuid)) {
                        logi("收到读写临时数据：" + new String(dataByte));
                    }
                }
            } else {
                logi("onCharacteristicRead - failed");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The writer thread does not wait for this callback; it paces itself by polling
            // mDeviceBusy.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logi("onCharacteristicWrite - GATT_SUCCESS");
            } else {
                logi("onCharacteristicWrite - Failed" + status);
            }
        }

        //接收到数据的回调，通知
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            gatt.getDevice();
            String uuid = characteristic.getUuid().toString().toLowerCase();
            // The text left over from the previous notification on this same characteristic.
            String cachedData = mapData.get(uuid);
            byte[] dataByte = characteristic.getValue();
            String str = new String(dataByte);
            logi("收到数据：" + ByteUtils.bytesToStringByBig(dataByte));
            logi("收到数据：" + str);
            // Example: a cached "+RESP,1" followed by "2$\r\n+ACK,3" yields the frame
            // "+RESP,12$\r\n"; "+ACK,3" becomes the new tail.
            RegularCmd listCmd = getListCmdStr(cachedData + str);
            List<String> list = listCmd.list;
            for (int i = 0; i < list.size(); i++) {
                // Frames are handled in arrival order, on the GATT callback thread.
                dealRevData(uuid, list.get(i));
            }
            String last = listCmd.endStr;
            // When no frame completes, the whole joined text is stored again, so the buffer grows
            // until a terminator arrives.
            mapData.put(uuid, last);

        }

        // list holds the complete frames in order; endStr holds whatever follows the last one.
        class RegularCmd {
            String endStr;
            List<String> list;
        }

        // A frame starts with "+ACK" or "+RESP" and ends with "$\r\n" or "?\r\n". Its lazy body
        // may not contain "ACK" or "RESP", so one frame never swallows the start of the next.
        // Because '.' matches no line terminator, the body cannot hold \r or \n. Text before or
        // between matches is dropped: "xx+ACK,1$\r\n+RE" gives the frame "+ACK,1$\r\n" and the
        // tail "+RE", and "xx" is lost.
        private RegularCmd getListCmdStr(String cmd) {
            RegularCmd result = new RegularCmd();
            result.list = new ArrayList<>();
            String ackDollarFrame = "\\+ACK(((?!ACK)(?!RESP).)*?)\\$\r\n";
            String respDollarFrame = "\\+RESP(((?!ACK)(?!RESP).)*?)\\$\r\n";
            String ackQuestionFrame = "\\+ACK(((?!ACK)(?!RESP).)*?)\\?\r\n";
            String respQuestionFrame = "\\+RESP(((?!ACK)(?!RESP).)*?)\\?\r\n";
            String regex = "(" + ackDollarFrame + ")" + "|(" + respDollarFrame + ")" + "|(" + ackQuestionFrame + ")" + "|(" + respQuestionFrame + ")";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(cmd);
            // -1 marks "no frame found", so the whole input is kept as the tail.
            int lastEnd = -1;
            while (matcher.find()) {
                //找到多个cmd信令
                result.list.add(matcher.group());
                lastEnd = matcher.end();
            }

            if (lastEnd == -1) {
                //没有找到数据，添加这一次的数据
                result.endStr = cmd;
            } else {
                // Keeps only what follows the last match; in "+ACK,1$\r\n+RE" that is "+RE".
                result.endStr = cmd.substring(lastEnd);
            }
            return result;
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // Requires exactly 200. A peer granting 185, for example, only gets the failure log:
            // no notification is enabled and deviceConnected is not reached.
            if (status == BluetoothGatt.GATT_SUCCESS
                    && BaseBleControl.this.MAX_PACKET_LEN == mtu) {
                logi("切换mtu成功");
                BluetoothGattService targetChannel = gatt.getService(ParcelUuid.fromString(TEST_SERVICE_UUID).getUuid());         //获取服务
                List<BluetoothGattCharacteristic> characteristics = targetChannel.getCharacteristics();
                queue = new ChannelQueue(characteristics.size());
                //遍历所有的特征值是否为读特征
                for (int i = 0; i < characteristics.size(); i++) {
                    BluetoothGattCharacteristic c = characteristics.get(i);
                    if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        //需要读取数据的通道
                        queue.addQueue(c);
                    }

                }
                // Only the first queued characteristic is enabled here; each later one waits for
                // the previous descriptor write to succeed.
                enableChannel(gatt, queue.getQueue());
            } else {
                logi("mtu设置失败" + mtu);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Each successful write enables the next queued characteristic; only the callback
                // that finds the queue empty reports the connection.
                if (!queue.isEmpty()) {
                    enableChannel(gatt, queue.getQueue());
                } else {
                    deviceConnected();
                }
                logi("onDescriptorWrite - GATT_SUCCESS" + descriptor.toString() + "0" + status);
            } else {
                logi("onDescriptorWrite - fail");
                // A failed descriptor write is reported as a normal disconnect (code 0), after
                // the watchdog is cancelled and the connection is closed.
                connectTimer.cancel();
                // Closes the gatt argument and nulls conGatt, unlike the other close paths, which
                // act on conGatt itself.
                gatt.disconnect();
                gatt.close();
                conGatt = null;
                deviceDisconnected();
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logi("onDescriptorRead - GATT_SUCCESS");
            } else {
                logi("onDescriptorRead - fail");
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logi("onReliableWriteCompleted - GATT_SUCCESS");
            } else {
                logi("onReliableWriteCompleted - failed");
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            logi("onReadRemoteRssi - rssi: " + rssi);
        }

        // Turns on local notification delivery, then writes ENABLE_NOTIFICATION_VALUE to the
        // client characteristic configuration descriptor (0x2902). Without that descriptor nothing
        // is written, and no onDescriptorWrite follows for this characteristic.
        private void enableChannel(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

            if (descriptor != null) {
                logi("notify");
                gatt.setCharacteristicNotification(characteristic, true);
                boolean b = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                loge("is OK: " + b);
                gatt.writeDescriptor(descriptor);
            }

            try {
                // Blocks the calling callback thread for 300 ms after each enable request.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            logi("character:" + characteristic.getUuid().toString());
        }
    };

    //发送数组信息
    protected boolean sendSCmd(String channel, final byte[] data) {
        // Ceiling division: 450 bytes give (450 + 199) / 200 = 3 chunks. An empty array gives 0
        // chunks, and the call still returns true once a handle exists.
        final int packet_cnt = (data.length + MAX_PACKET_LEN - 1) / MAX_PACKET_LEN;
        if (conGatt == null) {
            return false;
        }

        for (int i = 0; i < packet_cnt; i++) {
            int packet_len = MAX_PACKET_LEN;
            // The assignment inside the condition sets the last chunk to the remainder, and a
            // remainder of 0 falls back to a full chunk. For 450 bytes the chunks are 200, 200 and
            // 50; for 400 bytes they are 200 and 200.
            if ((i < packet_cnt - 1) || (0 == (packet_len = data.length % MAX_PACKET_LEN))) {
                packet_len = MAX_PACKET_LEN;
            }

            logi("packet_len=" + packet_len + "pack" + packet_cnt + ", i=" + i);

            final byte[] temp_buf = new byte[packet_len];
            System.arraycopy(data, i * MAX_PACKET_LEN, temp_buf, 0, packet_len);

            SendMessage message = new SendMessage(channel, temp_buf);
            // Only queues the chunk: a true result means queued, not written, and the writer
            // thread drops a chunk whose writes fail.
            mSendThread.sendData(message);
        }
        return true;
    }

    /**
     * Returns false for a missing handle, empty data, empty channel, or missing service or
     * characteristic; otherwise it returns writeCharacteristic's own result, which is false when
     * the stack refuses the request.
     */
    private boolean sendCmdByte(String channel, byte[] data) {
        if (conGatt == null) {
            return false;
        }

        if (data == null || data.length <= 0) {
            return false;
        }

        if (channel == null || channel.isEmpty()) {
            return false;
        }

        // Service and characteristic are looked up again for every chunk, so a handle replaced
        // after reconnecting is picked up.
        BluetoothGattService service = conGatt.getService(UUID.fromString(TEST_SERVICE_UUID));
        if (service == null) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(channel));
        if (characteristic == null) {
            return false;
        }

        logi("写入数据：" + new String(data) + " len:" + data.length);
        characteristic.setValue(data);
        return conGatt.writeCharacteristic(characteristic);
    }

    /**
     * Reads BluetoothGatt's non-public mDeviceBusy by reflection. If the field is missing or
     * inaccessible, it reports not busy and writes go ahead without waiting.
     */
    private boolean isDeviceBusy() {
        boolean state = false;

        if (conGatt == null)
            return state;
        try {
            state = (Boolean) readField(conGatt, "mDeviceBusy");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return state;
    }

    /**
     * A looper thread that runs queued writes one at a time; the handler is created after
     * Looper.prepare, so it binds to this thread and not to the caller's.
     */
    private class writeThreadDevice extends Thread {
        private Handler handler;
        /**
         * Minimum gap in milliseconds between two writes.
         */
        private int timeout = 5;

        @Override
        public void run() {
            super.run();
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        SendMessage message = (SendMessage) msg.obj;
                        // Milliseconds since the previous write. It is not recomputed inside the
                        // wait loop below, so every sleep there has the same length.
                        time = System.currentTimeMillis() - lastTimestamp;
                        // Writes at once if at least 5 ms have passed and the GATT is idle; the
                        // empty branch falls straight through to the write.
                        if (time >= timeout && !isDeviceBusy()) {

                        } else {
                            int i = 0;
                            while (true) {
                                // 2 ms after the last write, each sleep is 3 ms; when at least 5
                                // ms have passed but the GATT is busy, each sleep is 5 ms.
                                long delta = timeout - time;
                                if (!(delta > 0)) {
                                    delta = timeout;
                                }
                                i++;
                                // After at most 15 sleeps (up to about 75 ms), it stops waiting
                                // and writes anyway.
                                if (i > 15) {
                                    lastTimestamp = System.currentTimeMillis();
                                    break;
                                }
                                try {
                                    Thread.sleep(delta);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (!isDeviceBusy()) {
                                    break;
                                }
                            }
                        }

                        //真正写
                        if (!sendCmdByte(message.channel, message.data)) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!sendCmdByte(message.channel, message.data)) {
                                loge("写入数据失败" + isDeviceBusy());
                            }
                        } else {
                            logi("消息发送成功");
                        }
                        // Written after every attempt, whether it succeeded or not, so the next
                        // chunk measures its gap from here.
                        lastTimestamp = System.currentTimeMillis();

                    }
                }
            };
            // Processes messages until this looper is quit.
            Looper.loop();

        }

        /**
         * Posts to the writer thread's queue; it needs handler, which run() sets only after the
         * thread has started.
         */
        public void sendData(SendMessage msg) {
            Message message = new Message();
            message.what = 1;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    protected boolean isConnected(Context context, String address) {
        // An empty address returns false before adapter is used; "bluetooth" is the value of
        // Context.BLUETOOTH_SERVICE.
        return !address.equals("") && ((BluetoothManager) context.getSystemService("bluetooth"))
                .getConnectionState(adapter.getRemoteDevice(address), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * getDeclaredField searches only the exact runtime class of target, not its superclasses, and
     * setAccessible lifts the private check.
     */
    public Object readField(Object target, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Class<?> cla = target.getClass();
        Field field = cla.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Invokes BluetoothGatt's non-public refresh(), which clears the cached service table, on the
     * current handle. Any exception, a null conGatt included, gives false. It shares this object's
     * monitor with keepGatt.
     */
    protected synchronized boolean refreshCache() {
        try {
            BluetoothGatt localBluetoothGatt = conGatt;
            Method localMethod = BluetoothGatt.class.getMethod("refresh");
            if (localMethod != null) {
                localMethod.setAccessible(true);
                return ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return false;
    }

    /**
     * 重新连接，由子类实现
     */
    protected void retryConnect() {
    }

    /**
     * 接收到的商户的信令统一处理的地方
     */
    protected void dealRevData(String uuid, String data) {
        // Removes every CRLF, the frame's own terminator included: "+RESP,12$\r\n" becomes
        // "+RESP,12$".
        data = data.replace("\r\n", "");
        //拆分反馈的信令
        RevResult result = new CarAnalysis(uuid, data).analysis();
        // Every frame from every characteristic is parsed with CarAnalysis, whatever the device
        // type.
        dealUpdateData(result);
    }

    /**
     * At most one of each exists at a time; both are nulled on success or failure, so the next
     * start builds a fresh one.
     */
    private UpgradeControl upgradeControl;
    private UpgradeLengthPackage upgradeLengthPackage;

    /**
     * An existing upgradeControl is reused, so isQ only counts when none is active; startUpdate
     * runs on every call.
     */
    protected void startUpdateControl(String isQ) {
        type = 13;
        if (upgradeControl == null) {
            upgradeControl = new UpgradeControl(isQ, new UpgradeControl.OnControlUpgradeListener() {
                @Override
                public void upgradeSuccess() {
                    // The controller is stopped and released before the event is posted. The event
                    // codes are 0 for success, 1 for failure and 2 for progress.
                    if (upgradeControl != null) {
                        upgradeControl.stopUpdate();
                        upgradeControl = null;
                    }
                    UpgradeResultEvent result = new UpgradeResultEvent(0, "数据更新成功");
                    EventBus.getDefault().post(result);
                }

                @Override
                public void updateProgress(int percent) {
                    UpgradeResultEvent result = new UpgradeResultEvent(2, "更新数据");
                    result.percent = percent;
                    EventBus.getDefault().post(result);
                }

                @Override
                public void upgradeFailed(int code, String reason) {
                    if (upgradeControl != null) {
                        upgradeControl.stopUpdate();
                        upgradeControl = null;
                    }
                    UpgradeResultEvent result = new UpgradeResultEvent(1, "数据发送失败");
                    EventBus.getDefault().post(result);
                }

                @Override
                public boolean sendData(byte[] data) {
                    // Upgrade data goes through sendSCmd, so it is cut into 200-byte chunks and
                    // paced like any other write.
                    return sendSCmd(COMMON_CHANNEL, data);
                }
            });
        }
        upgradeControl.startUpdate();
    }

    /**
     * dataString is used only when a new packager is built; length is passed to every startUpdate.
     */
    public void startUpdateLengthPackage(String dataString, int length) {
        if (upgradeLengthPackage == null) {
            upgradeLengthPackage = new UpgradeLengthPackage(dataString, new UpgradeLengthPackage.OnControlUpgradeListener() {
                @Override
                public void upgradeSuccess() {
                    if (upgradeLengthPackage != null) {
                        upgradeLengthPackage.stopUpdate();
                        upgradeLengthPackage = null;
                    }
                    UpgradeResultEvent result = new UpgradeResultEvent(0, "数据更新成功");
                    EventBus.getDefault().post(result);
                }

                @Override
                public void updateProgress(int percent) {
                    Log.i("percent", percent + "");
                    UpgradeResultEvent result = new UpgradeResultEvent(2, "更新数据");
                    result.percent = percent;
                    EventBus.getDefault().post(result);
                }

                @Override
                public void upgradeFailed(int code, String reason) {
                    if (upgradeLengthPackage != null) {
                        upgradeLengthPackage.stopUpdate();
                        upgradeLengthPackage = null;
                    }
                    UpgradeResultEvent result = new UpgradeResultEvent(1, "数据发送失败");
                    EventBus.getDefault().post(result);
                }

                @Override
                public boolean sendData(byte[] cmd) {
                    return sendSCmd(COMMON_CHANNEL, cmd);
                }
            });
        }
        // A repeated call before success or failure restarts the same packager with the new
        // length.
        upgradeLengthPackage.startUpdate(length);
    }

    /**
     * Stops the firmware controller but keeps its reference, so a later startUpdateControl reuses
     * it; upgradeLengthPackage is left alone.
     */
    protected void stopUpdateControl() {
        if (upgradeControl != null) {
            upgradeControl.stopUpdate();
        }
    }

    /**
     * Static, so write pacing is shared across all instances: a write from one instance's thread
     * delays the next write of another.
     */
    private static long lastTimestamp = 0;
    /**
     * Elapsed time since lastTimestamp, recomputed on the write thread before each queued write.
     */
    private long time = System.currentTimeMillis() - lastTimestamp;
    /**
     * Both the chunk size of sendSCmd and the only MTU that onMtuChanged accepts.
     */
    private final int MAX_PACKET_LEN = 200;

    /**
     * Command 26 goes to the firmware controller and 85 to the length packager; other commands, or
     * a command with no active controller, are ignored here.
     */
    private void dealUpdateData(RevResult result) {
        if (result.cmd == 26) {
            if (upgradeControl != null) {
                upgradeControl.dealRevResult(result);
            }
        } else if (result.cmd == 85) {
            if (upgradeLengthPackage != null) {
                upgradeLengthPackage.dealRevResult(result);
            }
        }
    }

    /**
     * Stores the handle a connect thread got, unless disconnect() came first: then the handle is
     * closed and false returned.
     */
    protected synchronized boolean keepGatt(BluetoothGatt gatt) {
        // Checked under the same monitor as refreshCache, so a handle is either closed here or
        // stored, never both.
        if (disconnectRequested) {
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            return false;
        }
        conGatt = gatt;
        return true;
    }
}
