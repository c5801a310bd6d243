/*
 * Runs a device search screen: a ten-second countdown is shown while scan results arrive over
 * EventBus as BleDevScanEvent code 5 and fill the list behind a RecyclerView. Tapping a result
 * stops the countdown and checks the device's serial with the server, then posts
 * BleDevRequestConEvent code 0 with its address. Once connection code 2 arrives, a lock command is
 * sent after five seconds and a 20-second reply timer starts. A CmdRevEvent ends that timer: cmdNo
 * 0 opens the Bluetooth password prompt, and a reply matching CmdFlag.CMD_NO - 1 binds the car and
 * opens ControlActivity. The isTimeStart and isTimerCon flags keep each countdown single and make
 * every stop call repeatable.
 */
package com.elrofen.app.blecontrol.view.activity.main.add;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.BlueCarBean;
import com.elrofen.app.blecontrol.bean.DeviceIsBanding;
import com.elrofen.app.blecontrol.bean.event.BleDevRequestConEvent;
import com.elrofen.app.blecontrol.bean.event.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.CmdSendEvent;
import com.elrofen.app.blecontrol.data.BLEConfig;
import com.elrofen.app.blecontrol.data.CarConfig;
import com.elrofen.app.blecontrol.data.CmdFlag;
import com.elrofen.app.blecontrol.policy.http.UserHttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnBandingDevice;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.main.MainActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.ControlActivity;
import com.elrofen.app.blecontrol.view.adapter.SearchCarAdapter;
import com.elrofen.app.blecontrol.view.dialog.BlueInputPassDialog;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SearchDeviceActivity";
    private ImageView ivScanBack;
    private ImageView ivScan;
    private TextView tvSearchState;
    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvResult;
    private RecyclerView rvDevice;
    private TextView tvSearchDevice;
    private TextView tvSearchHelp;
    private ConstraintLayout clConnection;
    private Timer timer;
    private SearchCarAdapter adapter;
    /**
     * Same list instance handed to SearchCarAdapter, so adding or clearing here changes what the
     * adapter shows on its next notify.
     */
    private List<BlueCarBean> list;
    /**
     * Set true when the password dialog is cancelled and reset to false on each new item tap.
     */
    private boolean isClickCancel = false;
    /**
     * Picks the password hint: false gives the plain prompt, true the wrong-password prompt; it
     * becomes true after any prompt is shown and is cleared only when a different address is
     * tapped.
     */
    private boolean isFirst = false;
    /**
     * The device last tapped; its address is posted for connecting and it is passed to
     * ControlActivity on success.
     */
    private BlueCarBean device;
    private ConstraintLayout clSearchFailedHelp;
    private TextView tvRetrySearch;
    private TextView tvRetrySearchHelp;
    //扫描中
    private int showPercent = 0;
    private TimerTask task;
    /**
     * True only while the scan countdown timer is scheduled; startTimeTaskScan and endTimerScan
     * both test it, so neither runs twice.
     */
    private boolean isTimeStart = false;
    //连接中参数
    private int showConPercent = 0;
    private Timer timerToCon;
    private TimerTask taskCon;
    /**
     * Same guard role as isTimeStart, for the connecting progress timer.
     */
    private boolean isTimerCon = false;
    private Dialog loadDialog;

    private Timer mTimer;
    /**
     * Holds the five-second post-connect delay; onDestroy clears it so the lock command is not
     * sent after the screen is gone.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left before a lock command counts as unanswered; set back to 20 on timeout and when
     * a reply arrives.
     */
    private int time = 20;
    private TimerTask timerTask;

    @Override
    protected int getResId() {
        return R.layout.activity_search_device;
    }

    @Override
    protected void findView() {
        ivScanBack = findViewById(R.id.iv_scan_back);
        ivScan = findViewById(R.id.iv_scan);
        tvSearchState = findViewById(R.id.tv_search_state);
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        tvResult = findViewById(R.id.tv_result);
        rvDevice = findViewById(R.id.rv_device);
        tvSearchDevice = findViewById(R.id.tv_search_device);
        tvSearchHelp = findViewById(R.id.tv_search_help);
        clConnection = findViewById(R.id.cl_connection);
        clSearchFailedHelp = findViewById(R.id.cl_search_failed_help);
        tvRetrySearch = findViewById(R.id.tv_retry_search);
        tvRetrySearchHelp = findViewById(R.id.tv_retry_search_help);
    }

    @Override
    protected void initData() {
        // Builds the list, adapter and click listener only once, even if initData runs again.
        if (adapter == null) {
            list = new ArrayList<>();
            adapter = new SearchCarAdapter(this, list);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            rvDevice.setLayoutManager(manager);
            rvDevice.setAdapter(adapter);
            adapter.setOnItemListener(new SearchCarAdapter.onItemClick() {
                @Override
                public void onItemClick(View view, int position) {
                    endTimerScan();
                    showProgressDialog(getString(R.string.connect));
                    // On the first tap device is null, so isFirst keeps its value; comparison is
                    // by address, so tapping the same device again keeps the wrong-password hint.
                    if (device != null && !device.getAddress().equals(list.get(position).getAddress())) {
                        // a different device was picked, so the password prompt starts fresh
                        isFirst = false;
                    }
                    device = list.get(position);
                    isClickCancel = false;
                    // The server check uses the serial number, while the connection request later
                    // uses the Bluetooth address of the same device.
                    requestIsBanding(list.get(position).getSn());

                }
            });
        }
    }

    @Override
    protected void initView() {
        ivScan.setOnClickListener(this);
        ivScanBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvSearchDevice.setOnClickListener(this);
        tvSearchHelp.setOnClickListener(this);
        tvRetrySearchHelp.setOnClickListener(this);
        tvRetrySearch.setOnClickListener(this);
        tvTitle.setText(R.string.car_manage);
        tvTitle.setTextColor(Color.parseColor("#004BDC"));
        ivScan.setClickable(true);
        ViewUtils.hideView(clConnection);
        startTimeTaskScan();
        // Registering before any result can arrive lets onScanEvent and the other subscribers
        // receive events; the isRegistered check avoids a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Every route away from this screen except the help pages stops the scan countdown first;
        // iv_back leaves without calling endTimerScan, though onDestroy does it later.
        switch (view.getId()) {
            case R.id.iv_back:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.iv_scan_back:
                endTimerScan();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.iv_scan:
                endTimerScan();
                startActivity(new Intent(this, ScanCodeActivity.class));
                finish();
                break;
            case R.id.tv_search_device:
                endTimerScan();
                // Code 2 is posted before the restart, and the list is emptied so earlier results
                // do not stay counted in the result total.
                EventBus.getDefault().post(new BleDevScanEvent(2, null));
                list.clear();
                ivScan.setClickable(true);
                ViewUtils.hideView(clConnection);
                startTimeTaskScan();
                break;
            case R.id.tv_search_help:
                Intent intent = new Intent(this, ScanHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_retry_search:
                // Retrying does not clear the list, and has no effect beyond hiding the help panel
                // if a countdown is already running.
                startTimeTaskScan();
                break;
            case R.id.tv_retry_search_help:
                Intent intent1 = new Intent(this, ScanHelpActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    private void startTimeTaskScan() {
        ViewUtils.hideView(clSearchFailedHelp);
        // The help panel is hidden even when a countdown is already running and nothing new is
        // scheduled.
        if (isTimeStart) {
            return;
        }
        // Worked example: the first tick runs at once and shows 9, then 8, and so on; the tick
        // that takes the value to -1 (about ten seconds in) clamps it to 0, stops the timer, posts
        // code 2 and shows the failed-search help.
        showPercent = 10;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                showPercent--;
                LogUtils.i(TAG, "倒计时进度：" + showPercent);
                // Timer ticks run on a background thread, so the text update and the end handling
                // are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (showPercent < 0) {
                            showPercent = 0;
                            endTimerScan();
                            EventBus.getDefault().post(new BleDevScanEvent(2, null));
                            ViewUtils.showView(clSearchFailedHelp);
                            return;
                        }
                        tvSearchState.setText(String.format(Locale.US, getString(R.string.dev_scan), showPercent));
                    }
                });
            }
        };
        isTimeStart = true;
        timer.schedule(task, 0, 1000);
        // Code 1 is posted after the timer is scheduled and the flag set, so a later endTimerScan
        // can always find the timer and task.
        EventBus.getDefault().post(new BleDevScanEvent(1, null));
    }

    private void endTimerScan() {
        if (!isTimeStart) {
            return;
        }
        isTimeStart = false;
        // Cancelling the Timer drops all its scheduled work; the task is cancelled as well.
        timer.cancel();
        task.cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(BleDevScanEvent event) {
        // Only code 5 is handled; its obj is cast to BlueCarBean without a type check.
        switch (event.code) {
            case 5:
                ivScan.setClickable(false);
                ViewUtils.showView(clConnection);
                // The first result ends the countdown, and later results are still added; nothing
                // filters out a device that is posted twice.
                endTimerScan();
                BlueCarBean bean = (BlueCarBean) event.obj;
                list.add(bean);
                adapter.notifyDataSetChanged();
                // The result count is the list size, so it includes every entry added since the
                // last clear.
                tvResult.setText(String.format(Locale.US, getString(R.string.scan_result), list.size()));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevRequestConEvent event) {
        switch (event.code) {
            case 2:
                LogUtils.i(TAG, "连接成功");
                endTimerCon();
                // Five seconds after the connection is reported, lock state is zeroed, a lock
                // command is posted and startTimer waits for its reply.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CarConfig.allLock=0;
                        EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_CAR_LOCK));
                        startTimer();
                    }
                },5000);

                break;
            // Codes 3, 4 and 5 all close the loading dialog and stop the connecting timer; only
            // their log text differs.
            case 3:
                LogUtils.i(TAG, "连接失败");
                hideProgressDialog();
                endTimerCon();
                break;
            case 4:
                LogUtils.i(TAG, "断开连接");
                hideProgressDialog();
                endTimerCon();
                break;
            case 5:
                LogUtils.i(TAG, "断开连接失败");
                hideProgressDialog();
                endTimerCon();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
        endTimerScan();
        // Code 2 is posted on every destroy, whether or not a scan countdown was running.
        EventBus.getDefault().post(new BleDevScanEvent(2, null));
        endTimerCon();
        // Passing null removes every pending callback on this handler, including the delayed lock
        // command.
        delayHandler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endTimerScan();
            EventBus.getDefault().post(new BleDevScanEvent(2, null));
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        // The back key still reaches the base handling after this screen has started MainActivity
        // and finished.
        return super.onKeyDown(keyCode, event);
    }

    private void showDialogConnecting(String stringName) {
        ViewUtils.hideView(clConnection);
        initViewGroup(R.layout.alert_connecting);
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvState = findViewById(R.id.tv_state);
        tvName.setText(stringName);
        // A second call adds a new overlay and sets the name, but keeps the existing timer and its
        // percentage.
        if (isTimerCon) {
            return;
        }
        showConPercent = 0;
        LogUtils.i(TAG, "开始扫描蓝牙设备");
        timerToCon = new Timer();
        taskCon = new TimerTask() {
            @Override
            public void run() {
                showConPercent++;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Worked example: ticks every 500 ms add one, so the value passes 100 on
                        // the 101st tick, about 50 seconds in; it is clamped to 100, the timer
                        // stops and the failure help and toast are shown.
                        if (showConPercent > 100) {
                            showConPercent = 100;
                            endTimerCon();
                            ViewUtils.showView(clSearchFailedHelp);
                            ToastUtils.showToastView(SearchDeviceActivity.this, getString(R.string.connect_failed));
                            return;
                        }
                        tvState.setText(String.format(Locale.US, getString(R.string.connecting), showConPercent));
                    }
                });
            }
        };
        isTimerCon = true;
        timerToCon.schedule(taskCon, 0, 500);
    }

    private void startTimer() {
        // Any earlier reply timer and task are cancelled first, so only one countdown of time runs
        // at once.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        //创建新的计时器任务
        mTimer = new Timer();
        // The task cancels the timer it was created with, not whatever mTimer holds when it fires.
        final Timer currentTimer = mTimer;
        timerTask = new TimerTask() {
            public void run() {
                // Worked example: with time at 20 the first run is immediate and each run
                // subtracts one, so the check sees 0 on the 21st run, about 20 seconds after
                // start; it then posts code 1 and closes the dialog.
                if (time == 0) {
                    //主线程执行
                    new android.os.Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new BleDevRequestConEvent(1, null));
                                    Log.i(TAG, "连接失败");
                                    ToastUtils.showToastView(SearchDeviceActivity.this, getString(R.string.connect_failed));
                                    hideProgressDialog();
                                }
                            });
                    // Reset so the next startTimer counts the full 20 seconds again.
                    time = 20;
                    currentTimer.cancel();
                    return;
                }
                time--;
            }
        };
        //发送计时器任务
        mTimer.schedule(timerTask, 0, 1000);
    }

    private void endTimerCon() {
        if (!isTimerCon) {
            return;
        }
        isTimerCon = false;
        // Both the Timer and its task are cancelled; the flag is cleared first so a later start
        // can schedule a new pair.
        timerToCon.cancel();
        taskCon.cancel();
    }

    private ViewGroup rootView;
    private ViewGroup contentContainer;
    private ViewGroup decorView = null;

    private void initViewGroup(int layoutReId) {
        // The content container is centred and only as tall as its content, while the shade root
        // fills the whole window.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        LayoutInflater inflater = LayoutInflater.from(this);
        // The decor view is looked up once and reused by later calls and by dismissViewGroup.
        if (decorView == null) {
            decorView = (ViewGroup) getWindow().getDecorView();
        }
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // The status bar becomes transparent and content is laid out behind it, so the shade can
        // also cover that area.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Inflating with the parent but without attaching gives correct layout params; the view is
        // added by hand below.
        rootView = (ViewGroup) inflater.inflate(R.layout.tools_base_shade, decorView, false);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentContainer = rootView.findViewById(R.id.content_container);
        contentContainer.setLayoutParams(params);
        // Each call adds a new shade, and rootView refers only to the latest one.
        decorView.addView(rootView);
        LayoutInflater.from(this).inflate(layoutReId, contentContainer);
    }

    private void dismissViewGroup() {
        // Removal is posted to the decor view's queue rather than done at once; only the latest
        // rootView is removed.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(rootView);
            }
        });
    }

    public void showProgressDialog(String msg) {
        loadDialog = LoadDialog.createLoadingDialog(this, getString(R.string.connect));
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    private void requestIsBanding(String sn) {
        UserHttpManager.requestDeviceIsBanding(sn, new OnBandingDevice() {
            @Override
            public void backSuccess(DeviceIsBanding deviceIsBanding) {
                // With e equal to 0, both branches post connection code 0 for the tapped address;
                // a result of 1 first stores the server's password in BLEConfig.PWD.
                if (deviceIsBanding.getE() == 0) {
                    if (deviceIsBanding.getData().getResult() == 1) {
                        BLEConfig.PWD = deviceIsBanding.getData().getPwd();
                        EventBus.getDefault().post(new BleDevRequestConEvent(0, device.getAddress()));
                    } else {
                        EventBus.getDefault().post(new BleDevRequestConEvent(0, device.getAddress()));
                    }
                } else {
                    hideProgressDialog();
                    ToastUtils.showToastView(SearchDeviceActivity.this, getString(R.string.dev_binded));
                }
            }

            @Override
            public void backFail(int e, String m) {
                // Error 100006 makes the app fetch its RSA data and then repeat the same check for
                // the same serial; if that fetch fails, nothing else happens here.
                if (e == 100006) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int e, int n, String m) {
                            requestIsBanding(sn);
                        }

                        @Override
                        public void backFail(int e, String m) {

                        }
                    });
                } else if (e == 200402) {
                    //设备已被绑定
                    hideProgressDialog();
                    ToastUtils.showToastView(SearchDeviceActivity.this, getString(R.string.dev_binded));
                } else {
                    hideProgressDialog();
                    ToastUtils.showToastView(SearchDeviceActivity.this, m);
                }
            }
        });
    }

    private void requestBindingCar(String imei) {
        Log.i("imei", imei);
        // An empty IMEI returns before any request is sent.
        if (imei.equals("")) return;
        UserHttpManager.requestBindingCar(156, imei, new OnBandingDevice() {
            @Override
            public void backSuccess(DeviceIsBanding deviceIsBanding) {

            }

            @Override
            public void backFail(int e, String m) {

            }
        });
    }

    private void showPermissionDialog() {
        String hint;
        // isFirst is true after a prompt has been shown for this device, so the next prompt uses
        // the wrong-password text.
        if (isFirst) {
            hint = "蓝牙密码错误,请输入";
        } else {
            hint = "输入蓝牙密码";
        }
        BlueInputPassDialog dialog = new BlueInputPassDialog(this, hint);
        dialog.setOnClickCancelListener(new BlueInputPassDialog.OnClickCancelListener() {
            @Override
            public void cancel() {
                isClickCancel = true;
                EventBus.getDefault().post(new BleDevRequestConEvent(1, null));
            }

            @Override
            public void confirm(String pwd) {
                dialog.dismiss();
                BLEConfig.PWD = pwd;
                CarConfig.allLock=0;
                EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_CAR_LOCK));
                SearchDeviceActivity.this.showProgressDialog("正在连接");
                startTimer();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Set after the dialog is shown, so the next prompt for this device shows the
        // wrong-password hint.
        isFirst = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnEvent(CmdRevEvent event) {
        Log.i("收到的响应", event.object.cmdNo + ":" + (CmdFlag.CMD_NO - 1));
        // Any reply stops the 20-second timeout; time is restored to 20 only if a task was ever
        // created.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null) {
            time = 20;
            timerTask.cancel();
        }
        // A cmdNo of 0 leads to the password prompt.
        if (event.object.cmdNo == 0) {
            hideProgressDialog();
            showPermissionDialog();
        } else if (event.object.cmdNo == CmdFlag.CMD_NO - 1) {
            // A reply with a nonempty errMsg closes the loading dialog and shows the message.
            if (event.object.errMsg != null && !event.object.errMsg.equals("")) {
                hideProgressDialog();
                ToastUtils.showToastView(SearchDeviceActivity.this, event.object.errMsg);
                return;
            }
            // Without a selected device, no binding or navigation happens, but the screen still
            // finishes.
            if (device != null) {
                requestBindingCar(device.getSn());
                hideProgressDialog();
                Intent intent = new Intent(SearchDeviceActivity.this, ControlActivity.class);
                intent.putExtra("carInformation", device);
                startActivity(intent);
            }
            finish();
        }
    }
}
