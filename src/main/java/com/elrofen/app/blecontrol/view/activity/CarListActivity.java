/*
 * Shows the cars stored in the local SQLite table car_table as swipeable pages, starts and binds
 * BleService, and drives connecting and unlocking through EventBus messages. Tapping a car image
 * posts a BleDevRequestConEvent with code 0 and the car's MAC, then shows a progress dialog that a
 * 20 s timer cancels. A reply with code 2 either opens ControlActivity, when the stored state is
 * open, or asks for a password in key state. Entering a password posts BleComDataEvent 0x21; reply
 * 97 saves the password and open state, and reply 114 cancels the dialog. The shared index
 * curPosition ties carLists, viewList and the pages together, and the EventBus registration made
 * in initView is removed in onDestroy.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.data.CarData;
import com.elrofen.app.blecontrol.data.CarInfo;
import com.elrofen.app.blecontrol.police.db.SqlHelper;
import com.elrofen.app.blecontrol.police.event.BleComDataEvent;
import com.elrofen.app.blecontrol.bean.event.BleDevRequestConEvent;
import com.elrofen.app.blecontrol.service.BleService;
import com.elrofen.app.blecontrol.view.adapter.ViewPagerAdapter;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ToastUtil;
import com.elrofen.baseapp.view.activity.BasePerActivity;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarListActivity extends BasePerActivity implements View.OnClickListener {

    private static final String TAG = "CarListActivity";
    /**
     * Gates logi only; the LogUtils calls elsewhere in this class ignore it.
     */
    private boolean DEBUG_LOG = true;

    private void logi(String msg) {
        if (!DEBUG_LOG) {
            return;
        }
        Log.i(TAG, msg);
    }



    private ViewPager vpUseCar;
    private TextView tvAppTitle;
    /**
     * Holds one inflated page per entry of carLists at the same index, so both lists must always
     * be changed together.
     */
    private List<View> viewList = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;
    private CircleIndicator indicator;//页卡和原点联系
    private List<CarInfo> carLists = new ArrayList<>();

    /**
     * Set by onPageSelected and used as the index into carLists and viewList by every connect,
     * unlock and delete handler; it stays 0 until the user swipes.
     */
    private int curPosition = 0;//跟踪当前的位置

    private String DB_NAME = "car.db";
    private String TABLE_NAME = "car_table";
    private CarInfo info;
    SQLiteDatabase carDB;
    /**
     * Each database use below calls getWritableDatabase and then closes both the database and this
     * helper, so no connection stays open between uses.
     */
    SqlHelper sqlHelper = new SqlHelper(CarListActivity.this, DB_NAME, null, 1);
    private ImageView ivConfig;
    private ProgressDialog progressDialog;
    /**
     * Set true by initProgressDialog and false by the 20 s timer threads; the cancel listeners are
     * attached only while it is true.
     */
    private boolean isProgress = false;

    @Override
    protected int getResId() {
        return R.layout.activity_car_list;
    }

    @Override
    protected void findView() {
        ivConfig = findViewById(R.id.iv_config);
        tvAppTitle = findViewById(R.id.tv_app_title);
        vpUseCar = findViewById(R.id.vp_use_car);
        indicator = findViewById(R.id.indicator);

    }

    @Override
    protected void initData() {

    }

    /**
     * Non-null exactly while this activity is bound, which keeps initService from binding twice
     * and destroyService from unbinding twice.
     */
    private ServiceConnection serviceConnection = null;

    @Override
    protected void initView() {
        ivConfig.setOnClickListener(this);
        tvAppTitle.setOnClickListener(this);

        //检测手机状态权限
        if (!hasReadPhoneStatePermission()) {
            // The storage permission is checked only when the phone-state permission is already
            // granted, so a missing phone-state grant defers that check.
            requestReadPhoneStatePermission();
        } else {
            //检测读写权限
            if (!hasWriteOrReadPermission()) {
                requestSysWORPermission();
            }
        }

        //从数据库获取对应的数据
        carDB = sqlHelper.getWritableDatabase();
        // Loads every row in table order; each row becomes one CarInfo and so one page, which
        // makes the page index equal to the row order.
        String sql = "select * from " + TABLE_NAME;
        Cursor cursor = carDB.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            info = new CarInfo();
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setMac(cursor.getString(cursor.getColumnIndex("mac")));
            info.setState(cursor.getString(cursor.getColumnIndex("state")));
            info.setTime(cursor.getString(cursor.getColumnIndex("time")));
            info.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
            carLists.add(info);
        }
        //关闭数据库
        cursor.close();
        carDB.close();
        sqlHelper.close();

        // The car list must be filled before the pages are built from it, and the subscriber is
        // registered only after the pages and the service exist.
        initViewPager();
        initService();
        EventBus.getDefault().register(this);
    }

    private void initViewPager() {
        for (int i = 0; i < carLists.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_car_page, null);
            TextView tvCarName = view.findViewById(R.id.tv_car_name);
            ImageView ivCar = view.findViewById(R.id.iv_car);
            //若有多辆车，可根据情况使用图片相关api
            ivCar.setImageResource(R.mipmap.car_img);
            tvCarName.setText(carLists.get(i).getName());
            viewList.add(view);
            // Runs once per car, so with three cars three identical listeners are added, each
            // writing the same selected position into curPosition.
            vpUseCar.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    curPosition = position;
                    LogUtils.i(TAG, curPosition + "");
                }
                @Override
                public void onPageScrollStateChanged(int position) {

                }
            });

            ivCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //连接当前选择的车辆
                    BleDevRequestConEvent devRequestConEvent = new BleDevRequestConEvent(0, carLists.get(curPosition).getMac());
                    // Code 0 carries the MAC of the car on the current page; the answer arrives as
                    // code 2 in onBleConnectStateChangeEvent, which dismisses the dialog.
                    EventBus.getDefault().post(devRequestConEvent);
                    //初始化一个圆形进度圈，禁止其他操作直到成功或失败
                    initProgressDialog();
                    // Captured so the timer cancels the dialog made by this tap, even if a later
                    // tap has replaced progressDialog.
                    final ProgressDialog connectDialog = progressDialog;

                    if (isProgress) {
                        //取消后提示连接失败，并且断开连接
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ToastUtil.showShort(CarListActivity.this, R.string.ble_not_conntion);
                                BleDevRequestConEvent devRequestConEvent = new BleDevRequestConEvent(1, null);
                                EventBus.getDefault().post(devRequestConEvent);
                            }
                        });
                    }
                    // After 20000 ms (20 s) the dialog is cancelled if no reply has closed it,
                    // which also runs the cancel listener set on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(20000);
                                isProgress = false;
                                // A successful reply dismisses the dialog first, so isShowing is
                                // false here and the failure toast from the cancel listener is not
                                // shown.
                                if (connectDialog.isShowing()) {
                                    connectDialog.cancel();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            });

            ivCar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //长按删除车辆
                    deleteCar();
                    // Returning true consumes the long press, so the normal click that would start
                    // a connection does not also fire.
                    return true;
                }
            });

        }
        viewPagerAdapter = new ViewPagerAdapter(this, viewList);
        vpUseCar.setAdapter(viewPagerAdapter);
        indicator.setViewPager(vpUseCar);//原点指示器和页卡联系
        // Lets the dots refresh when deleteCar calls notifyDataSetChanged, not only when the pager
        // is first set.
        viewPagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());//原点指示器和页卡联系

    }

    //删除车辆操作
    private void deleteCar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancel disabled, the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.delete)
                .setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.define, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rows are deleted by MAC, so every stored row sharing this MAC goes, while only
                // the one entry at curPosition leaves the lists.
                String mac = carLists.get(curPosition).getMac();
                carDB = sqlHelper.getWritableDatabase();
                carDB.delete(TABLE_NAME, "mac = ?", new String[]{mac});
                carDB.close();
                sqlHelper.close();
                // Both lists are shortened at the same index so the page views stay aligned with
                // their car data before the adapter is told to redraw.
                carLists.remove(curPosition);   //删除carList里的数据
                viewList.remove(curPosition);   //删除viewList里的数据（删除PageView）
                viewPagerAdapter.notifyDataSetChanged();  //更新viewpage
                // Code 1 with a null MAC is the same message the connect cancel path sends to drop
                // the BLE link.
                BleDevRequestConEvent devRequestConEvent = new BleDevRequestConEvent(1, null);
                EventBus.getDefault().post(devRequestConEvent);
            }
        }).create();
        builder.show();
    }

    //启动service
    private void initService() {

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

        Intent intent = new Intent(CarListActivity.this, BleService.class);
        // Starting the service as well as binding it keeps it running after unbindService in
        // destroyService.
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_config: //个人信息设置
                startActivity(new Intent(CarListActivity.this, UserSetActivity.class));
                break;
            case R.id.tv_app_title:
                //切换设置车辆
                startActivity(new Intent(CarListActivity.this, ScanSelectActivity.class));
                // The list closes here and is rebuilt from the database when it is started again.
                finish();
                break;
        }
    }

    /**
     * The position argument is used only for logging; the unlock reply handler works on
     * curPosition.
     */
    private void startLock(int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.tool_dialog_unlock, null);
        builder.setView(view).create();
        builder.setCancelable(false);
        // builder.show creates and displays the dialog; the returned instance is kept so both
        // buttons can dismiss it.
        final AlertDialog show = builder.show();

        final EditText etPwd = view.findViewById(R.id.et_pwd);
        TextView tvExit = view.findViewById(R.id.tv_exit);
        TextView tvUnlockCar = view.findViewById(R.id.tv_unlock_car);

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show.dismiss();
                // Leaving the password prompt also posts code 1 so the connection made for this
                // car is dropped.
                BleDevRequestConEvent devRequestConEvent = new BleDevRequestConEvent(1, null);
                EventBus.getDefault().post(devRequestConEvent);

            }
        });

        tvUnlockCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String pwd = etPwd.getText().toString();
                // An empty password keeps the prompt open and sends nothing.
                if (StringUtils.isEmpty(pwd)) {
                    ToastUtil.showShort(CarListActivity.this, R.string.password_warn);
                    return;
                }
                LogUtils.i(TAG, "需要解锁的车辆" + carLists.get(position).getName());
                // Kept in CarData.oldPassword because the success handler for code 97 reads it
                // from there to store it in the database.
                CarData.oldPassword = pwd;
                show.dismiss();

                //解锁发的key
                BleComDataEvent bleComDataEvent = new BleComDataEvent(0x21);
                // The reply comes back as code 97 or 114 in onBleComDataEvent.
                EventBus.getDefault().post(bleComDataEvent);

                initProgressDialog();

                if (isProgress) {
                    //点击取消后弹出
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ToastUtil.showShort(CarListActivity.this, R.string.password_error);
                        }
                    });
                }
                final ProgressDialog unlockDialog = progressDialog;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(20000);
                            isProgress = false;
                            if (unlockDialog.isShowing()) {
                                unlockDialog.cancel();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
    }


    /**
     * Every call builds a new dialog and replaces the field, so handlers that run later always act
     * on the newest one.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.load));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The exit button cancels instead of dismissing so that any cancel listener, and its
        // failure toast, runs.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.cancel();
            }
        });
        // Set before show so callers can test it right after this call to decide whether to attach
        // a cancel listener.
        isProgress = true;
        progressDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleComDataEvent(BleComDataEvent event) {
        switch (event.code) {
            case 97: //解锁成功
                LogUtils.i(TAG, "解锁成功");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The open state is written both to the in-memory CarInfo and to the matching
                // table row, together with the password held in CarData.oldPassword.
                carLists.get(curPosition).setState(CarData.STATE_OPEN);
                carDB = sqlHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("pwd", CarData.oldPassword);
                values.put("state", CarData.STATE_OPEN);
                carDB.update("car_table", values, "mac = ?", new String[]{carLists.get(curPosition).getMac()});
                carDB.close();
                sqlHelper.close();
                // With the car unlocked, control moves to ControlActivity and this list is closed.
                startActivity(new Intent(this, ControlActivity.class));
                finish();
                break;
            case 114: //解锁失败
                LogUtils.i(TAG, "解锁失败");
                if (progressDialog != null) {
                    // cancel, so the password error toast is shown
                    progressDialog.cancel();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleConnectStateChangeEvent(BleDevRequestConEvent event) {
        // Other codes, including 0 and 1 posted by this activity itself, fall through to default
        // and do nothing.
        if (event == null) {
            return;
        }
        switch (event.code) {
            case 2: //连接成功
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                LogUtils.i(TAG, "currentDev：" + carLists.get(curPosition).getName() + " mac:" + carLists.get(curPosition).getMac());
                // The selected car is copied into the static CarData fields so later screens can
                // read it.
                CarData.name = carLists.get(curPosition).getName();
                CarData.time = carLists.get(curPosition).getTime();
                CarData.pwd = carLists.get(curPosition).getPwd();
                CarData.mac = carLists.get(curPosition).getMac();
                // A state that is neither open nor key leaves the user on this page with the
                // dialog already dismissed.
                if (carLists.get(curPosition).getState().equals(CarData.STATE_OPEN)) {
                    startActivity(new Intent(this, ControlActivity.class));
                    finish();
                } else if (carLists.get(curPosition).getState().equals(CarData.STATE_KEY)) {
                    //提示钥匙模式并输入密码
                    startLock(curPosition);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only unbinds; the service started in initService keeps running until it is stopped
     * elsewhere.
     */
    private void destroyService() {
        if (serviceConnection == null) {
            return;
        }
        unbindService(serviceConnection);
        serviceConnection = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is released and the subscriber removed after the base class has run its own
        // teardown.
        destroyService();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts at 0, so the first back press always lands in the first branch because the current
     * time minus 0 is well over 3000.
     */
    private long curClickTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //两次间隔超过3秒则不退出
            if (System.currentTimeMillis() - curClickTime > 3000) {
                curClickTime = System.currentTimeMillis();
                // clickOnceBack always returns true, so a first press moves the task to the back
                // and returns false; for example, a press at 10000 ms sets curClickTime and a
                // press at 12000 ms (2000 ms later) takes the second branch.
                if (clickOnceBack()) {
                    logi("被消耗了");
                    return false;
                }
            } else {
                logi("第二次了");
                if (clickBackTwice()) {
                    return true;
                }
            }
        }
        // Reached only for keys other than back, since both back branches return before this line.
        return super.onKeyDown(keyCode, event);
    }

    // 两次返回键操作
    private boolean clickBackTwice() {
        // 这里直接最小化，需要别的操作直接改这里
        moveTaskToBack(true);
        return true;
    }

    private boolean clickOnceBack() {
        // 这里直接最小化，需要别的操作直接改这里
        moveTaskToBack(true);
        return true;
    }
}
