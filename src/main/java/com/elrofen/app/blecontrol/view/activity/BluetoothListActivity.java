/*
 * Lets the user find a nearby Bluetooth LE device, connect to it through BleService over EventBus,
 * unlock it with a password, and then open ControlActivity. Startup checks location permission and
 * makes sure the adapter is on, waiting for STATE_ON if it had to switch it on. It then binds the
 * service and starts an LE scan alongside a 500 ms timer, which leaves for ScanSelectActivity if
 * no named device shows up within about 15 s. Tapping a device posts a connect request, and a
 * connected event opens the password dialog. An unlock-success event records the device in the
 * local car_table and moves on.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.data.CarData;
import com.elrofen.app.blecontrol.police.db.SqlHelper;
import com.elrofen.app.blecontrol.police.event.BleComDataEvent;
import com.elrofen.app.blecontrol.bean.event.BleDevRequestConEvent;
import com.elrofen.app.blecontrol.service.BleService;
import com.elrofen.app.blecontrol.util.ExternalViewUtils;
import com.elrofen.app.blecontrol.view.adapter.BleAdapter;
import com.elrofen.app.blecontrol.view.custom.LoadingView;
import com.elrofen.baseapp.utils.CheckPermissionUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ToastUtil;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;
import com.elrofen.baseapp.view.dialog.DialogBgWhite;
import com.elrofen.baseapp.view.dialog.OnBgWhiteDialogListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述: 连接蓝牙界面
 */
public class BluetoothListActivity extends BasePerActivity implements View.OnClickListener {

    private static final String TAG = "BluetoothListActivity";
    private ImageView ivBack, ivReflush;
    private ListView lvAdd;
    private TextView tvNoPermission;
    private LoadingView lvScan;
    private ProgressDialog progressDialog;
    private Button btnSetPermission;
    private ConstraintLayout clScan, clBleList, clPermission;

    private Timer timerToScan;
    private TimerTask taskScan;
    /**
     * Cleared at each new scan and handed to BleAdapter. Item clicks read the chosen device from
     * it by position.
     */
    private List<BluetoothDevice> devList = new ArrayList<BluetoothDevice>();
    private BleAdapter mListAdapter;
    private ServiceConnection serviceConnection = null;
    private BluetoothAdapter bleAdapter;
    /**
     * Advanced by 3 on every timer tick. The scan gives up once it passes 90.
     */
    private int showPercent = 0;

    /**
     * Guards startTimerScan and endTimerScan so the timer is created only once and cancelled only
     * after it exists.
     */
    private boolean isTimerScan = false;  //是否开始搜索蓝牙设备

    /**
     * Set on every list tap before the connect request is posted. The connect, unlock and database
     * steps all read it afterwards.
     */
    private BluetoothDevice curDevice;

    private final String DB_NAME = "car.db";
    private final String TABLE_NAME = "car_table";

    /**
     * Runs for each advertisement the scan reports, and may report the same device many times.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallBack = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null) {
                return;
            }
            String name = device.getName();
            // Devices without a name are never shown.
            if (StringUtils.isEmpty(name)) {
                return;
            }
            // Logs the milliseconds elapsed since startScanDev stored time.
            LogUtils.e(TAG, "" + (System.currentTimeMillis() - time));
            LogUtils.i(TAG, "scan device:" + name);
            // The first named device switches the screen from the scanning panel to the list and
            // ends the give-up timer. The LE scan itself keeps running until stopScanDev.
            ViewUtils.showView(clBleList);
            ViewUtils.hideView(clScan);
            endTimerScan();
            int index = devList.indexOf(name + ":" + device.getAddress());
            if (index == -1) {
                mListAdapter.addDevice(device);
                mListAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Guards startScanDev and stopScanDev so startLeScan and stopLeScan are called in pairs.
     */
    private boolean isScanDev = false;
    /**
     * Set by initProgressDialog and cleared by the timeout threads once they cancel the dialog.
     */
    private boolean isProgress = false;
    /**
     * Waits for the adapter that enable() is switching on. Unregistered at STATE_ON or in
     * onDestroy.
     */
    private BroadcastReceiver bleOnReceiver;
    private SQLiteDatabase carDB;
    /**
     * Opens car.db at schema version 1 and is used only on unlock success.
     */
    private SqlHelper sqlHelper = new SqlHelper(this, DB_NAME, null, 1);
    /**
     * Start time of the current LE scan. It feeds only the elapsed-time log.
     */
    long time;


    @Override
    protected int getResId() {
        return R.layout.activity_bluetooth_list;
    }

    @Override
    protected void findView() {

        ivBack = findViewById(R.id.iv_back);
        ivReflush = findViewById(R.id.iv_reflush);
        lvAdd = findViewById(R.id.lv_add);
        clScan = findViewById(R.id.cl_scan);
        clBleList = findViewById(R.id.cl_blelist);
        lvScan = findViewById(R.id.lv_scan);
        clPermission = findViewById(R.id.cl_permission_set);
        tvNoPermission = findViewById(R.id.tv_no_permission);
        btnSetPermission = findViewById(R.id.btn_set_permission);
    }

    @Override
    protected void initView() {
        ivReflush.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnSetPermission.setOnClickListener(this);
        // The permission result arrives later through ensureLocationPermission or
        // refuseLocationPermission. Both paths end in openBleFuc or the permission panel.
        if (!hasLocationPermission()) {
            requestLocationPermission();
        } else {
            openBleFuc();
        }
        initList();
        // Needed for the connect-state and data events handled below, and unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_reflush:
                // Both the timer and the scan are stopped first, because startTimerScan and
                // startScanDev return early while their flags are still set. Without this, refresh
                // would not restart anything.
                endTimerScan();
                stopScanDev();
                startScanning();
                break;
            case R.id.iv_back:
                stopScanDev();
                startActivity(new Intent(this, ScanSelectActivity.class));
                finish();
                break;
            case R.id.btn_set_permission:
                if (hasLocationPermission()) {
                    openBleFuc();
                } else {
                    requestLocationPermission();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 is handled. RESULT_OK goes on to bind and scan, and any other
        // result shows the failure panel.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                LogUtils.i(TAG, "蓝牙再次请求成功");
                openBleSuccess();
            } else {
                LogUtils.i(TAG, "蓝牙再次请求失败");
                openBleFailed();
            }
        }
    }

    private void initList() {
        bleAdapter = BluetoothAdapter.getDefaultAdapter();
        mListAdapter = new BleAdapter(this, devList);
        lvAdd.setAdapter(mListAdapter);
        // Two listeners lead to the same step: the adapter's own click callback and a plain row
        // tap.
        mListAdapter.setOnClick(new BleAdapter.onListener() {
            @Override
            public void onClickListener(int position) {
                curDevice = devList.get(position);
                bleConnectionLoad();
            }
        });
        lvAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                curDevice = devList.get(position);
                bleConnectionLoad();
            }
        });

    }


    /**
     * 连接加载
     */
    private void bleConnectionLoad() {
        stopScanDev();
        LogUtils.i(TAG, "connectionSelect device is:" + curDevice.getName());
        //连接设备ble
        EventBus.getDefault().post((new BleDevRequestConEvent(0, curDevice.getAddress())));
        initProgressDialog();
        if (!isProgress) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ToastUtil.showShort(BluetoothListActivity.this, R.string.ble_not_conntion);
                    // Code 1 with a null address is posted whenever the user abandons a connection
                    // or unlock.
                    EventBus.getDefault().post((new BleDevRequestConEvent(1, null)));

                }
            });
        }

        // After 15000 ms this thread clears isProgress and cancels whatever dialog progressDialog
        // refers to at that moment.
        new Thread(new Runnable() {
            @Override
            public void run() { // 连接超时15s
                try {
                    Thread.sleep(15000);
                    isProgress = false;
                    progressDialog.cancel();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Takes one of three paths: no adapter at all shows the no-Bluetooth panel, a disabled adapter
     * is switched on, and an enabled one goes straight to openBleSuccess.
     */
    private void openBleFuc() {
        if (bleAdapter == null) {
            bleAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bleAdapter == null) {
            ToastUtil.showShort(this, "Bluetooth is not available!");
            ViewUtils.showView(clPermission);
            tvNoPermission.setText(R.string.no_ble);
            btnSetPermission.setText(R.string.not_use);
        } else if (!bleAdapter.isEnabled()) {
            // enable() returning true means switching on has begun. Scanning starts once the
            // adapter reports STATE_ON.
            if (bleAdapter.enable()) {
                LogUtils.i(TAG, "蓝牙打开成功");
                // The null check keeps a second call, such as from the permission button while the
                // adapter is still turning on, from registering another receiver.
                if (bleOnReceiver == null) {
                    bleOnReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                                // The receiver removes itself after the first STATE_ON, so
                                // openBleSuccess runs once per switch-on.
                                unregisterReceiver(this);
                                bleOnReceiver = null;
                                openBleSuccess();
                            }
                        }
                    };
                    registerReceiver(bleOnReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                }
            } else {
                LogUtils.i(TAG, "蓝牙打开失败");
                openBleFailed();
                // After a refused enable(), the user is sent to a system view to turn Bluetooth on
                // by hand.
                ExternalViewUtils.jumpToBleOpenView(this);
            }
        } else {
            LogUtils.i(TAG, "蓝牙已打开");
            openBleSuccess();
        }
    }

    private void openBleFailed() {
        LogUtils.i(TAG, "蓝牙启动失败");
        ViewUtils.showView(clPermission);
        tvNoPermission.setText(R.string.ble_open_fail);
        btnSetPermission.setText(R.string.open_ble);
    }

    /**
     * Can be reached more than once. initService and startTimerScan ignore repeat calls through
     * their own guards.
     */
    private void openBleSuccess() {
        LogUtils.i(TAG, "蓝牙启动成功");
        ViewUtils.hideView(clPermission);
        initService();
        startScanning();
    }

    private void initService() {
        // Only one binding is kept, and destroyService clears it.
        if (serviceConnection != null) {
            return;
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent ble = new Intent(this, BleService.class);
        // The service is started as well as bound, so it keeps running after this activity unbinds
        // in onDestroy.
        startService(ble);
        bindService(ble, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void startScanning() {
        ViewUtils.showView(clScan);
        ViewUtils.hideView(clBleList);
        showPercent = 0;
        startTimerScan();
    }

    private void startTimerScan() {
        if (isTimerScan) {
            return;
        }
        showPercent = 0;
        LogUtils.i(TAG, "开始扫描蓝牙设备");
        timerToScan = new Timer();
        // Runs on the Timer thread, where it only increments the counter. The check and any UI
        // work are posted to the main looper.
        taskScan = new TimerTask() {
            @Override
            public void run() {
                showPercent += 3;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With ticks at 0, 500, 1000 ms and so on, the 31st tick at 15000 ms
                        // brings the counter to 93. That is the first value over 90, so the user
                        // gets a toast and is sent back to ScanSelectActivity.
                        if (showPercent > 90) {
                            showPercent = 90;
                            ToastUtil.showShort(BluetoothListActivity.this, "Can't find Device!");
                            endTimerScan();
                            stopScanDev();
                            startActivity(new Intent(BluetoothListActivity.this, ScanSelectActivity.class));
                            finish();
                        }
                    }
                });
            }
        };
        // The flag is set before scheduling, so a second call made while the timer runs returns at
        // the guard.
        isTimerScan = true;
        timerToScan.schedule(taskScan, 0, 500);
        // Starting the timer also starts the LE scan, so the two always begin together.
        startScanBle();
    }

    private void endTimerScan() {
        if (!isTimerScan) {
            return;
        }
        isTimerScan = false;
        timerToScan.cancel();
        // The Timer and the TimerTask are both cancelled, and the scan animation is stopped.
        taskScan.cancel();
        lvScan.startAnimation(false);
    }


    private void startScanBle() {
        LogUtils.i(TAG, "开始搜索蓝牙设备");
        if (devList != null || !devList.isEmpty()) {
            devList.clear();
        }
        startScanDev();
    }

    private void startScanDev() {
        if (bleAdapter == null) {
            bleAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (isScanDev) {
            return;
        }
        time = System.currentTimeMillis();
        // The animation starts only with a real scan start, because the guard above returns first
        // when a scan is already running.
        lvScan.startAnimation(true);
        isScanDev = true;
        bleAdapter.startLeScan(mLeScanCallBack);
    }

    private void stopScanDev() {
        if (bleAdapter == null) {
            return;
        }
        if (!isScanDev) {
            return;
        }
        bleAdapter.stopLeScan(mLeScanCallBack);
        isScanDev = false;
        lvScan.startAnimation(false);
    }

    private void initProgressDialog() {
        // A new dialog is built on each call and replaces the field. The back key cancels it, but
        // touching outside does not.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.load));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling, rather than dismissing, fires any cancel listener set on the dialog.
                progressDialog.cancel();
            }
        });
        isProgress = true;
        progressDialog.show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The LE scan runs only while the activity is in the foreground. onResume restarts it, and
        // the isScanDev guard keeps that from starting it twice.
        stopScanDev();
        LogUtils.e(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanDev();
        LogUtils.e(TAG, "onResume");
    }

    private void destroyService() {
        if (serviceConnection == null) {
            return;
        }
        unbindService(serviceConnection);
        serviceConnection = null;
    }

    @Override
    protected void onDestroy() {
        // Order: timeout timer, BLE scan, service binding, state receiver, then EventBus.
        super.onDestroy();
        endTimerScan();
        stopScanDev();
        destroyService();
        if (bleOnReceiver != null) {
            // The receiver is still registered only when STATE_ON never arrived after enable().
            unregisterReceiver(bleOnReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void ensureLocationPermission() {
        // Called once location permission is granted.
        openBleFuc();
    }

    @Override
    protected void refuseLocationPermission() {
        ViewUtils.showView(clPermission);
        tvNoPermission.setText(getString(R.string.ble_open_fail));
        btnSetPermission.setText(getString(R.string.open_ble));
    }

    @Override
    protected void showRequestLocationDialog() {
        DialogBgWhite dialog = new DialogBgWhite(this, "Warning", "App need to Location Permission，Click \"Confirm\"enter system permission set view。", true);
        dialog.setOnDialogListener(new OnBgWhiteDialogListener() {
            @Override
            public void onConfirm(boolean isAbsTime) {
                // Confirm opens the system permission settings, and Cancel closes this screen.
                CheckPermissionUtils.requestJumpToPermissionSetView(BluetoothListActivity.this);
            }

            @Override
            public void onCancel(boolean isAbsTime) {
                finish();
            }
        });
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleConnectStateChangeEvent(BleDevRequestConEvent event) {
        if (event == null) {
            return;
        }

        // Only code 2 is acted on. Other connect-state codes are ignored here.
        if (event.code == 2) {
            if (progressDialog != null) {  //连接成功
                progressDialog.dismiss();
            }
            LogUtils.i(TAG, "currentDev:" + curDevice.getName() + " mac:" + curDevice.getAddress());
            // 解锁
            connectionUnlock();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleComDataEvent(BleComDataEvent event) {
        // Code 97 records the device and opens ControlActivity, code 114 only closes the progress
        // dialog, and every other code is ignored.
        switch (event.code) {
            case 97:   //解锁成功
                LogUtils.i(TAG, "解锁成功");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String mac = curDevice.getAddress();
                String time = getTime();
                CarData.name = curDevice.getName();
                CarData.time = time;
                // 存入本地 db 中
                carDB = sqlHelper.getWritableDatabase();
                // The mac column is the duplicate check. A device whose MAC is already stored
                // keeps its old row, including its time and pwd.
                Cursor query = carDB.query(TABLE_NAME, new String[]{"mac"}, "mac = ?", new String[]{mac}, null, null, null);
                if (query.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put("name", curDevice.getName());
                    values.put("mac", curDevice.getAddress());
                    values.put("state", CarData.STATE_OPEN);
                    values.put("time", time);
                    // The password stored here is the one connectionUnlock put into CarData before
                    // it requested the unlock.
                    values.put("pwd", CarData.oldPassword);
                    carDB.insert(TABLE_NAME, null, values);
                } else {
                    LogUtils.i(TAG, "数据库已存在" + curDevice.getName());
                }
                query.close();
                // The cursor, the database and the helper are all closed before leaving, and the
                // next unlock reopens them through getWritableDatabase.
                carDB.close();
                sqlHelper.close();
                startActivity(new Intent(this, ControlActivity.class));
                finish();

                break;
            case 114: // 解锁失败
                LogUtils.i(TAG, "解锁失败");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 弹出解锁密码输入框
     */
    private void connectionUnlock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.tool_dialog_unlock, null);
        builder.setView(view).create();
        // The dialog cannot be dismissed with back or an outside touch. The user must press exit
        // or enter a password.
        builder.setCancelable(false);
        AlertDialog show = builder.show();
        EditText etPwd = view.findViewById(R.id.et_pwd);
        TextView tvExit = view.findViewById(R.id.tv_exit);
        TextView tvUnlockCar = view.findViewById(R.id.tv_unlock_car);

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
                // Exit also posts code 1, which abandons the connection made for this device.
                EventBus.getDefault().post((new BleDevRequestConEvent(1, null)));
            }
        });
        tvUnlockCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = etPwd.getText().toString();
                // An empty password only shows a warning and leaves the dialog open.
                if (StringUtils.isEmpty(pwd)) {
                    ToastUtil.showShort(BluetoothListActivity.this, R.string.password_warn);
                } else {
                    // The MAC and password go into the shared CarData fields before code 33 is
                    // posted.
                    CarData.mac = curDevice.getAddress();
                    CarData.oldPassword = pwd;
                    LogUtils.e(TAG, "Mac = " + CarData.mac);
                    show.dismiss();
                    EventBus.getDefault().post(new BleComDataEvent(33));
                    initProgressDialog();
                    if (!isProgress) {

                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                EventBus.getDefault().post((new BleDevRequestConEvent(1, null)));
                                ToastUtil.showShort(BluetoothListActivity.this, R.string.password_error);
                            }
                        });
                    }

                    // Works the same way as the 15 s connect timeout but waits 20000 ms. A 97 or
                    // 114 event that comes sooner dismisses the dialog first.
                    new Thread(new Runnable() {
                        @Override
                        public void run() { // 连接超时 20s
                            try {
                                Thread.sleep(20000);
                                isProgress = false;
                                progressDialog.cancel();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        });

    }

    /**
     * 获取当前系统时间
     */
    public String getTime() {
        Calendar calendar = Calendar.getInstance();
        // Always uses GMT+8, whatever the device's own zone.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar.MONTH counts from 0, hence the +1. Parts are not zero-padded and two spaces
        // separate date from time, so the 5th of March at 9:07:03 becomes "3-5  9:7:3" after the
        // year.
        String date = String.valueOf(calendar.get(Calendar.YEAR)) + "-"
                + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "-"
                + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "  "
                + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.valueOf(calendar.get(Calendar.MINUTE)) + ":"
                + String.valueOf(calendar.get(Calendar.SECOND));
        return date;
    }
}
