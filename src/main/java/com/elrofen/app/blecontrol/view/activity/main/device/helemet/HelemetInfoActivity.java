/*
 * Shows one helmet's name, model, serial number and picture. The data comes from a
 * DeviceMessageBean passed in the Intent under "bean". Live values from the current helmet are
 * used instead when that helmet is connected and its sn equals the bean's parts code. initView
 * reads both bean and device, which initData fills. The name can change in two ways: the rename
 * screen, opened from the name row and answered through onActivityResult, or an UpdataInformaion
 * event. The activity receives these events from registration in initView until onDestroy.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import com.elrofen.app.blecontrol.bean.event.UpdataInformaion;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelemetInfoActivity extends BaseActivity {

    private TextView tvTitle;
    private RelativeLayout rlNameChange;
    private ImageView ivCar;
    private TextView tvCarName;
    private TextView tvCarType;
    private TextView tvCarVin;
    private ImageView ivBack;
    private HelemetDevice device;
    private DeviceMessageBean bean;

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
        //设置状态栏
        StatusBarUtil.setStatusBarMode(this, false, R.color.tools_bar_bg_1);
    }

    @Override
    protected void initData() {
        // Later code dereferences bean without a null check, so the caller must supply it.
        bean = getIntent().getParcelableExtra("bean");
        // The helmet currently held by the device manager; it may be a different helmet from the
        // one in bean.
        device = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
        initListener();

    }

    private void initListener() {
        ivBack.setOnClickListener(view -> finish());
        rlNameChange.setOnClickListener(view -> {
            if (SystemUtils.hasRepeatedClicks()) {
                // Renaming needs a live link to this same helmet, matched on the first 14
                // characters of its sn, so device.sn must have at least 14 characters here.
                if (device.isConnected && bean.getPartsCode().equals(device.sn.substring(0, 14))) {

                    Intent intent = new Intent(HelemetInfoActivity.this, ModifyHelemetNameActivity.class);
                    intent.putExtra("carName", bean.getHelmet().getName());
                    intent.putExtra("imei", bean.getPartsCode());
                    // Request code 1 is the value onActivityResult checks for.
                    startActivityForResult(intent, 1);
                } else {
                    //设备未连接
                    ToastUtils.showToastView(HelemetInfoActivity.this, getString(R.string.connect_dis));
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 3 from the rename screen counts as a successful rename; any other
        // result leaves the shown name unchanged.
        if (requestCode == 1 && resultCode == 3) {
            String bluetoothName = data.getStringExtra("name");
            if (bluetoothName != null) {
                //成功修改蓝牙名字
                bean.getHelmet().setName(bluetoothName);
                tvCarName.setText(bluetoothName);
            }
        }
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.my_helemet);
        // Here the match is on the full sn, unlike the 14-character prefix the rename check uses.
        if (bean.getPartsCode().equals(device.sn) && device.isConnected) {
            // An empty name reported by the device falls back to the name stored in bean.
            tvCarName.setText(StringUtils.isEmpty(device.name)?bean.getHelmet().getName():device.name);
            // The connected branch maps the model with the broadcast-name converter and takes the
            // picture color from ShareUtils. The other branch uses the HTTP converter and the
            // bean's own color.
            tvCarType.setText(DeviceNameConversionUtils.FromBroadcastToname(bean.getHelmet().getModel()));
            tvCarVin.setText(device.sn);
            DeviceNameConversionUtils.showNametoPowerPicture(bean.getHelmet().getModel(), ivCar, ShareUtils.getDeviceColor(this));
        } else {
            tvCarName.setText(bean.getHelmet().getName());
            tvCarType.setText(DeviceNameConversionUtils.FromHttpToName(bean.getHelmet().getModel()));
            tvCarVin.setText(bean.getPartsCode());
            // An empty color string falls back to color "0".
            if(StringUtils.isEmpty(String.valueOf(bean.getHelmet().getColor()))){
                DeviceNameConversionUtils.showNameToPicture(bean.getHelmet().getModel(), ivCar, "0");
            }else {
                DeviceNameConversionUtils.showNameToPicture(bean.getHelmet().getModel(), ivCar,
                        String.valueOf(bean.getHelmet().getColor()));
            }
        }
        // The check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // The name shown follows a rename made while this screen is open.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDataInforamtion(UpdataInformaion information) {
        // The event payload is cast straight to String, so publishers must send the new name as a
        // String.
        tvCarName.setText((String) information.getInformation());
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected int getResId() {
        return R.layout.activity_helemet_info;
    }
}
