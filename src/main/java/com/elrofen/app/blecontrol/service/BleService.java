/*
 * Turns EventBus requests into Bluetooth work on top of the scanning base service and posts the
 * outcomes back as events; every subscriber runs on the main thread. Scan events pick a
 * startScanDev mode, connect events build a presenter that matches the device type, and command
 * and upgrade events are handed to that presenter. IClientSet is the state these handlers share:
 * only a connect request sets it, and disconnect, timeout, command and upgrade requests act on
 * whichever presenter was built last. Registration with EventBus and the dump-dialog receiver
 * happens in onCreate and is undone in onDestroy.
 */
package com.elrofen.app.blecontrol.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.elrofen.app.blecontrol.bean.event.ShowDumpDialogEvent;
import com.elrofen.app.blecontrol.bean.event.UpgradeActionEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.mvp.devpresenter.CarControlPresenter;
import com.elrofen.app.blecontrol.mvp.devpresenter.KnapControlPresenter;
import com.elrofen.app.blecontrol.mvp.devpresenter.PartControlPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.policy.device.IClientOpreationSet;
import com.elrofen.app.blecontrol.policy.device.controlstate.OnBleConnectListener;
import com.elrofen.app.blecontrol.protocol.packaging.Knapsack.KnapsackPackage;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.protocol.packaging.helemet.HelmetPackage;
import com.elrofen.app.blecontrol.receiver.CheckDumpReceiver;
import com.elrofen.baseapp.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;

public class BleService extends BaseBleService {
    private static final String TAG = "BleService";
    /**
     * A separate private flag that enables only this class's logi; the base class keeps its own
     * logging switched off.
     */
    private  boolean DEBUG_LOG = true;
    private void logi(String msg)
    {
        if(!DEBUG_LOG)
            return;
        LogUtils.i(TAG, msg);
    }

    /**
     * Presenter for the most recently requested connection; it stays null until the first connect
     * request.
     */
    private IClientOpreationSet IClientSet;
    /**
     * Takes this service's own "show"/"cancel" broadcasts (onContactDialog) for the fall alert.
     */
    private CheckDumpReceiver checkDumpReceiver;

    /**
     * Binder returned from onBind; it exposes only a fixed string.
     */
    public class MyBinder extends Binder {
        public String getData() {
            return "onBind Service";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化
        logi("onCreate");
        // Registering here lets the @Subscribe methods below receive events for the whole life of
        // the service; onDestroy unregisters.
        EventBus.getDefault().register(this);
        checkDumpReceiver = new CheckDumpReceiver(this);
        IntentFilter filter = new IntentFilter(CheckDumpReceiver.DUMP_DIALOG_SHOW);
        filter.addAction(CheckDumpReceiver.DUMP_DIALOG_CANCEL);
        // Only this app's broadcasts may start or stop the countdown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(checkDumpReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(checkDumpReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed; the
        // intent is not read.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onDestroy() {
        logi("onDestroy");
        super.onDestroy();
        // Releases the EventBus registration and the receiver that onCreate set up.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(checkDumpReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactDialog(ShowDumpDialogEvent event)
    {
        if(event==null)
            return;
        // State 1 broadcasts show, state 2 broadcasts cancel, and any other state is ignored.
        switch (event.state)
        {
            //显示请求配对对话框
            case 1:
                sendBroadcast(new Intent("show"));
                break;
            //取消请求配对对话框
            case 2:
                sendBroadcast(new Intent("cancel"));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDevRequestConEvent(BleDevConActionEvent event)
    {
        if(event==null)
            return;
        int code = event.code;
        switch (code)
        {
            //连接请求
            case 0:
                // Code 0 expects event.obj to be an OKAIDevice. Device type 2 gets
                // PartControlPresenter, type 1 gets KnapControlPresenter and any other type gets
                // CarControlPresenter, replacing any earlier presenter in IClientSet.
                OKAIDevice okaiDevice = (OKAIDevice)event.obj;
                if(okaiDevice.getDeviceType()==2)
                {
                    IClientSet = new PartControlPresenter(this, okaiDevice);
                }else if (okaiDevice.getDeviceType()==1)
                {
                    IClientSet = new KnapControlPresenter(this, okaiDevice);
                }else
                {
                    IClientSet = new CarControlPresenter(this, okaiDevice);
                }
                // Maps connect callbacks to BleDevConResultEvent codes. Connected posts 1;
                // disconnect error 0 posts 3 and error 1 posts 2. Error 2 only clears isConnected,
                // and any other error code does nothing.
                IClientSet.setOnConnectListener(new OnBleConnectListener() {
                    @Override
                    public void connected() {
                        // On this path, result 1 is posted without setting isConnected or the
                        // current device in OkDeviceManagerUtils; deviceConnected does both.
                        EventBus.getDefault().post(new BleDevConResultEvent(1, okaiDevice));
                    }

                    @Override
                    public void disConnected(int errorCode) {
                        switch (errorCode)
                        {
                            case 0:
                                okaiDevice.isConnected = false;
                                EventBus.getDefault().post(new BleDevConResultEvent(3, okaiDevice));
                                break;
                            case 1:
                                okaiDevice.isConnected = false;
                                EventBus.getDefault().post(new BleDevConResultEvent(2, okaiDevice));
                                break;
                            case 2:
                                okaiDevice.isConnected = false;
                                break;
                        }
                    }
                });
                IClientSet.connectDevice(okaiDevice.macAddress);
                break;
            //断开请求
            case 1:
                // Without a presenter there is nothing to disconnect, so a disconnect result
                // without a device is posted at once.
                if(IClientSet!=null)
                    IClientSet.disconnect();
                else
                    EventBus.getDefault().post(new BleDevConResultEvent(3));
                break;
            //连接超时
            case 2:
                // A timeout that arrives before any connect request is ignored.
                if(IClientSet!=null)
                    IClientSet.connectTimeOut();
                break;
        }
    }

    @Override
    protected void deviceDisConnectFailed(OKAIDevice device)
    {
        device.isConnected = false;
        EventBus.getDefault().post(new BleDevConResultEvent(3, device));
    }

    @Override
    protected void deviceConnectFailed(OKAIDevice device)
    {
        device.isConnected = false;
        EventBus.getDefault().post(new BleDevConResultEvent(2, device));
    }

    @Override
    protected void deviceDisconnect(OKAIDevice device)
    {
        device.isConnected = false;
        EventBus.getDefault().post(new BleDevConResultEvent(3, device));
    }

    @Override
    protected void deviceConnected(OKAIDevice device)
    {
        // The cast follows getDeviceType: type 1 must be a KnapDevice, type 2 a HelemetDevice and
        // any other type a CarDevice, or the cast throws ClassCastException. The device is
        // recorded as current before result 1 is posted.
        if (device.getDeviceType() == 1)
        {
            OkDeviceManagerUtils.getInstance().setCurrentKnapsackDevice((KnapDevice) device);
        } else if (device.getDeviceType() == 2)
        {
            OkDeviceManagerUtils.getInstance().setCurrentHelemetDevice((HelemetDevice) device);
        } else
        {
            OkDeviceManagerUtils.getInstance().setCurrentCarDevice((CarDevice) device);
        }
        device.isConnected = true;
        EventBus.getDefault().post(new BleDevConResultEvent(1, device));
    }

    @Override
    protected void discoverNewDevice(OKAIDevice device)
    {
        // Code 5 carries an OKAIDevice from list-mode scanning. Targeted scans post
        // RESULT_DISCOVER_DEV with the platform BluetoothDevice instead.
        EventBus.getDefault().post(new BleDevScanEvent(5, device));
    }

    @Override
    protected void discoverAimDevice(BluetoothDevice device)
    {
        EventBus.getDefault().post(new BleDevScanEvent(BleDevScanEvent.RESULT_DISCOVER_DEV, device));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDevScanEvent(BleDevScanEvent event)
    {
        if(event==null)
            return;
        // Each start code first sets the target name from event.obj, where null means list mode.
        // REQUEST_SCAN_DEV starts a platform scan, 6 starts SDK discovery and 9 starts the upgrade
        // scan.
        int code = event.code;
        switch (code)
        {
            case BleDevScanEvent.REQUEST_SCAN_DEV:
                setAimScanDevName((String) event.obj);
                startScanDev(1);
                break;
            case BleDevScanEvent.REQUEST_STOP_SCAN_DEV:
                // Stops platform scans only. SDK discovery started by code 6 ends through the base
                // listener.
                stopScanDev();
                break;
            case 6:
                setAimScanDevName((String) event.obj);
                startScanDev(0);
                break;

            case 9:
                setAimScanDevName((String) event.obj);
                startScanDev(2);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCmdSendEvent(CmdSendEvent event)
    {
        if(event==null)
            return;
        // Starts as an empty array, so a flag type other than the three cases goes on to sendCmd
        // with zero bytes.
        byte[] sendData = new byte[0];
        switch (event.baseCmdFlag.getType())
        {
            case CAR:
                sendData = ((CarPackage)event.object).packageData();
                break;
            case BACKPACK:
                sendData = ((KnapsackPackage)event.object).packageData();
                break;
            case HELMET:
                sendData = ((HelmetPackage)event.object).packageData();
                break;
        }
        LogUtils.i(TAG, "发送的指令："+Arrays.toString(sendData));
        // Short-circuit order checks for null data before the presenter. CmdResultEvent false is
        // posted for null package output, a missing presenter or a refused send; otherwise true is
        // posted.
        if(sendData==null || IClientSet==null || !IClientSet.sendCmd(event.baseCmdFlag, sendData))
        {
            EventBus.getDefault().post(new CmdResultEvent(event.cmd, false));
        }else
        {
            EventBus.getDefault().post(new CmdResultEvent(event.cmd, true));
        }
    }

    /**
     * 描述：升级动作
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upgradeActionEvent(UpgradeActionEvent upgradeActionEvent)
    {
        // Action 0 starts an upgrade, with the mode string picked by type: 0 is normal, 1 is MCU
        // and 3 is length. Any other action stops the upgrade, and only for type 0. Both branches
        // rely on IClientSet having been set by an earlier connect request.
        if(upgradeActionEvent==null)
            return;
        //开始升级
        if(upgradeActionEvent.action== 0)
        {
            //正常升级
            if(upgradeActionEvent.type==0)
            {
                IClientSet.upgradeDeviceControl(upgradeActionEvent.path, "normal");
            }else if(upgradeActionEvent.type==1)
            {
                IClientSet.upgradeDeviceControl(upgradeActionEvent.path, "MCU");
            }else if(upgradeActionEvent.type==3)
            {
                IClientSet.upgradeDeviceControl(upgradeActionEvent.path, "length");
            }
            else
            {
                logi("非法指令");
            }
        }
        // 停止升级
        else
        {
            if(upgradeActionEvent.type==0)
            {
                IClientSet.stopUpgradeDeviceControl();
            }else
            {
                logi("非法指令");
            }
        }
    }

}
