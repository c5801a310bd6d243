/*
 * Runs Bluetooth LE discovery from a service, with three modes picked by startScanDev. One is a
 * platform scan that parses advertisement bytes into KnapDevice, HelemetDevice or CarDevice
 * objects. Another is a platform scan that only looks for one upgrade target by name, and the
 * third is a BlueST SDK discovery that reports the first node it finds. Both platform scans are
 * filtered to one service UUID and report through hook methods such as discoverNewDevice and
 * discoverAimDevice, which subclasses override; the SDK path posts its node straight to EventBus.
 * State shared across calls is the isScanDev flag, the target name set through setAimScanDevName
 * before a scan, and a per-scan list used to report each MAC address once. stopScanDev ends
 * platform scans and stopNodeDiscovery ends SDK discovery.
 */
package com.elrofen.app.blecontrol.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.st.BlueSTSDK.Manager;
import com.st.BlueSTSDK.Node;
import com.st.BlueSTSDK.Utils.advertise.AdvertiseFilter;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevScanEvent;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.policy.stble.NRG.fwUpgrade.BlueNRGAdvertiseFilter;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.baseapp.utils.ByteUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.service.BaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BaseBleService extends BaseService
{
    private static final String TAG = "BaseBleService";
    /**
     * Only gates the logi, logw and loge helpers of this class, so with false they do nothing. A
     * DEBUG_LOG declared in a subclass does not change them, because private fields and methods
     * are not overridden.
     */
    private  boolean DEBUG_LOG = false;
    private void logi(String msg)
    {
        if(!DEBUG_LOG)
            return;
        LogUtils.i(TAG, msg);
    }

    private void logw(String msg)
    {
        if(!DEBUG_LOG)
            return;
        LogUtils.w(TAG, msg);
    }

    private void loge(String msg)
    {
        if(!DEBUG_LOG)
            return;
        LogUtils.e(TAG, msg);
    }

    /**
     * Call this before startScanDev, since the callbacks compare each result against this name. In
     * the normal scan a null name means every new device is reported instead of one target.
     */
    protected void setAimScanDevName(String name)
    {
        aimScanDevName = name;
    }

    public BluetoothAdapter adapter = null;

    private BluetoothLeScanner mScanner;
    private List<ScanFilter> scanFilterList;
    private ScanFilter.Builder scanFilterBuilder;
    private ScanSettings.Builder scanSettingBuilder;

    /**
     * Null selects list mode in scanCallback. A non-null value makes both platform callbacks look
     * for one device and stop the scan at the first match.
     */
    private String aimScanDevName;
    /**
     * Devices already reported during the current scan. The list is cleared on each start and
     * stop, so a MAC address is announced at most once per scan.
     */
    private List<OKAIDevice> listScanDevice = new ArrayList<>();
    private Manager mManager;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        // Takes the default adapter, starts a classic discovery and turns the radio on if it is
        // off, before promoting the service to the foreground.
        super.onCreate();
        if (adapter==null)
        {
            adapter = BluetoothAdapter.getDefaultAdapter();
            adapter.startDiscovery();
        }

        if (!adapter.isEnabled())
            adapter.enable();
        createForNoti();
    }

    private void createForNoti() {
        // Foreground promotion happens only on API 26 and above, where a notification channel is
        // required; below that startForeground is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String CHANNEL_ONE_ID = "CHANNEL_ONE_ID";
            String CHANNEL_ONE_NAME = "蓝牙调试工具后台服务";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(this)
                    .setChannelId(CHANNEL_ONE_ID)
                    .setTicker("Nature")
                    .setContentTitle(CHANNEL_ONE_NAME)
                    .setContentText(CHANNEL_ONE_NAME)
                    .build();
            startForeground(1349, notification);//1349是前台通知的id
        }
    }

    /**
     * upgrade selects the mode: 0 runs SDK discovery, 2 runs a platform scan with
     * scanCallbackUpgrade, and any other value runs a platform scan with scanCallback. The scanner
     * field is refreshed even when a scan is already running, but that second request then returns
     * without starting anything.
     */
    protected void startScanDev(int upgrade)
    {
        if (adapter == null)
        {
            adapter = BluetoothAdapter.getDefaultAdapter();
            adapter.startDiscovery();
        }

        if (!adapter.isEnabled())
            adapter.enable();

        mScanner = adapter.getBluetoothLeScanner();
        logi("开始扫描");
        if (isScanDev)
        {
            return;
        }

        // On API 28 and above a disabled GPS provider is only logged; the scan still goes ahead.
        if (Build.VERSION.SDK_INT>=28)
        {
            LocationManager locationManager= (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager!=null)
            {
                boolean GPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!GPSProvider)
                    logi("没有开GPS");
            }
        }

        logi("扫描");
        // Set before starting so that a repeated request returns early. Only stopScanDev and
        // stopNodeDiscovery clear it.
        isScanDev = true;
        listScanDevice.clear();
        try
        {
            //是否是ST升级
            if (upgrade == 0)
            {
                mManager = Manager.getSharedInstance();
                // Stops, resets and clears any earlier SDK discovery and its nodes before the
                // listener is attached.
                resetNodeList();
                mManager.addListener(listener);
                // SDK discovery only starts when fine location permission has been granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Passes 10000 as the discovery timeout, together with the SDK's default filters
                // plus one name filter chosen from the current car type.
                mManager.startDiscovery(10000,buildSTScanFilters());
            } else if (upgrade == 2)
            {
                //蓝牙升级扫描
                mScanner.startScan(buildScanFilters(), buildScanSettings(),scanCallbackUpgrade);
            } else
            {
                mScanner.startScan(buildScanFilters(), buildScanSettings(),scanCallback);
            }
        } catch (Exception e)
        {
            // Exceptions thrown while starting a scan are printed and not rethrown.
            e.printStackTrace();
        }
        logi("扫描"+isLocationOpen(this));
    }

    /**
     * 描述：判断定位是否开启
     *
     * @param context 上下文
     * @return true 表示GPS或网络定位开启
     */
    public static boolean isLocationOpen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean GPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络确定的位置
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return GPSProvider || networkProvider;
    }


    /**
     * 构建按服务UUID过滤的扫描条件
     *
     * @return
     */
    private List<ScanFilter> buildScanFilters() {
        // A new list and builder are made on each call, so no filter from an earlier scan is
        // carried over.
        scanFilterList = new ArrayList<>();

        scanFilterBuilder = new ScanFilter.Builder();
        UUID uuidAPP = UUID.fromString("00002c00-0000-1000-8000-00805f9b34fb");
        // An all-ones mask means every bit of the service UUID must match, so only advertisements
        // that carry exactly this UUID pass.
        ParcelUuid uuidMaskAPP = ParcelUuid.fromString("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF");
        scanFilterBuilder.setServiceUuid(new ParcelUuid(uuidAPP), uuidMaskAPP);
        scanFilterList.add(scanFilterBuilder.build());
        return scanFilterList;
    }

    private List<AdvertiseFilter> buildSTScanFilters()
    {
        // Starts from the SDK's default advertise filters and appends one BlueNRGAdvertiseFilter
        // keyed by the current car type; for example S020T gives ES020.
        List<AdvertiseFilter> result = Manager.buildDefaultAdvertiseList();
        // The type is read from the current car object held by OkDeviceManagerUtils. Any type
        // other than the four listed falls back to the ES010 filter.
        String type = OkDeviceManagerUtils.getInstance().getCurrentCarObject().type;
            //ES01X
            if (type.equals("S010T")) {
                result.add(new BlueNRGAdvertiseFilter("ES010"));
            }
            //ES02X
            else if (type.equals("S020T")) {
                result.add(new BlueNRGAdvertiseFilter("ES020"));
            }
            //ES03X
            else if (type.equals("S030T")) {
                result.add(new BlueNRGAdvertiseFilter("ES030"));
            }
            //SH010
            else if (type.equals("SH010")) {
                result.add(new BlueNRGAdvertiseFilter("SH010"));
            }
        else
        {
            //默认按 ES010 过滤
        result.add(new BlueNRGAdvertiseFilter("ES010"));
        }
        return result;
    }

    private ScanSettings buildScanSettings() {
        scanSettingBuilder = new ScanSettings.Builder();
        // Uses low-latency scanning. On API 23 and above (the check is greater than 22) it also
        // sets aggressive matching and a callback for every matching advertisement, because those
        // setters need API 23.
        scanSettingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            scanSettingBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            scanSettingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }

        return scanSettingBuilder.build();
    }

    private boolean isScanDev = false;

    /**
     * Stops only the two platform scans; SDK discovery started in mode 0 is ended through
     * stopNodeDiscovery instead. Clearing listScanDevice here lets a later scan report the same
     * devices again.
     */
    protected void stopScanDev() {
        if (adapter == null) {
            return;
        }
        if (!isScanDev)
            return;

        listScanDevice.clear();
        if(mScanner!=null)
        {
            // Both callbacks are stopped because no field records which mode started the scan.
            mScanner.stopScan(scanCallback);
            mScanner.stopScan(scanCallbackUpgrade);
        }

        isScanDev = false;
    }

    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            byte[] bytes = result.getScanRecord().getBytes();
            if (device == null)
                return;
            String name = device.getName();
            if (StringUtils.isEmpty(name))
                return;
            logi("scan ble dev name:" + name);
            if (bytes != null && bytes.length > 2) {
                // bytes[0] is read as the length of the first advertisement field, which covers a
                // one-byte type and its data, so the data length is one less; the data is copied
                // from index 2. For example, bytes[0] = 6 gives ourNameLen 5 and copies bytes 2 to
                // 6.
                int ourNameLen = bytes[0] - 1;
                // Rejects a zero or negative length and any length that would run past the end;
                // with a 20-byte record, ourNameLen may be at most 18.
                if (ourNameLen <= 0 || ourNameLen > bytes.length - 2) {
                    logi("scan dev record is not dev data");
                    return;
                }
                byte[] bytesOurName = new byte[ourNameLen];
                System.arraycopy(bytes, 2, bytesOurName, 0, ourNameLen);
                String ourName = new String(bytesOurName);
                logi("scan our dev name:" + ourName);
                if (StringUtils.isEmpty(ourName))
                    return;
                logi(ByteUtils.bytesToStringByBig(bytes));

                //从广播数据中取出sn和type
                String[] snAndType = dealScan(bytes);
                // dealScan gives null when the record is too short; otherwise element 0 is the
                // serial and element 1 is the five-character type.
                if (snAndType == null || snAndType.length != 2)
                    return;
                String type = snAndType[1];
                logi("scan type:"+type);
                // Types that this helper rejects are dropped before any device object is built.
                if(!DeviceNameConversionUtils.fromTypeSelectToShow(type))
                    return;
                OKAIDevice device1;
                // The type prefix picks the device class: SP gives KnapDevice, SH gives
                // HelemetDevice and anything else gives CarDevice. All three get the same serial,
                // platform device, type, name and MAC fields.
                if (type.startsWith("SP")) {
                    device1 = new KnapDevice();
                    KnapDevice knapDevice = (KnapDevice)device1;
                    knapDevice.sn = snAndType[0];
                    knapDevice.device = device;
                    knapDevice.type = type;
                    knapDevice.name = device.getName();
                    knapDevice.macAddress = device.getAddress();
                } else if (type.startsWith("SH")) {
                    device1 = new HelemetDevice();
                    HelemetDevice helemetDevice = (HelemetDevice)device1;
                    helemetDevice.sn = snAndType[0];
                    helemetDevice.device = device;
                    helemetDevice.type = type;
                    helemetDevice.name = device.getName();
                    helemetDevice.macAddress = device.getAddress();
                } else {
                    device1 = new CarDevice();
                    CarDevice carDevice = (CarDevice)device1;
                    carDevice.sn = snAndType[0];
                    carDevice.device = device;
                    carDevice.type = type;
                    carDevice.name = device.getName();
                    carDevice.macAddress = device.getAddress();
                }

                //搜索设备特定的
                if (ourName.equals(aimScanDevName)) {
                    //找到目标设备，返回目标设备
                    discoverAimDevice(device);
                    // The target is matched against ourName, read from the advertisement bytes,
                    // not against device.getName(). After the target is reported once, the scan is
                    // stopped.
                    stopScanDev();
                } else if (aimScanDevName == null) {
                    boolean isHave = false;
                    for (int i = 0; i < listScanDevice.size(); i++) {
                        if (listScanDevice.get(i).device.getAddress().equals(device.getAddress())) {
                            isHave = true;
                            break;
                        }
                    }
                    if (!isHave) {
                        discoverNewDevice(device1);
                        listScanDevice.add(device1);
                    }
                }
            } else {
                logi("scan dev record : null or len not enough!");
            }
        }

        // Reads fixed offsets. The type is the five bytes at 7 to 11, and bytes[12] is an offset
        // base: the serial prefix is two characters at base+21 and base+22, followed by six bytes
        // at base+23 to base+28 converted by ByteUtils.bytesToStringByBig. For example, bytes[12]
        // = 4 reads the prefix from 25 and 26 and the six bytes from 27 to 32, so the record needs
        // at least 33 bytes.
        private String [] dealScan(byte[] bytes)
        {
            // System.arraycopy throws ArrayIndexOutOfBoundsException, a subclass of
            // IndexOutOfBoundsException, when an offset leaves the array, including a negative
            // bytes[12]. A short record therefore yields null instead of an exception in the
            // callback.
            try {
                //得到type
                byte[] bytesDevType = new byte[5];
                System.arraycopy(bytes, 7, bytesDevType, 0, bytesDevType.length);
                String devType = new String(bytesDevType);

                //得到sn
                //首先取到描述符长度
                int startBytes = bytes[12];

                //根据厂商数据的长度定位到sn的开始 sn->6自然数组成 2字符
                byte[] bytesSHV = new byte[2];
                System.arraycopy(bytes, startBytes + 21, bytesSHV, 0, bytesSHV.length);
                String shv = new String(bytesSHV);
                //自然数
                byte[] bytesSha = new byte[6];
                System.arraycopy(bytes, startBytes + 23, bytesSha, 0, bytesSha.length);
                String bytesSh = ByteUtils.bytesToStringByBig(bytesSha);
                // The serial is the two prefix characters followed by the string converted from
                // the six bytes.
                StringBuffer buffer = new StringBuffer(shv)
                        .append(bytesSh);
                return new String[]{buffer.toString(), devType};
            }catch (IndexOutOfBoundsException exception)
            {
                //广播数据长度不足时取不到sn
                return null;
            }
        }


        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batch and failure callbacks only call the superclass, so neither is passed on to the
            // hooks.
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };


    /**
     * Hook methods for subclasses. discoverNewDevice and discoverAimDevice are called from the
     * scan callbacks, and every base version does nothing.
     */
    protected void discoverNewDevice(OKAIDevice device)
    {
    }

    protected void deviceConnectFailed(OKAIDevice device)
    {
    }

    protected void deviceConnected(OKAIDevice device)
    {
    }

    protected void deviceDisconnect(OKAIDevice device)
    {
    }

    protected void deviceDisConnectFailed(OKAIDevice device)
    {

    }

    protected void discoverAimDevice(BluetoothDevice device)
    {
    }

    /**
     * Upgrade-mode scan. It uses the same length checks as scanCallback but does no type parsing
     * and builds no device objects. It matches device.getName() against the target and reports
     * only that platform device, so with a null target nothing is reported.
     */
    private final ScanCallback scanCallbackUpgrade = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            byte[] bytes = result.getScanRecord().getBytes();
            if (device == null)
                return;
            String name = device.getName();
            if (StringUtils.isEmpty(name))
                return;
            logi("scan ble dev name:" + name);
            if (bytes != null && bytes.length > 2) {
                int ourNameLen = bytes[0] - 1;
                if (ourNameLen <= 0 || ourNameLen > bytes.length - 2) {
                    logi("scan dev record is not dev data");
                    return;
                }
                byte[] bytesOurName = new byte[ourNameLen];
                System.arraycopy(bytes, 2, bytesOurName, 0, ourNameLen);
                String ourName = new String(bytesOurName);
                logi("scan our dev name:" + ourName);
                if (StringUtils.isEmpty(ourName))
                    return;
                // Logs through LogUtils directly, so this line is written even while DEBUG_LOG is
                // false.
                LogUtils.i(TAG, "扫描升级名称：" + name + ",目标名称：" + aimScanDevName);
                logi(ByteUtils.bytesToStringByBig(bytes));
                //搜索设备特定的
                if (name.equals(aimScanDevName)) {
                    //找到目标设备，返回目标设备
                    discoverAimDevice(device);
                    // Stops the scan after the first match, so the target is reported only once.
                    stopScanDev();
                }


            } else {
                logi("scan dev record : null or len not enough!");
            }
        }


        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    /**
     * 停止
     */
    public void stopNodeDiscovery() {
        // isScanDev is always cleared. The manager is stopped when it still reports discovery,
        // and the listener is always detached.
        isScanDev = false;
        if (mManager.isDiscovering()) {
            mManager.stopDiscovery();
        }
        mManager.removeListener(listener);
    }

    /**
     * 重置
     */
    private void resetNodeList()
    {
        // Called only while startScanDev sets up SDK discovery. It leaves the shared Manager
        // stopped and empty before the new filters are applied.
        mManager.stopDiscovery();
        mManager.resetDiscovery();
        mManager.removeNodes();
    }

    /**
     * Listener on the shared SDK Manager. startScanDev adds it and stopNodeDiscovery removes it.
     */
    private Manager.ManagerListener listener = new Manager.ManagerListener() {
        @Override
        public void onDiscoveryChange(Manager m, boolean enabled) {
            // When discovery is reported as ended, the listener is also detached and isScanDev is
            // cleared.
            if (!enabled) {
                stopNodeDiscovery();
            }
        }

        @Override
        public void onNodeDiscovered(Manager m, Node n) {
            Log.i("BaseBleService", "发现了一个设备："+n.getName()+" mac:"+n.getDevice().getAddress());
            // Discovery stops at the first node, so each discovery posts only one BleDevScanEvent
            // with code 7, carrying that Node.
            stopNodeDiscovery();
            EventBus.getDefault().post(new BleDevScanEvent(7, n));

        }
    };

}
