/*
 * Lets the user choose which of seven car-use purposes apply and saves the choice to the user
 * profile. The map car holds one entry per checked box, a fixed name mapped to a code from "1" to
 * "7". initData seeds the boxes and the map from the cached account's semicolon-separated string,
 * and onCheckedChanged keeps the map in step afterwards. The complete button joins the codes with
 * ";" and sends them. On success the cached account is updated, UserInfoChangeEvent is posted, and
 * the string is returned to the caller.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.UserInfoChangeEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 车辆管理之车辆使用用途
 */
public class CarApplicationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "CarApplicationActivity";
    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvComplete;
    private CheckBox cbCar1;
    private CheckBox cbCar2;
    private CheckBox cbCar3;
    private CheckBox cbCar4;
    private CheckBox cbCar5;
    private CheckBox cbCar6;
    private CheckBox cbCar7;
    /**
     * Presence of a key means its box is checked. The names serve only as keys; only the codes are
     * sent.
     */
    private Map<String,String> car = new HashMap<>();

    @Override
    protected int getResId() {
        return R.layout.activity_car_application;
    }

    @Override
    protected void findView() {
        ivBack=findViewById(R.id.iv_back);
        tvTitle=findViewById(R.id.tv_title);
        tvComplete=findViewById(R.id.tv_complete);
        cbCar1=findViewById(R.id.cb_car_1);
        cbCar2=findViewById(R.id.cb_car_2);
        cbCar3=findViewById(R.id.cb_car_3);
        cbCar4=findViewById(R.id.cb_car_4);
        cbCar5=findViewById(R.id.cb_car_5);
        cbCar6=findViewById(R.id.cb_car_6);
        cbCar7=findViewById(R.id.cb_car_7);
    }

    @Override
    protected void initData() {
        // Each known code checks its box and adds its entry. Unknown codes are skipped, and
        // repeated codes overwrite the same key. Example: "1;3;9" checks boxes 1 and 3 and gives
        // the map {work=1, child=3}.
        if(null!= AccountData.info&&null!= AccountData.info.getUserExtra()&&!StringUtils.isEmpty(AccountData.info.getUserExtra().getUseCar())){
            String[] strings = AccountData.info.getUserExtra().getUseCar().split(";");
            for (int i = 0; i < strings.length; i++) {
                String num = strings[i];
                if(num.equals("1")){
                    // The map is filled here as well as by onCheckedChanged, so it matches the
                    // boxes whether or not a listener fires; a second put for the same key changes
                    // nothing.
                    cbCar1.setChecked(true);
                    car.put("work","1");
                }else if (num.equals("2")){
                    cbCar2.setChecked(true);
                    car.put("shop","2");
                }else if (num.equals("3")){
                    cbCar3.setChecked(true);
                    car.put("child","3");
                }else if (num.equals("4")){
                    cbCar4.setChecked(true);
                    car.put("schoolyard","4");
                }else if (num.equals("5")){
                    cbCar5.setChecked(true);
                    car.put("weekend","5");
                }else if (num.equals("6")){
                    cbCar6.setChecked(true);
                    car.put("party","6");
                }else if (num.equals("7")){
                    cbCar7.setChecked(true);
                    car.put("others","7");
                }
            }
        }
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.car_application);
        tvComplete.setText(R.string.success);
        cbCar1.setOnCheckedChangeListener(this);
        cbCar2.setOnCheckedChangeListener(this);
        cbCar3.setOnCheckedChangeListener(this);
        cbCar4.setOnCheckedChangeListener(this);
        cbCar5.setOnCheckedChangeListener(this);
        cbCar6.setOnCheckedChangeListener(this);
        cbCar7.setOnCheckedChangeListener(this);
        ivBack.setOnClickListener(view -> finish());
        tvComplete.setOnClickListener(view -> {

            StringBuilder sb = new StringBuilder();
            // With nothing selected, only a toast is shown and no request is made.
            if(car.size()==0){
                ToastUtils.showToastView(this,getString(R.string.no_select_car_application));
            }else{
                // HashMap iteration order is not defined, so the codes may come out in any order,
                // for example "3;1" rather than "1;3".
                Collection<String> keyset = car.keySet();
                for (String key: keyset) {
                    sb.append(car.get(key)+";");
                }
                String useCar = sb.toString();
                // Every code is followed by ";", so the trailing one is stripped: "1;3;" becomes
                // "1;3".
                if (useCar.endsWith(";")) {
                    useCar = useCar.substring(0, useCar.length() - 1);
                }
                LogUtils.i(TAG,"选中的车辆使用途径是："+useCar);
                requestUserInfo(useCar);
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied in onResume, so it is set again every time the screen returns to the front.
        StatusBarUtil.setTranslucentStatus(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box adds its code when checked and removes it when cleared, keeping the map equal
        // to the set of checked boxes. Ids not listed do nothing.
        switch (buttonView.getId()){
            case R.id.cb_car_1:
                if(isChecked)car.put("work","1");
                else car.remove("work");
                break;
            case R.id.cb_car_2:
                if(isChecked)car.put("shop","2");
                else car.remove("shop");
                break;
            case R.id.cb_car_3:
                if(isChecked)car.put("child","3");
                else car.remove("child");
                break;
            case R.id.cb_car_4:
                if(isChecked)car.put("schoolyard","4");
                else car.remove("schoolyard");
                break;
            case R.id.cb_car_5:
                if(isChecked)car.put("weekend","5");
                else car.remove("weekend");
                break;
            case R.id.cb_car_6:
                if(isChecked)car.put("party","6");
                else car.remove("party");
                break;
            case R.id.cb_car_7:
                if(isChecked)car.put("others","7");
                else car.remove("others");
                break;
        }
    }


    /**
     * 车型使用途径修改个人信息的网络请求
     */
    private void requestUserInfo(String useCar) {
        // Only the useCar field is sent.
        JsonObject params = new JsonObject();
        params.addProperty("useCar", useCar);
        addRx(RetrofitManager
                .getRequest().modifyUserInfo(params)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    LogUtils.i(TAG, "修改个人信息-请求网络成功：" + response.toString());
                    // The cached value is updated only when the account and its extra exist. The
                    // event is still posted with AccountData.info even if that is null.
                    if(null!= AccountData.info&&null!= AccountData.info.getUserExtra()){
                        AccountData.info.getUserExtra().setUseCar(useCar);
                    }
                    ToastUtils.showToastView(this,getString(R.string.modify_success));
                    EventBus.getDefault().post(new UserInfoChangeEvent(AccountData.info));
                    // Hands the sent string back to the caller under "car_application" with
                    // RESULT_OK, then closes the screen.
                    Intent intent=new Intent();
                    intent.putExtra("car_application",useCar);
                    setResult(RESULT_OK,intent);
                    finish();
                },throwable -> {
                    ApiException e = (ApiException) throwable;
                    LogUtils.i(TAG, "修改个人信息-请求网络失败：" + e.getCode());
                    // False means responseErrorCode has already dealt with the error, so no toast
                    // is shown. The screen stays open either way, so the user can retry.
                    if(!ResultErrorCode.responseErrorCode(this,throwable))return;
                    ToastUtils.showToastView(this,e.getDisplayMessage());
                }));
    }
}
