/*
 * Shows live vehicle readings and sends control commands to the vehicle as EventBus events. A
 * main-thread Handler posts a poll event every 2 seconds. Replies arrive in onBleComDataEvent:
 * code 110 carries a status string that queryData parses into speed, mileage, battery and light
 * fields, and panelTask then pushes them to the dials. Each user command (lock slide, locate,
 * sport mode, light, speed limit) first stops the poll and then posts its event, and all of them
 * except the speed limit open a progress dialog. Reply codes close that dialog and restart the
 * poll through endCommandWait. SetData.isSwShow chooses km or mile display, and code 98 marks the
 * car record in car.db and returns to the car list.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.data.CarData;
import com.elrofen.app.blecontrol.data.SetData;
import com.elrofen.app.blecontrol.police.db.SqlHelper;
import com.elrofen.app.blecontrol.police.event.BleComDataEvent;
import com.elrofen.app.blecontrol.bean.event.BleDevRequestConEvent;
import com.elrofen.app.blecontrol.police.share.ShareUtils;
import com.elrofen.app.blecontrol.view.custom.BatteryView;
import com.elrofen.app.blecontrol.view.custom.CircleProgressBar;
import com.elrofen.app.blecontrol.view.custom.ElectricProgressBar;
import com.elrofen.app.blecontrol.view.custom.SlideButton;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.ToastUtil;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ControlActivity";

    private ImageView ivHome;
    private ImageView ivSet;
    private TextView tvGear;
    private TextView tvElectric;
    private TextView tvView;
    private TextView tvCur;
    private TextView tvRemain;
    private TextView tvAll;
    private ConstraintLayout clSearchCar;
    private ImageView ivLed;
    private ConstraintLayout clSport;

    private CircleProgressBar cpbView;
    private ElectricProgressBar cpbElectric;

    private TickSeekBar tsbSweep;
    private TickSeekBar tsbSweep1;

    private BatteryView batteryView;

    private SlideButton sbLock;
    private ConstraintLayout clLight;
    private TextView tvSport;

    /**
     * Set to true by initProgressDialog and cleared by a speed-limit change or by the lock timeout
     * thread, which keeps looping while this is true.
     */
    private boolean isProgress = false;
    private boolean isLight = false;

    /**
     * Speed limit in the unit currently shown (km/h when SetData.isSwShow is set). It is loaded
     * from ShareUtils at start and saved only when reply 101 arrives.
     */
    private int gear;

    private ProgressDialog progressDialog;

    @Override
    protected void findView() {
        ivHome = findViewById(R.id.iv_home);
        ivSet = findViewById(R.id.iv_set);
        tvGear = findViewById(R.id.tv_gear);
        tvElectric = findViewById(R.id.tv_electric);
        tvView = findViewById(R.id.tv_view);
        tvCur = findViewById(R.id.tv_cur);
        tvRemain = findViewById(R.id.tv_ride_time);
        tvAll = findViewById(R.id.tv_all);
        clSearchCar = findViewById(R.id.cl_search_car);
        ivLed = findViewById(R.id.iv_led);
        clSport = findViewById(R.id.cl_sport);

        cpbView = findViewById(R.id.cpb_view);
        cpbElectric = findViewById(R.id.cpb_electric);

        tsbSweep = findViewById(R.id.tsb_sweep);
        tsbSweep1 = findViewById(R.id.tsb_sweep1);

        batteryView = findViewById(R.id.bv_electric);

        sbLock = findViewById(R.id.sb_lock);
        clLight = findViewById(R.id.cl_light);
        tvSport = findViewById(R.id.tv_sport);
    }

    @Override
    protected void initView() {
        ivSet.setOnClickListener(this);
        ivHome.setOnClickListener(this);
        clSearchCar.setOnClickListener(this);
        clSport.setOnClickListener(this);
        clLight.setOnClickListener(this);

        // The Handler is created on the main thread, so the poll runnable runs there. Every
        // command path removes it first so polls don't interleave with the command. Each command
        // reply (codes 100 to 105 and 113) posts it again through endCommandWait.
        mHandler = new Handler();
        // Polls the vehicle data every 2 seconds
        runnable = new Runnable() {
            @Override
            public void run() {
                // Event code 40 asks for status. Its reply comes back as code 110, whose string
                // queryData parses.
                EventBus.getDefault().post(new BleComDataEvent(40));
                // The runnable reschedules itself, so one post starts a chain that runs until
                // removeCallbacks is called.
                mHandler.postDelayed(this, 2000);
            }
        };
        mHandler.post(runnable);

        sbLock.setOnSlideListender(new SlideButton.OnSlideListender() {
            @Override
            public void onStatusChange(boolean status) {
                mHandler.removeCallbacks(runnable);
                EventBus.getDefault().post(new BleComDataEvent(32));
                initProgressDialog();
                if (!isProgress) {
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            sbLock.setChecked(false);
                            mHandler.post(runnable);
                            ToastUtil.showShort(ControlActivity.this, R.string.lockfail);
                        }
                    });
                }
                // Sleeps 20 seconds, then clears isProgress and cancels the dialog, so a lock
                // command with no reply closes its dialog after that time.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (isProgress) {
                            try {
                                Thread.sleep(20000);
                                isProgress = false;
                                progressDialog.cancel();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }).start();

            }
        });
        // The saved limit goes to both bars first, because limitSweep only then decides which of
        // the two bars is visible.
        gear = ShareUtils.getLimitValue(this);
        tsbSweep.setProgress(gear);
        tsbSweep1.setProgress(gear);
        limitSweep();
        tvSport.setText(R.string.model_sport_soft);
        EventBus.getDefault().register(this);
    }

    /**
     * Shows one of the two seek bars depending on SetData.isSwShow and wires its listener. The km
     * bar sends gear unchanged, while the other bar converts gear to km before sending.
     */
    private void limitSweep() {
        if (SetData.isSwShow) {
            ViewUtils.hideView(tsbSweep1);
            ViewUtils.showView(tsbSweep);
            tvGear.setText(gear + "km/h");
            tsbSweep.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    mHandler.removeCallbacks(runnable);
                    gear = seekParams.progress;
                    tvGear.setText(gear + "km/h");
                    isProgress = false;
                    // onSeeking fires on every progress change, so one drag can post several
                    // code-42 commands. No dialog is opened, and the poll only restarts when a
                    // reply reaches endCommandWait.
                    EventBus.getDefault().post(new BleComDataEvent(42, gear));
                }

                @Override
                public void onStartTrackingTouch(TickSeekBar tickSeekBar) {
                    gear = tickSeekBar.getProgress();
                }

                @Override
                public void onStopTrackingTouch(TickSeekBar tickSeekBar) {
                    gear = tickSeekBar.getProgress();
                }
            });
        } else {
            ViewUtils.hideView(tsbSweep);
            ViewUtils.showView(tsbSweep1);
            tvGear.setText(gear + getString(R.string.code));
            tsbSweep1.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    mHandler.removeCallbacks(runnable);
                    gear = seekParams.progress;
                    tvGear.setText(gear + getString(R.string.code));
                    // Miles to kilometres for the device
                    int limitKm = (int) (gear * 1.6);
                    isProgress = false;
                    EventBus.getDefault().post(new BleComDataEvent(42, limitKm));
                }

                @Override
                public void onStartTrackingTouch(TickSeekBar tickSeekBar) {
                    gear = tickSeekBar.getProgress();
                }

                @Override
                public void onStopTrackingTouch(TickSeekBar tickSeekBar) {
                    gear = tickSeekBar.getProgress();
                }
            });
        }
    }

    /**
     * Builds a new dialog on each call and replaces the field. The back key cancels it, the
     * negative button (-2 is DialogInterface.BUTTON_NEGATIVE) cancels it too, but a touch outside
     * does not.
     */
    private void initProgressDialog() {
        isProgress = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.load));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(-2, getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.cancel();
            }
        });
        progressDialog.show();
    }

    @Override
    protected void initData() {

    }

    /**
     * Assigned in initView; every handler and listener in this class uses these two fields.
     */
    private Handler mHandler;
    private Runnable runnable;

    @Override
    protected int getResId() {
        return R.layout.activity_control;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                mHandler.removeCallbacks(runnable);
                // Stops the dial timer so that no pending update touches views after the screen
                // changes.
                endTimerNeedle();
                startActivity(new Intent(this, CarListActivity.class));
                finish();
                break;
            case R.id.iv_set:
                mHandler.removeCallbacks(runnable);
                endTimerNeedle();
                // This screen stays on the back stack, and onRestart starts polling again when the
                // user comes back.
                startActivity(new Intent(this, SetActivity.class));
                break;
            case R.id.cl_search_car:
                mHandler.removeCallbacks(runnable);
                // Event 37 is posted; replies 104 and 105 close the dialog and restart polling.
                EventBus.getDefault().post(new BleComDataEvent(37));
                initProgressDialog();
                break;
            case R.id.cl_sport:
                mHandler.removeCallbacks(runnable);
                // Toggles SetData.isSwSport. When it is false, the class sends "1" and sets it to
                // true; otherwise it sends "0" and clears it. queryData later overwrites the label
                // from this flag.
                if (!SetData.isSwSport) {
                    tvSport.setText(R.string.model_sport_soft);
                    EventBus.getDefault().post(new BleComDataEvent(43, "1"));
                    initProgressDialog();
                    SetData.isSwSport = true;
                } else {
                    tvSport.setText(R.string.model_sport_sport);
                    EventBus.getDefault().post(new BleComDataEvent(43, "0"));
                    initProgressDialog();
                    SetData.isSwSport = false;
                }
                break;
            case R.id.cl_light:
                mHandler.removeCallbacks(runnable);
                // The value sent depends on isLight, which queryData refreshes from field 7 of
                // each status string.
                if (!isLight) {
                    isLight = false;
                    EventBus.getDefault().post(new BleComDataEvent(36, "1"));
                    initProgressDialog();
                } else {
                    isLight = true;
                    EventBus.getDefault().post(new BleComDataEvent(36, "0"));
                    initProgressDialog();
                }
                break;
        }
    }

    /**
     * Delivered on the main thread, so the handlers below can touch views and the dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleComDataEvent(BleComDataEvent bleComDataEvent) {
        switch (bleComDataEvent.code) {
            // The log marks code 98 as a successful lock. The car row is updated, polling and the
            // dial timer stop, a BleDevRequestConEvent(1, null) is posted, and the screen returns
            // to the car list.
            case 98:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                //锁定
                LogUtils.i(TAG, "锁定成功");
                updateState();
                mHandler.removeCallbacks(runnable);
                endTimerNeedle();
                EventBus.getDefault().post(new BleDevRequestConEvent(1, null));
                startActivity(new Intent(this, CarListActivity.class));
                finish();
                break;
            case 113:
                LogUtils.w(TAG, "滑动锁定：" + sbLock.getStatus());
                // Returns the slide button to unchecked so that the user can try the lock again.
                sbLock.setChecked(false);
                LogUtils.i(TAG, "锁定失败");
                endCommandWait();
                break;
            case 110:
                //解锁成功，开启读取
                LogUtils.i(TAG, "解锁成功，开始读取数据");
                // The payload must be a String; any other object type throws ClassCastException
                // here.
                queryData((String) bleComDataEvent.obj);
                break;
            // Only logged. Nothing removes the runnable here, so the poll keeps running.
            case 111:
                LogUtils.i(TAG, "读取失败,请检查连接");
                break;
            case 100:
                //操作失败
                LogUtils.i(TAG, "操作失败");
                endCommandWait();
                break;
            case 101:
                //操作成功
                LogUtils.i(TAG, "操作成功");
                // Code 101 is the only place in this class that persists gear.
                ShareUtils.saveLimitValue(this, gear);
                endCommandWait();
                break;
            case 102:
                LogUtils.i(TAG, "控制LED失败");
                endCommandWait();
                break;
            case 103:
                endCommandWait();
                break;
            case 104:
                //寻车
                LogUtils.i(TAG, "寻车失败");
                endCommandWait();
                break;
            case 105:
                //寻车
                LogUtils.i(TAG, "寻车成功");
                endCommandWait();
                break;
        }

    }

    /**
     * Ends a command's wait: the dialog closes and the poll runs again, as one chain.
     */
    private void endCommandWait() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Removing first keeps a single chain. Posting without removing would start a second
        // self-rescheduling chain and double the poll rate.
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
    }

    /**
     * Looks for rows whose state equals CarData.STATE_KEY. If there are none, it rewrites rows in
     * state STATE_OPEN to STATE_KEY; otherwise it only logs. It opens and closes its own helper
     * and database on each call.
     */
    private void updateState() {
        SqlHelper sqlHelper = new SqlHelper(this, "car.db", null, 1);
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        Cursor cursor = db.query("car_table", new String[]{"state"}, "state = ?", new String[]{CarData.STATE_KEY}, null, null, null);
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("state", CarData.STATE_KEY);
            db.update("car_table", values, "state = ?", new String[]{CarData.STATE_OPEN});
        } else {
            LogUtils.i(TAG, "数据库已更新");
        }
        cursor.close();
        db.close();
        sqlHelper.close();
    }

    /**
     * Written by queryData and read by the main-thread runnable inside panelTask.
     */
    private double mCurrentProgress = 0;
    private int mCurrentElectric = 0;

    /**
     * Only handles strings that end in "$". It splits on "$", takes the first segment starting
     * with ":BKINF", strips CR, LF and "$", then splits on commas. Fields 2, 3, 4, 6 and 7 are
     * speed, current mileage, total mileage, battery and light flag. With
     * ":BKINF,a,25.5,3.2,10.0,b,80,1" the speed is 25.5, the remainder is 6.8 and the battery is
     * 80, and the light is selected. Too few fields throw ArrayIndexOutOfBoundsException, and
     * non-numeric fields throw NumberFormatException.
     */
    private void queryData(String info) {
        if (!info.endsWith("$")) {
            return;
        }
        String[] infoArr = info.split("\\$");
        // When no segment has the prefix, index 0 stays and the first segment is parsed.
        int correctIndex = 0;
        for (int i = 0; i < infoArr.length; i++) {
            if (infoArr[i].startsWith(":BKINF")) {
                correctIndex = i;
                break;
            }
        }
        String correctInfo = infoArr[correctIndex];
        String trim = correctInfo.trim();
        trim = trim.replace("\r", "");
        trim = trim.replace("\n", "");
        trim = trim.replace("$", "");
        String[] split = trim.split(",");
        //当前车速
        mCurrentProgress = Double.parseDouble(split[2]);

        //当前里程
        double cur = Double.parseDouble(split[3]);
        //总里程
        double all = Double.parseDouble(split[4]);
        //剩余里程
        double remain = all - cur;
        if (SetData.isSwShow) {
            tvCur.setText(String.format(Locale.US, "%.2fkm", cur));
            tvRemain.setText(String.format(Locale.US, "%.2fkm", remain));
            tvAll.setText(String.format(Locale.US, "%.2fkm", all));
        } else {
            // Mile values divide km by 1.6, so 16.0 gives "10.00". These calls format with the
            // default locale, so the decimal separator follows the device, unlike the Locale.US
            // branch above.
            tvCur.setText(String.format("%.2f", cur / 1.6) + getString(R.string.mile));
            tvRemain.setText(String.format("%.2f", remain / 1.6) + getString(R.string.mile));
            tvAll.setText(String.format("%.2f", all / 1.6) + getString(R.string.mile));
        }
        //当前电量
        mCurrentElectric = Integer.parseInt(split[6]);
        // Returns at once while an earlier dial update is still pending, because the isTimer guard
        // stops a second timer from starting.
        panelTask();
        if (SetData.isSwSport) {
            tvSport.setText(R.string.model_sport_soft);
        } else {
            tvSport.setText(R.string.model_sport_sport);
        }
        // Only the exact string "1" counts as light on; any other value turns the LED icon off.
        if (split[7].equals("1")) {
            isLight = true;
            ivLed.setSelected(true);
        } else {
            isLight = false;
            ivLed.setSelected(false);
        }
    }

    /**
     * The timer and its task exist only between panelTask and endTimerNeedle, and isTimer tracks
     * that window.
     */
    private Timer timerToNeedle;
    private TimerTask taskToNeedle;
    private boolean isTimer = false;

    /**
     * Schedules a task with no delay and a 200 ms period. Each tick posts a main-thread runnable
     * that updates the dials and then calls endTimerNeedle, so usually one update happens per
     * status reply. Extra ticks that are queued before the cancel still update, then find isTimer
     * false and return.
     */
    private void panelTask() {
        if (isTimer) {
            return;
        }
        timerToNeedle = new Timer();
        taskToNeedle = new TimerTask() {
            @Override
            public void run() {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    private final int MAX_PROGRESS = 120;
                    private final int MAX_Electric = 100;

                    @Override
                    public void run() {
                        // A speed above 120 or a battery above 100 is skipped, so the dial keeps
                        // its previous value.
                        if (mCurrentProgress <= MAX_PROGRESS) {
                            if (SetData.isSwShow) {
                                tvView.setText(mCurrentProgress + " km/h");
                            } else {
                                // The mile speed is not formatted, so the full double text
                                // appears, for example 25.0 / 1.6 shows "15.625".
                                tvView.setText(mCurrentProgress / 1.6 + getString(R.string.code));
                            }
                            cpbView.setProgress(mCurrentProgress);
                        }
                        if (mCurrentElectric <= MAX_Electric) {
                            tvElectric.setText(mCurrentElectric + " %");
                            cpbElectric.setProgress(mCurrentElectric);
                            batteryView.setBattery(mCurrentElectric);
                        }

                        endTimerNeedle();
                    }
                });
            }
        };
        isTimer = true;
        timerToNeedle.schedule(taskToNeedle, 0, 200);
    }

    private void endTimerNeedle() {
        if (!isTimer) {
            return;
        }
        // The flag is cleared first, so the next queryData can start a new timer.
        isTimer = false;
        timerToNeedle.cancel();
        taskToNeedle.cancel();
    }

    /**
     * Polling stops while the settings screen is in front. Coming back starts it again, unless a
     * command is still waiting for its reply.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // While a command dialog is still showing, the poll is left stopped, and the reply's
        // endCommandWait restarts it instead.
        if (progressDialog == null || !progressDialog.isShowing()) {
            mHandler.removeCallbacks(runnable);
            mHandler.post(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from holding this activity and delivering replies to it
        // after it is destroyed.
        super.onDestroy();
        endTimerNeedle();
        mHandler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
    }
}
