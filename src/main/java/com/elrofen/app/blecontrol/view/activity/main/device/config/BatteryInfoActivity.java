/*
 * Shows the current battery's level, remaining range, cycle count, score, temperature, capacity
 * and rated power, taking them either live from the connected vehicle or from the server. initData
 * picks the source. Over Bluetooth it posts command 29, answers that reply with command 51, and
 * fills the views once 51's data arrives in onRevData or onReportEvent, which then uploads the
 * figures. A main-thread timer shows a failure toast if 51 never arrives within 15 seconds.
 * Otherwise requestGetDeviceInfo fetches the same figures by serial number and formats them the
 * same way.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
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
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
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

/**
 * Description: 电池信息/
 */
public class BatteryInfoActivity extends BasePerActivity {


    private static final String TAG = "BatteryMessageActivity";
    private ImageView ivBack;
    private TextView tvTitle;


    private TextView tvBattery;
    private TextView tvMileage;//剩余里程
    private TextView tvTemState;
    private TextView tvTemperature;//温度
    private TextView tvCycles;//循环次数
    private TextView tvBatteryScore;//电池分数
    private ImageView ivCycles;
    private ImageView ivBatteryScore;
    private TextView tvUnit;
    private TextView tvBatteryCapacity;
    private TextView tvRatedPower;


    /**
     * Bound to the main looper so the timeout runnable can show a toast on the UI thread;
     * onDestroy removes the pending callback so it cannot fire after the screen closes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());//创建handler对象，使用主线程的looper对象
    /**
     * Optional extra "bean" from the starting intent; when present it identifies which part the
     * screen is for and supplies the battery serial and unit for the network path.
     */
    private DeviceMessageBean bean;
    /**
     * Current vehicle from the device manager; the event handlers and the upload read its live
     * state fields, which the Bluetooth replies have filled.
     */
    private CarDevice device;

    @Override
    protected int getResId() {
        return R.layout.activity_battery_info;
    }


    @Override
    protected void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvBattery = (TextView) findViewById(R.id.tv_battery);
        tvMileage = (TextView) findViewById(R.id.tv_mileage);
        tvTemState = (TextView) findViewById(R.id.tv_tem_state);
        tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        tvCycles = (TextView) findViewById(R.id.tv_cycles);
        tvBatteryScore = (TextView) findViewById(R.id.tv_battery_score);
        ivCycles = (ImageView) findViewById(R.id.iv_cycles);
        ivBatteryScore = (ImageView) findViewById(R.id.iv_battery_score);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
        tvBatteryCapacity = (TextView) findViewById(R.id.tv_battery_capacity);
        tvRatedPower = (TextView) findViewById(R.id.tv_rated_power);

    }


    @Override
    protected void initData() {
        // The source rule: a connected vehicle is read live only when no bean was passed or the
        // bean's parts code equals the vehicle's serial; in every other case the bean, if any,
        // drives a network fetch, and with neither a matching device nor a bean only a failure
        // toast appears.
        device = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
        Intent intent = getIntent();
        if (intent != null) {
            bean = intent.getParcelableExtra("bean");
        }
        if (device != null && device.isConnected) {
            if ((bean != null && device.sn.equals(bean.getPartsCode())) || bean == null) {
                // For vehicle types where judgeBatteryInfoShow is true and the car is locked (lock
                // == 1), data comes from the server under the vehicle serial, with ybShowMode 0
                // mapped to "mile" and anything else to "km".
                if (DeviceNameConversionUtils.judgeBatteryInfoShow(device.type) && device.isConnected && device.carRunState.lock == 1) {
                    //该车型锁车时从网络获取电池信息
                    requestGetDeviceInfo(device.sn, device.reportInfo.carConfig.ybShowMode == 0 ? "mile" : "km");
                } else {
                    //mile：英制（磅/码/英里/加仑） km:公制（千克/米/千米/升）,0.6表示英里/公里换算
                    switch (device.reportInfo.carConfig.ybShowMode) {
                        case 1:
                            tvUnit.setText("km");
                            // surplusMileage is stored in tenths, so 253 shows as 25 km here, and
                            // case 0 shows (int)(253 * 0.1 * 0.6) = 15 miles. A ybShowMode other
                            // than 0 or 1 leaves both the unit and the mileage views untouched.
                            if (device.carRunState.surplusMileage != 0) {
                                tvMileage.setText(String.valueOf(Integer.valueOf((int) (device.carRunState.surplusMileage * 0.1))));
                            } else {
                                tvMileage.setText("0");
                            }
                            break;
                        case 0:
                            tvUnit.setText("mile");
                            if (device.carRunState.surplusMileage != 0) {
                                tvMileage.setText(String.valueOf(Integer.valueOf((int) (device.carRunState.surplusMileage * 0.1 * 0.6))));
                            } else {
                                tvMileage.setText("0");
                            }
                            break;
                    }
                    tvBattery.setText(String.format(Locale.US, "%d", device.carRunState.power));
                    //发送获取电池信息后，开启倒计时
                    EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 29, new CarPackage(29, null, CarCmdFlag.getCmdNo())));
                    // Command 29 has just been posted. Only a command 51 reply or report cancels
                    // this timer, so if the 29 to 51 chain stalls or fails for 15 seconds, the
                    // failure toast appears.
                    mHandler.postDelayed(mRevRunnable,15 * 1000);//15s内没有回复，则显示查询失败
                }
            } else {
                if (bean != null) {
                    requestGetDeviceInfo(bean.getUserDeviceInfoDto().getBatterySn(), bean.getUserDeviceInfoDto().getUnit());
                } else {
                    ToastUtils.showToastView(this, getString(R.string.get_battery_fail));
                }
            }
        } else {
            if (bean != null) {
                requestGetDeviceInfo(bean.getUserDeviceInfoDto().getBatterySn(), bean.getUserDeviceInfoDto().getUnit());
            } else {
                ToastUtils.showToastView(this, getString(R.string.get_battery_fail));
            }

        }

    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.battery_info);

        // The cycles icon stores "cycles" in the shared MyApplication.captcha field before the
        // request, because requestGetH5Url uses that field both as the request name and as the key
        // it reads from the response.
        ivBack.setOnClickListener(v -> finish());
        ivCycles.setOnClickListener(v -> {
            //跳转到循环次数
            MyApplication.captcha = "cycles";
            requestGetH5Url();
        });
        ivBatteryScore.setOnClickListener(v -> {
            // The score screen is opened only when the cycles view holds a real value. An empty
            // text, or the text "--", means no data has loaded yet and gives the failure toast
            // instead.
            String cycles = tvCycles.getText().toString();
            if (StringUtils.isEmpty(cycles) || cycles.equals("--")) {
                ToastUtils.showToastView(this, getString(R.string.get_battery_fail));
            } else {
                Intent intent = new Intent(this, BatteryScoreActivity.class);
                intent.putExtra("cycles", cycles);
                startActivity(intent);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setStatusBarMode(this, false, (R.color.tools_bar_bg));

        // The subscription lives only from resume to pause. A reply that arrives while the screen
        // is paused is not delivered here, so the timeout toast may show even though the vehicle
        // answered.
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
        mHandler.removeCallbacks(mRevRunnable);
        super.onDestroy();
    }

    /**
     * Drives the two-step read. A reply to 29 triggers a request for 51, and the 51 reply renders
     * and uploads the data. Any reply with a nonzero result is only logged, which leaves the
     * timeout running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevData(CmdRevEvent event) {
        if (event == null) {
            return;
        }
        RevResult revResult = event.object;
        if (revResult.result != 0) {

            LogUtils.i(TAG, "相关指令：" + revResult.cmd + "，错误信息：" + revResult.errMsg);
            return;
        }
        //判断回复的是否为想要获取的指令（指令回复正确）
        if (event.object.cmd == 29) {

            // Sends command 51 with the next command number from CarCmdFlag. The handler only ever
            // sends 51 after a successful 29 reply.
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 51, new CarPackage(51, null, CarCmdFlag.getCmdNo())));

        } else if (event.object.cmd == 51) {
            //取消回调
            mHandler.removeCallbacks(mRevRunnable);
            // The timeout was cancelled first. The score is derived from cycles as 100 - 0.1 *
            // loopTimes, so 120 cycles shows 88.0, and the temperature is rated low below 10, high
            // above 50, and normal from 10 to 50 inclusive.
            tvCycles.setText(String.format(Locale.US, "%d", device.devStateInfo.loopTimes));
            tvBatteryScore.setText(String.format(Locale.US, "%.1f", 100 - 0.1 * device.devStateInfo.loopTimes));
            tvTemperature.setText(String.format(Locale.US, "%d℃", device.devStateInfo.highTemp));
            if (device.devStateInfo.highTemp < 10) {
                tvTemState.setText(R.string.temp_low);
            } else if (device.devStateInfo.highTemp > 50) {
                tvTemState.setText(R.string.temp_hight);
            } else {
                tvTemState.setText(R.string.temp_normal);
            }
            tvBatteryCapacity.setText(String.format(Locale.US, "%d", device.batteryInfo.batteryCapacity));
            tvRatedPower.setText(String.format(Locale.US, "%d", device.batteryInfo.batteryRating));

            // Upload runs once per 51 reply, so repeated replies or reports upload again.
            requestDeviceInfoUpload();//电池数据读取全部结束后，上传后台
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdReportEvent event) {
        if (event == null) {
            return;
        }
        if (event.revResult.cmd == 51) {
            //取消回调
            mHandler.removeCallbacks(mRevRunnable);

            tvCycles.setText(String.format(Locale.US, "%d", device.devStateInfo.loopTimes));
            tvBatteryScore.setText(String.format(Locale.US, "%.1f", 100 - 0.1 * device.devStateInfo.loopTimes));
            tvTemperature.setText(String.format(Locale.US, "%d℃", device.devStateInfo.highTemp));
            if (device.devStateInfo.highTemp < 10) {
                tvTemState.setText(R.string.temp_low);
            } else if (device.devStateInfo.highTemp > 50) {
                tvTemState.setText(R.string.temp_hight);
            } else {
                tvTemState.setText(R.string.temp_normal);
            }
            tvBatteryCapacity.setText(String.format(Locale.US, "%d", device.batteryInfo.batteryCapacity));
            tvRatedPower.setText(String.format(Locale.US, "%d", device.batteryInfo.batteryRating));
            requestDeviceInfoUpload();//电池数据读取全部结束后，上传后台
        }
    }

    //请求网络上传电池和读取电池全部结束后
    //电池电量、循环次数、温度、评分、剩余续航里程
    private void requestDeviceInfoUpload() {
        // The vehicle serial is sent as both imei and snCode. Score goes out as 1000 - loopTimes,
        // ten times the displayed value: 120 cycles sends 880 where the screen shows 88.0. The
        // mileage is sent in its raw tenths, unscaled.
        JsonObject param = new JsonObject();
        param.addProperty("imei", device.sn);
        param.addProperty("snCode", device.sn);
        param.addProperty("power",device.carRunState.power);
        param.addProperty("cycleNum", device.devStateInfo.loopTimes);
        param.addProperty("temp", device.devStateInfo.highTemp);
        param.addProperty("score", (1000 - device.devStateInfo.loopTimes));
        param.addProperty("estimatedMileage", device.carRunState.surplusMileage);
        param.addProperty("pow", device.batteryInfo.batteryRating);
        param.addProperty("capacity", device.batteryInfo.batteryCapacity);
        addRx(RetrofitManager.getRequest().updateBatteryInfo(param)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(jsonObject -> LogUtils.i(TAG, "电池信息上传-请求网络成功：" + jsonObject.toString())
                        , throwable -> {
                            // Every error is cast to ApiException and logged. A toast follows only
                            // when ResultErrorCode.responseErrorCode returns true; a false return
                            // ends handling silently.
                            ApiException e = (ApiException) throwable;
                            LogUtils.i(TAG, "电池信息上传-请求网络失败：" + e.getCode() + ",msg：" + e.getDisplayMessage());
                            if (!ResultErrorCode.responseErrorCode(this, throwable)) {
                                return;
                            }
                            ToastUtils.showToastView(this, e.getDisplayMessage());
                        }));
    }


    /**
     * id is either the vehicle serial or the bean's battery serial. Only the exact unit "mile"
     * selects miles, and any other value, "km" included, is treated as kilometres.
     */
    private void requestGetDeviceInfo(String id, String unit) {
        addRx(RetrofitManager.getRequest().getBatteryInfo(id)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bean -> {
                            LogUtils.i(TAG, "获取电池信息-请求网络成功：" + bean.toString());
                            tvBattery.setText(String.format(Locale.US, "%d", bean.getPower()));

                            // The server score is on the same tenfold scale the upload uses, so
                            // 880 displays as 88.0.
                            tvBatteryScore.setText(String.format(Locale.US, "%.1f", 0.1 * bean.getScore()));
                            tvCycles.setText(String.format(Locale.US, "%d", bean.getCycleNum()));


                            // Like the live path, the server mileage is in tenths of a kilometre:
                            // 253 gives 25 km, or (int)(253 * 0.06) = 15 miles.
                            int estimatedMileage = bean.getEstimatedMileage();//默认为公制，0.1表示距离单位转换
                            if (unit.equals("mile")) {
                                tvUnit.setText("mile");
                                tvMileage.setText(String.valueOf(Integer.valueOf((int) (estimatedMileage * 0.1 * 0.6))));
                            } else {
                                tvUnit.setText("km");
                                tvMileage.setText(String.valueOf(Integer.valueOf((int) (estimatedMileage * 0.1))));
                            }
                            tvTemperature.setText(String.format(Locale.US, "%d℃", bean.getTemp()));
                            // Same thresholds as the live path: below 10 is low, above 50 is high,
                            // and 10 to 50 is normal.
                            int temp = bean.getTemp();
                            if (temp < 10) {
                                tvTemState.setText(R.string.temp_low);
                            } else if (temp > 50) {
                                tvTemState.setText(R.string.temp_hight);
                            } else {
                                tvTemState.setText(R.string.temp_normal);
                            }
                            tvBatteryCapacity.setText(String.format(Locale.US, "%d", bean.getCapacity()));
                            tvRatedPower.setText(String.format(Locale.US, "%d", bean.getPow()));
                        }
                        , throwable -> {
                            // Same handling as the upload: log the error code and message, then
                            // toast only if responseErrorCode returns true.
                            ApiException e = (ApiException) throwable;
                            LogUtils.i(TAG, "获取电池信息-请求网络失败：" + e.getCode() + ",msg：" + e.getDisplayMessage());
                            if (!ResultErrorCode.responseErrorCode(this, throwable)) {
                                return;
                            }
                            ToastUtils.showToastView(this, e.getDisplayMessage());
                        }));
    }

    //查找H5的url并进行解析
    private void requestGetH5Url() {
        // The request name and the response key both come from MyApplication.captcha. If another
        // screen changes that field between the request and the reply, a different key is looked
        // up.
        JsonObject param = new JsonObject();
        param.addProperty("name", MyApplication.captcha);
        addRx(RetrofitManager.getRequest().requestH5Url(param)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(jsonObject -> {
                    // 成功时会直接运行这里
                    LogUtils.i("获取h5地址-网络请求成功", jsonObject.toString());
                    // The response is re-parsed as an org.json object so the URL can be read under
                    // the key named by captcha, then opened in WebViewActivity as the "url" extra.
                    JSONObject objectUrl = new JSONObject(jsonObject.toString());
                    String mMtuureUrl = objectUrl.getString(MyApplication.captcha);
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", mMtuureUrl);
                    startActivity(intent);
                }, throwable -> {
                    // 错误就会运行这里
                    if (!(throwable instanceof ApiException)) {
                        // Errors that are not ApiException are only logged and produce no toast.
                        LogUtils.i("获取h5地址-网络请求失败", String.valueOf(throwable.getMessage()));
                        return;
                    }
                    ApiException e = (ApiException) throwable;
                    LogUtils.i("获取h5地址-网络请求失败", e.getDisplayMessage());
                    ToastUtils.showToastView(this, e.getDisplayMessage());
                }));
    }

    /**
     * Posted 15 seconds after command 29 is sent and removed when command 51 data arrives or the
     * screen is destroyed. It only shows the failure toast and changes no view.
     */
    private Runnable mRevRunnable = () -> ToastUtils.showToastView(this, getString(R.string.get_battery_fail));
}
