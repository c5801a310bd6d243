/*
 * Shows the current knapsack's name, model, code and picture, and lets the user open a rename
 * screen. initData takes the record from the "bean" intent extra and the live device from
 * OkDeviceManagerUtils. initView then picks between live-device values and the stored record. A
 * rename reaches the name label in two ways: through onActivityResult (request 1, result 3) and
 * through an UpdataInformaion EventBus event. initListener dereferences the views, so findView
 * must have run before initData.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.baseapp.view.activity.BaseActivity;

import com.elrofen.app.blecontrol.bean.event.UpdataInformaion;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KnapsackInfoActivity extends BaseActivity {

    private KnapDevice device;

    /**
     * Record passed in by the caller; initView and the click handler dereference it without a null
     * check, so the "bean" extra is required.
     */
    private DeviceMessageBean bean;

    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlNameChange;
    private ImageView ivCar;
    private TextView tvCarName;
    private TextView tvCarType;
    private TextView tvCarVin;

    @Override
    protected int getResId() {
        return R.layout.activity_knapsack_info;
    }

    @Override
    protected void findView() {
        tvTitle = findViewById(R.id.tv_title);
        rlNameChange = findViewById(R.id.rl_name_change);
        ivCar = findViewById(R.id.iv_car);
        tvCarName = findViewById(R.id.tv_car_name);
        tvCarType = findViewById(R.id.tv_car_type);
        tvCarVin = findViewById(R.id.tv_car_vin);

        ivBack = findViewById(R.id.iv_back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setStatusBarMode(this, false, R.color.tools_bar_bg_1);
    }

    @Override
    protected void initData() {
        bean = getIntent().getParcelableExtra("bean");
        device = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();
        initListener();
    }

    private void initListener() {
        ivBack.setOnClickListener(v -> finish());

        rlNameChange.setOnClickListener(v -> {
            if (SystemUtils.hasRepeatedClicks()) {
                // Renaming is allowed only when SystemUtils.hasRepeatedClicks() returns true, the
                // device is connected, and the parts code equals the first 14 characters of
                // device.sn. For example, a 16-character sn matches when its first 14 characters
                // equal the parts code. An sn shorter than 14 characters makes substring throw.
                if (device.isConnected && bean.getPartsCode().equals(device.sn.substring(0, 14))) {
                    Intent intent = new Intent(this, ModifyKnapsackNameActivity.class);
                    intent.putExtra("carName", bean.getBackpack().getBleName());
                    intent.putExtra("imei", bean.getPartsCode());
                    // Request code 1 is the one onActivityResult checks for this rename flow.
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtils.showToastView(this, getString(R.string.connect_dis));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only result code 3 carries a new name in the "name" extra. The name is written
                // into the bean as well as the label, so a later rename starts from the updated
                // name.
                if (resultCode == 3) {
                    String nickName = data.getStringExtra("name");
                    if (nickName != null) {
                        bean.getBackpack().setBleName(nickName);
                        tvCarName.setText(nickName);
                    }
                }
                break;
        }
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.my_knapsack);
        // Unlike the rename check, this branch requires the whole sn to equal the parts code. Only
        // then are the model name and picture taken from the broadcast-side conversion and the
        // saved device colour. Otherwise the HTTP-side conversion is used with the fixed colour
        // argument "0", and the stored parts code is shown.
        if (bean.getPartsCode().equals(device.sn) && device.isConnected) {
            tvCarName.setText(bean.getBackpack().getBleName());
            tvCarType.setText(DeviceNameConversionUtils.FromBroadcastToname(bean.getBackpack().getModel()));
            tvCarVin.setText(device.sn);
            DeviceNameConversionUtils.showNametoPowerPicture(bean.getBackpack().getModel(), ivCar, ShareUtils.getDeviceColor(this));
        } else {
            tvCarName.setText(bean.getBackpack().getBleName());
            tvCarType.setText(DeviceNameConversionUtils.FromHttpToName(bean.getBackpack().getModel()));
            tvCarVin.setText(bean.getPartsCode());
            DeviceNameConversionUtils.showNameToPicture(bean.getBackpack().getModel(), ivCar, "0");
        }

        // The check avoids registering twice, which EventBus rejects with an exception, if
        // initView runs again for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // The name shown follows a rename made while this screen is open.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDataInforamtion(UpdataInformaion information) {
        // Assumes the event carries a String; any other payload type causes a ClassCastException
        // here.
        tvCarName.setText((String) information.getInformation());
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further events from reaching a destroyed
        // screen's views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
