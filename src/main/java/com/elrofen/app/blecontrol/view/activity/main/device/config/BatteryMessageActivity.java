/*
 * Shows battery level, remaining range, temperature, charge cycles and a health score for a
 * vehicle, taking the values either from the connected device over Bluetooth or from the server.
 * initData picks the source: live values plus a command 29 request when the bean's vehicle is the
 * connected one (unless it is one of the listed types while locked), otherwise a getBatteryInfo
 * call by battery SN. A command 29 reply arrives through onRevData, which cancels the 15-second
 * timeout, fills in cycles, score and temperature from the device object and then uploads them
 * with requestDeviceInfoUpload. EventBus is registered only between onResume and onPause, so
 * replies are handled only while the screen is in the foreground.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BatteryMessageActivity extends BasePerActivity {
    /**
     * TAG
     */
    private static final String TAG = "BatteryMessageActivity";


    private ImageView ivBack;

    private RelativeLayout rlTodayPower;

    private RelativeLayout rlTemperature;

    private RelativeLayout rlCycles;

    private RelativeLayout rlBatteryScore;

    private TextView tvTitle;

    private TextView tvBattery;//80%

    private TextView tvMileage;//87km

    private TextView tvPower;//今日消耗电量

    private TextView tvTemState;

    private TextView tvTemperature;

    private TextView tvCycles;

    private TextView tvBatteryScore;

    private ImageView ivCycles;

    private ImageView ivBatteryScore;

    private TextView tvUnit;

    /**
     * Current car from OkDeviceManagerUtils; null or disconnected sends initData down the server
     * path.
     */
    private CarDevice device;

    /**
     * Vehicle record taken from the "bean" extra; stays null when the intent has no such extra.
     */
    private DeviceMessageBean bean;

    //handler
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 接收数据超时
     */
    private Runnable mRevRunnable = () -> {
        // Posted 15 s after command 29 is sent and removed only by a successful cmd 29 reply or in
        // onDestroy, so a reply with a non-zero result still lets this toast show.
        ToastUtils.showToastView(BatteryMessageActivity.this,getString(R.string.get_battery_fail));
    };

    @Override
    protected void findView() {
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        tvBattery = findViewById(R.id.tv_battery);
        tvMileage = findViewById(R.id.tv_mileage);
        tvPower = findViewById(R.id.tv_power);
        tvTemState = findViewById(R.id.tv_tem_state);
        tvTemperature = findViewById(R.id.tv_temperature);
        tvCycles = findViewById(R.id.tv_cycles);
        tvBatteryScore = findViewById(R.id.tv_battery_score);
        ivCycles = findViewById(R.id.iv_cycles);
        ivBatteryScore = findViewById(R.id.iv_battery_score);
        rlTodayPower = findViewById(R.id.rl_today_power);
        rlTemperature = findViewById(R.id.rl_temperature);
        rlCycles = findViewById(R.id.rl_cycles);
        rlBatteryScore = findViewById(R.id.rl_battery_score);
        tvUnit = findViewById(R.id.tv_unit);

    }

    @Override
    protected void initData() {
        // Read before the extra so the branches below can compare the connected vehicle with the
        // bean.
        device = OkDeviceManagerUtils.getInstance().getCurrentCarObject();

        Intent intent = getIntent();
        if (intent != null) {
            bean=intent.getParcelableExtra("bean");
        }
        // Not connected: power is first shown from the bean as a placeholder, then replaced when
        // the server response arrives.
        if (device == null || !device.isConnected){
            if (bean != null) {
                // getBatteryDto may be null; power then shows 0 until the request answers.
                if (bean.getUserDeviceInfoDto().getBatteryDto()!=null){
                    tvBattery.setText(String.format(Locale.US, "%d", bean.getUserDeviceInfoDto().getBatteryDto().getPower()));
                } else {
                    tvBattery.setText(String.format(Locale.US, "%d", 0));
                }
                // Requests by battery SN, with the bean's unit deciding miles or km in the
                // response handler.
                requestGetDeviceInfo(bean.getUserDeviceInfoDto().getBatterySn(),
                        bean.getUserDeviceInfoDto().getUnit());
            } else {
                tvBattery.setText(String.format(Locale.US, "%d", 0));
                // With neither a connected device nor a bean, power shows 0, a failure toast
                // appears and no request is made.
                ToastUtils.showToastView(this,getString(R.string.get_battery_fail));
            }
        }else {
            // A connected device that is a different vehicle from the bean also uses server data;
            // a null bean skips this and shows the connected device's live data.
            if (bean!=null&&!device.sn.equals(bean.getPartsCode())){
                if (bean.getUserDeviceInfoDto().getBatteryDto()!=null){
                    tvBattery.setText(String.format(Locale.US, "%d", bean.getUserDeviceInfoDto().getBatteryDto().getPower()));
                }else {
                    tvBattery.setText(String.format(Locale.US, "%d", 0));
                }
                requestGetDeviceInfo(bean.getUserDeviceInfoDto().getBatterySn(),
                        bean.getUserDeviceInfoDto().getUnit());
            }else {
                // Listed types with lock == 1 take their values from the server by device.sn
                // instead of asking the vehicle; other types, or these types unlocked, go to the
                // live branch.
                if ((device.type.equals("S020T")&&device.carRunState.lock==1)
                        ||(device.type.equals("S010T")&&device.carRunState.lock==1)
                        ||(device.type.equals("S020H")&&device.carRunState.lock==1)
                        ||(device.type.equals("S030H")&&device.carRunState.lock==1)
                        ||(device.type.equals("S010H")&&device.carRunState.lock==1)
                        ||(device.type.equals("S030T")&&device.carRunState.lock==1)){
                    // The unit passed here is "mile" for ybShowMode 0 and "km" otherwise.
                    // requestGetDeviceInfo shows miles only for the exact text "mile".
                    requestGetDeviceInfo(device.sn,device.reportInfo.carConfig.ybShowMode == 0 ? "mile" : "km");
                }else {
                    //车辆模式 0英里 1公里
                    switch (device.reportInfo.carConfig.ybShowMode) {
                        // surplusMileage is in tenths of a km and the int cast truncates: 870
                        // gives 87 km, or (int) 52.2 = 52 mile with the 0.6 factor.
                        case 0:
                            tvUnit.setText("mile");
                            if (device.carRunState.surplusMileage!=0){
                                tvMileage.setText(String.valueOf((int) (device.carRunState.surplusMileage * 0.1 * 0.6)));
                            }else {
                                tvMileage.setText("0");
                            }
                            break;
                        case 1:
                            tvUnit.setText("km");
                            if (device.carRunState.surplusMileage!=0){
                                tvMileage.setText(String.valueOf((int) (device.carRunState.surplusMileage * 0.1)));
                            }else {
                                tvMileage.setText("0");
                            }
                            break;
                        // Any other ybShowMode leaves unit and mileage as the layout has them;
                        // power and the command are still handled below.
                        default:
                            break;
                    }
                    tvBattery.setText(String.format(Locale.US, "%d", device.carRunState.power));
                    // Requests battery state as command 29; the reply comes back as a CmdRevEvent
                    // handled by onRevData, which only runs while the activity is registered.
                    EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 29, new CarPackage(29, null, CarCmdFlag.getCmdNo())));
                    // Arms the 15 s failure toast that onRevData cancels on a successful reply.
                    mHandler.postDelayed(mRevRunnable, 15 * 1000);
                }
            }
        }
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.battery_info);

        ivBack.setOnClickListener(v -> finish());

        ivCycles.setOnClickListener(v->{
            // Set first because requestGetH5Url reads this value both as the request name and as
            // the key of the URL in the response.
            MyApplication.captcha = "cycles";
            requestGetH5Url();
        });
        ivBatteryScore.setOnClickListener(v->{
            // Empty or "--" means cycles have not been loaded yet; only a loaded value is passed
            // on, since BatteryScoreActivity parses it with Integer.parseInt.
            String cycles = tvCycles.getText().toString();
            //电池循环次数
            if (StringUtils.isEmpty(cycles) || cycles.equals("--")) {
                ToastUtils.showToastView(this,getString(R.string.get_battery_fail));
                return;
            }
            Intent intent = new Intent(this,BatteryScoreActivity.class);
            intent.putExtra("cycles",cycles);
            startActivity(intent);
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setStatusBarMode(this, false, R.color.tools_bar_bg);
        // Registered here and dropped in onPause, so command replies are only received while this
        // screen is in the foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout so the toast cannot fire after the activity is gone.
        mHandler.removeCallbacks(mRevRunnable);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultData(CmdResultEvent event) {
        if (event == null) {
            return;
        }
        boolean isSuccess = event.isSuccess;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevData(CmdRevEvent event) {
        if (event == null) {
            return;
        }
        RevResult revResult = event.object;
        // A non-zero result is only logged; the timeout keeps running.
        if (revResult.result != 0) {
            //失败，消息回复
            LogUtils.i(TAG, "相关指令：" + revResult.cmd + "，错误信息：" + revResult.errMsg);
            return;
        }
        // Only command 29 is handled; other successful replies are ignored.
        if (event.object.cmd == 29) {
            mHandler.removeCallbacks(mRevRunnable);
            //电池信息
            tvCycles.setText(String.format(Locale.US, "%d",device.devStateInfo.loopTimes));
            // Health is 100 minus 0.1 per cycle, e.g. 150 cycles gives "85.0", the same as the
            // 1000-based score uploaded below divided by ten.
            tvBatteryScore.setText(String.format(Locale.US, "%.1f",100-device.devStateInfo.loopTimes*0.1));
            //high_temp 当前温度（单位℃）
            tvTemperature.setText(String.format(Locale.US, "%d℃", device.devStateInfo.highTemp));
            // Bounds are exclusive: 10 ℃ and 50 ℃ both count as normal.
            if (device.devStateInfo.highTemp < 10) {
                tvTemState.setText(R.string.temp_low);
            } else if (device.devStateInfo.highTemp> 50) {
                tvTemState.setText(R.string.temp_hight);
            } else {
                tvTemState.setText(R.string.temp_normal);
            }

            // Upload runs only after a successful command 29 reply, so the server gets the values
            // just shown.
            requestDeviceInfoUpload();
        }
    }

    /**
     * 上传电池信息
     */
    private void requestDeviceInfoUpload(){
        // Builds the upload from live device values; snCode reuses device.sn.
        JsonObject jsonObject = new JsonObject();
        //设备编号
        jsonObject.addProperty("imei",device.sn);
        //电池标号 (如：imei一样)
        jsonObject.addProperty("snCode",device.sn);
        //电池电量
        jsonObject.addProperty("power",device.carRunState.power);
        //循环次数
        jsonObject.addProperty("cycleNum",device.devStateInfo.loopTimes);
        //温度
        jsonObject.addProperty("temp",device.devStateInfo.highTemp);
        //电池分数
        jsonObject.addProperty("score",1000-device.devStateInfo.loopTimes);
        //预计里程
        jsonObject.addProperty("estimatedMileage",device.carRunState.surplusMileage);
        // Success only logs; nothing on screen changes.
        addRx(RetrofitManager.getRequest().updateBatteryInfo(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(s -> {
                            LogUtils.i(TAG, "电池信息上传-请求网络成功：" + s.toString());

                        },
                        throwable -> {
                            // Casts the throwable to ApiException; when responseErrorCode returns
                            // false no toast is shown.
                            ApiException apiException = (ApiException) throwable;
                            LogUtils.i(TAG, "电池信息上传-请求网络失败：" + apiException.getCode() + ",msg：" + apiException.getDisplayMessage());
                            if (!ResultErrorCode.responseErrorCode(this, throwable)) {
                                return;
                            }
                            ToastUtils.showToastView(this, apiException.getDisplayMessage());

                        })
        );
    }
    /**
     * 获取电池信息
     */
    private void requestGetDeviceInfo(String batterySn,String unit) {
        // Fills every battery field from the server response, replacing the placeholder power set
        // in initData.
        addRx(RetrofitManager.getRequest().getBatteryInfo(batterySn)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(s -> {
                            LogUtils.i(TAG, "获取电池信息-请求网络成功：" + s.toString());

                            tvBattery.setText(String.format(Locale.US, "%d", s.getPower()));
                            // Server score is on a 1000 scale, so 850 shows as "85.0".
                            tvBatteryScore.setText(String.format(Locale.US, "%.1f", s.getScore()*0.1));
                            //cycleNum 循环次数
                            tvCycles.setText(String.format(Locale.US, "%d", s.getCycleNum()));
                            //estimatedMileage 预计里程
                            int estimatedMileage = s.getEstimatedMileage();
                            if (unit.equals("mile")) {
                                tvUnit.setText("mile");
                                // Same conversion as the live path: estimatedMileage 870 gives 52
                                // mile, or 87 km below.
                                tvMileage.setText(String.valueOf((int) (estimatedMileage * 0.1 * 0.6)));
                            } else {
                                tvUnit.setText("km");
                                tvMileage.setText(String.valueOf((int) (estimatedMileage * 0.1)));
                            }
                            //high_temp 当前温度（单位℃）
                            tvTemperature.setText(String.format(Locale.US, "%d℃", s.getTemp()));
                            // Same temperature bounds as onRevData.
                            if (s.getTemp()< 10) {
                                tvTemState.setText(R.string.temp_low);
                            } else if (s.getTemp()> 50) {
                                tvTemState.setText(R.string.temp_hight);
                            } else {
                                tvTemState.setText(R.string.temp_normal);
                            }

                        },
                        throwable -> {
                            ApiException apiException = (ApiException) throwable;
                            LogUtils.i(TAG, "获取电池信息-请求网络失败：" + apiException.getCode() + ",msg：" + apiException.getDisplayMessage());
                            if (!ResultErrorCode.responseErrorCode(this, throwable)) {
                                return;
                            }
                            ToastUtils.showToastView(this, apiException.getDisplayMessage());

                        })
        );
    }

    /**
     * 获取h5地址
     */
    private void requestGetH5Url() {
        // The request name and the response key both come from MyApplication.captcha, so the
        // response must contain a field of that name.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", MyApplication.captcha);
        addRx(RetrofitManager.getRequest().requestH5Url(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(jsonObject1 -> {
                            LogUtils.i("获取h5地址-网络请求成功", jsonObject1.toString());

                            JSONObject js = new JSONObject(jsonObject1.toString());
                            // getString throws JSONException when the response has no key matching
                            // the captcha value.
                            String url = js.getString(MyApplication.captcha);

                            Intent intent = new Intent(this, WebViewActivity.class);
                            intent.putExtra("url",url);
                            startActivity(intent);


                        }, e -> {
                            // Errors other than ApiException are only logged, with no toast.
                            if (!(e instanceof ApiException)) {
                                LogUtils.i("获取h5地址-网络请求失败", String.valueOf(e.getMessage()));
                                return;
                            }
                            ApiException apiException = (ApiException) e;

                            LogUtils.i("获取h5地址-网络请求失败", apiException.getDisplayMessage());
                            ToastUtils.showToastView(this, apiException.getDisplayMessage());

                        }
                ));

    }


    @Override
    protected int getResId() {
        return R.layout.activity_battery_message;
    }
}
