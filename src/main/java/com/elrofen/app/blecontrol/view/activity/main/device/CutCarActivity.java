/*
 * Lets the user move the Bluetooth link to another of their cars. It loads the car list over HTTP.
 * Tapping a car with a different SN starts a scan of about ten seconds, then uses connection
 * events to link to the scanned device whose SN matches. It then sends a lock command, and the
 * reply to that command finishes the switch. All Bluetooth work goes through EventBus: the
 * activity posts scan, connection and command events, and handles scan results, connection states
 * and command replies on the main thread. Two java.util.Timer countdowns drive the steps, one for
 * the scan and one as a reply watchdog, and isClickCancel, bean and isFirst carry state between
 * the callbacks.
 */
package com.elrofen.app.blecontrol.view.activity.main.device;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.BlueCarBean;
import com.elrofen.app.blecontrol.bean.CarInformation;
import com.elrofen.app.blecontrol.bean.event.BleDevRequestConEvent;
import com.elrofen.app.blecontrol.bean.event.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.UpdateSwitchThing;
import com.elrofen.app.blecontrol.data.BLEConfig;
import com.elrofen.app.blecontrol.data.CarConfig;
import com.elrofen.app.blecontrol.data.CarRunState;
import com.elrofen.app.blecontrol.data.CmdFlag;
import com.elrofen.app.blecontrol.policy.http.UserHttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnUserCarInfoBack;
import com.elrofen.app.blecontrol.view.activity.main.MainActivity;
import com.elrofen.app.blecontrol.view.adapter.DeviceSwitchAdapter;
import com.elrofen.app.blecontrol.view.dialog.BlueInputPassDialog;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.ToastUtil;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CutCarActivity extends BaseActivity {
    private static final String TAG = "CutCarActivity";
    private RecyclerView recyclerView;
    private DeviceSwitchAdapter adapter;
    /**
     * Cars returned by the HTTP request; it is refilled in place, so the adapter keeps working on
     * the same list instance.
     */
    private List<CarInformation.DataBeanX.DataBean> mlist;
    private ImageView iv_device_add, iv_close;
    private Dialog loadDialog;
    /**
     * Scan countdown. It is set to 10 at scan start and lowered once a second on the timer thread,
     * and the scan ends on the tick that takes it below zero.
     */
    private int showPercent = 0;
    /**
     * Guards startTimeTaskScan so a second tap cannot start another scan while one runs;
     * endTimerScan clears it.
     */
    private boolean isTimeStart = false;
    private Timer timer;
    private TimerTask task;
    private TimerTask timerTask;
    private Timer mTimer;
    /**
     * Watchdog count for a command reply. startTimer counts down from its current value, and the
     * value is put back to 5 on timeout and on every reply.
     */
    private int time = 5;
    /**
     * Devices found in the current scan; cleared at each scan start and searched by goToConnect
     * when the scan ends.
     */
    private List<BlueCarBean> mlist1;
    /**
     * Scanned device matched to the chosen SN, used both for reconnecting after a disconnect and
     * as the payload of UpdateSwitchThing.
     */
    private BlueCarBean bean;
    /**
     * When true, a disconnect event does not trigger a reconnect. Back, the password dialog's
     * cancel and the watchdog timeout set it, and goToConnect clears it.
     */
    private boolean isClickCancel = false;
    private BlueInputPassDialog dialog;
    private String pwd;
    /**
     * False until a password dialog has been shown for the current choice; after that, further
     * dialogs show the password error text.
     */
    private boolean isFirst = false;
    /**
     * SN of the tapped car, compared against each scanned device's SN.
     */
    private String selectImei;
    private boolean isInterrupt = false;
    /**
     * Runs the delayed lock command after a connection; onDestroy clears it so the command is not
     * sent after the screen closes.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void findView() {
        recyclerView = findViewById(R.id.recyclerView);
        iv_device_add = findViewById(R.id.iv_device_add);
        iv_close = findViewById(R.id.iv_close);
    }

    @Override
    protected void initData() {
        mlist = new ArrayList<>();
        mlist1 = new ArrayList<>();
        adapter = new DeviceSwitchAdapter(mlist, this);
        adapter.setOnItemListener(new DeviceSwitchAdapter.onItemClick() {
            @Override
            public void onItemClick(int position, String sn) {
                // Tapping the car that is already current, as given by the SN intent extra, just
                // closes the screen.
                if (!sn.equals(getIntent().getStringExtra("SN"))) {
                    // Each choice resets isFirst, so the first password dialog shows the normal
                    // prompt instead of the error text.
                    isFirst = false;
                    selectImei = sn;
                    showProgressDialog(getString(R.string.connect));
                    startTimeTaskScan();
                } else {
                    finish();
                }
            }
        });
        adapter.setCurrentSn(getIntent().getStringExtra("SN"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Both callbacks close the loading dialog opened in initView. An empty result leaves the
        // list empty and only prompts to add a device, while a failure closes the screen.
        UserHttpManager.requestGetUserCarInfo(new OnUserCarInfoBack() {
            @Override
            public void backSuccess(List<CarInformation.DataBeanX.DataBean> carInfoByPhoneBeanlist) {
                hideProgressDialog();
                if (carInfoByPhoneBeanlist.size() == 0) {
                    ToastUtil.showShort(CutCarActivity.this, getString(R.string.add_deivce));
                } else {
                    mlist.clear();
                    mlist.addAll(carInfoByPhoneBeanlist);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void backFail(int errorCode, String msg) {
                hideProgressDialog();
                ToastUtil.showShort(CutCarActivity.this, getString(R.string.get_fialed));
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        iv_device_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CutCarActivity.this, MainActivity.class));
                finish();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registration is checked first because EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showProgressDialog(getString(R.string.later));
    }


    /**
     * Each call builds a new loading dialog and overwrites loadDialog, so hideProgressDialog acts
     * on the one created last.
     */
    public void showProgressDialog(String msg) {
        loadDialog = LoadDialog.createLoadingDialog(this, msg);
        loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back stops the scan and its timer, drops any live link without a reconnect,
                // closes the loading dialog and consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    isInterrupt = true;
                    isClickCancel = true;
                    endTimerScan();
                    hideProgressDialog();
                    EventBus.getDefault().post(new BleDevScanEvent(2, null));
                    if (CarRunState.isConnect) {
                        EventBus.getDefault().post(new BleDevRequestConEvent(1, null));
                    }
                    return true;
                }

                return false;
            }
        });
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    /**
     * Ticks run every second starting at once. From 10, the first tick gives 9 and the eleventh
     * gives -1, about 10 s in. The decrement runs on the Timer thread and the check on the main
     * thread; at the end the scan is stopped and either goToConnect runs or a not-found toast
     * appears.
     */
    private void startTimeTaskScan() {
        if (isTimeStart) {
            return;
        }
        // Results from any earlier scan are dropped so only this scan's devices are matched.
        mlist1.clear();
        showPercent = 10;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                showPercent--;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showPercent < 0) {
                            showPercent = 10;
                            endTimerScan();
                            EventBus.getDefault().post(new BleDevScanEvent(2, null));
                            if (mlist1.size() != 0) {
                                goToConnect();
                            } else {
                                hideProgressDialog();
                                ToastUtil.showShort(CutCarActivity.this, getString(R.string.not_find_ble));
                            }
                        }
                    }
                });
            }
        };
        isTimeStart = true;
        timer.schedule(task, 0, 1000);
        // The scan request is posted only after the timer is scheduled. Results arrive as code 5
        // scan events handled by onScanEvent.
        EventBus.getDefault().post(new BleDevScanEvent(1, null));
    }

    /**
     * Takes the first scanned device whose SN equals selectImei and stores it in bean. If it has
     * an address, isClickCancel is cleared and a code 1 request is posted; when a code 4 event
     * then arrives, onConEvent posts a code 0 request carrying bean's address. With no match, the
     * dialog closes with a not-found toast.
     */
    private void goToConnect() {
        boolean f = false;
        String address = null;
        for (int i = 0; i < mlist1.size(); i++) {
            if (selectImei.equals(mlist1.get(i).getSn())) {
                f = true;
                address = mlist1.get(i).getAddress();
                bean = mlist1.get(i);
                break;
            }
        }

        if (f) {
            if (address != null) {
                isClickCancel = false;
                EventBus.getDefault().post(new BleDevRequestConEvent(1, null));
            }
        } else {
            hideProgressDialog();
            ToastUtil.showShort(this, getString(R.string.not_find_device));
        }
    }

    /**
     * Code 2 waits 5 s, sends the lock command with allLock 0 and starts the reply watchdog. Code
     * 3 ends with a failure toast. Code 4 reconnects to bean unless isClickCancel is set. Code 5
     * only stops the scan timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevRequestConEvent bleDevRequestConEvent) {
        switch (bleDevRequestConEvent.code) {
            case 2:// 连接成功
                LogUtils.i(TAG, "连接成功");
                endTimerScan();
                // The 5 s delay goes through delayHandler so onDestroy can drop it.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CarConfig.allLock = 0;
                        EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_CAR_LOCK));
                        startTimer();
                    }
                }, 5000);
                break;
            case 3:// 连接失败

                LogUtils.i(TAG, "连接失败");
                endTimerScan();
                hideProgressDialog();
                ToastUtil.showShort(CutCarActivity.this, getString(R.string.connect_failed));
                break;
            case 4:// 断开连接
                LogUtils.i(TAG, "断开连接");
                if (isClickCancel) {//取消连接 不重连
                    return;
                }
                if (bean != null) {
                    EventBus.getDefault().post(new BleDevRequestConEvent(0, bean.getAddress()));
                }
                break;
            case 5:// 断开连接失败
                LogUtils.i(TAG, "断开连接失败");
                endTimerScan();
                break;
        }
    }

    // 开始倒计时
    private void startTimer() {
        // Any previous watchdog is cancelled first so only one countdown lowers time. Each tick
        // lowers time until it reads 0; from 5 that is the sixth tick, about 5 s in. The link is
        // then marked cancelled so the disconnect does not reconnect, a code 1 request and a
        // failure toast follow, and the timer stops.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        mTimer = new Timer();
        // The task cancels the timer captured here, not mTimer, which may by then refer to a newer
        // timer or be null.
        final Timer currentTimer = mTimer;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (time == 0) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isClickCancel = true;
                            EventBus.getDefault().post(new BleDevRequestConEvent(1, null));
                            ToastUtil.showShort(CutCarActivity.this, getString(R.string.connect_failed));
                            hideProgressDialog();
                        }
                    });
                    // time is reset on the timer thread before the timer stops, ready for the next
                    // startTimer.
                    time = 5;
                    currentTimer.cancel();
                    return;
                }
                time--;
            }
        };
        mTimer.schedule(timerTask, 0, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(BleDevScanEvent bleDevScanEvent) {
        switch (bleDevScanEvent.code) {
            case 5:// 搜索到一条设备
                // Only code 5 is handled. Each found device is cast to BlueCarBean and appended,
                // duplicates included, until the next scan clears the list.
                mlist1.add((BlueCarBean) bleDevScanEvent.obj);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnEvent(CmdRevEvent cmdRevEvent) {
        // Any command reply stops the watchdog and puts time back to 5.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null) {
            time = 5;
            timerTask.cancel();
        }
        // cmdNo 0 asks for the password, and a reply with cmdNo CMD_NO - 1 to the lock command
        // completes the switch; any other reply only stops the watchdog.
        if (cmdRevEvent.object.cmdNo == 0) {
            hideProgressDialog();
            showPermissionDialog();
        } else if (cmdRevEvent.object.cmdNo == CmdFlag.CMD_NO - 1 && cmdRevEvent.object.cmd == CmdFlag.CMD_CAR_LOCK) {
            // A reply with a non-empty errMsg leaves the screen open, closes the loading dialog and
            // shows the message.
            if (cmdRevEvent.object.errMsg != null && !cmdRevEvent.object.errMsg.equals("")) {
                hideProgressDialog();
                ToastUtil.showShort(this, cmdRevEvent.object.errMsg);
                return;
            }
            // With bean set, the matched device goes out in UpdateSwitchThing and the screen
            // closes; without it a failure toast shows and the screen still closes.
            if (bean != null) {
                hideProgressDialog();
                EventBus.getDefault().post(new UpdateSwitchThing(bean));
                finish();
            } else {
                ToastUtil.showShort(this, getString(R.string.connect_failed));
            }
            finish();
        }
    }

    // 输入密码的对话框
    private void showPermissionDialog() {
        String content;
        // Because isFirst is set once a dialog shows, any later request for the same choice shows
        // the error text.
        if (isFirst) {
            content = getString(R.string.ble_pwd_error);
        } else {
            content = getString(R.string.et_ble_pwd);
        }

        // An older dialog is dismissed only while it is still showing, and is then replaced.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        dialog = new BlueInputPassDialog(this, content);
        dialog.setOnClickCancelListener(new BlueInputPassDialog.OnClickCancelListener() {
            @Override
            public void cancel() {
                // isClickCancel is set before the code 1 request so onConEvent does not reconnect
                // when the disconnect arrives.
                isClickCancel = true;
                EventBus.getDefault().post(new BleDevRequestConEvent(1, null));
            }

            @Override
            public void confirm(String pass) {
                dialog.dismiss();
                // The typed password goes into BLEConfig.PWD and allLock is set to 1 before the
                // lock command is resent. The watchdog then waits for its reply.
                BLEConfig.PWD = pass;
                CarConfig.allLock = 1;
                EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_CAR_LOCK));
                showProgressDialog(getString(R.string.connect));
                startTimer();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        isFirst = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
        // Cancels the scan timer, the delayed lock command and the watchdog before stopping the
        // scan and leaving EventBus.
        endTimerScan();
        delayHandler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        EventBus.getDefault().post(new BleDevScanEvent(2, null));
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * The null checks let this run before any scan has started. A cancelled Timer is not reused:
     * startTimeTaskScan creates a new one.
     */
    private void endTimerScan() {
        isTimeStart = false;
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_switch_car;
    }
}
