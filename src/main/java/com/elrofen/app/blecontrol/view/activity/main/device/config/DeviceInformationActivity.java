/*
 * Shows a vehicle's name, type, VIN, firmware versions and picture, and leads to the rename and
 * battery screens. Values come from the live Bluetooth device when the bean's partsCode equals the
 * connected device's sn, otherwise from the server record in the "bean" extra. initData loads bean
 * and device and wires the click listeners; initView reads both, so it depends on them being set
 * first. A rename comes back either through onActivityResult or as an UpdataInformaion event, and
 * both update the shown name.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import com.elrofen.app.blecontrol.bean.event.UpdataInformaion;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceInformationActivity extends BaseActivity {

    private TextView tvTitle;

    private RelativeLayout rlNameChange;

    private RelativeLayout rlBatteryInfo;

    private ImageView ivBack;

    private TextView tvControlVersion;

    private TextView tvCarType;

    private TextView tvMeterVersion;

    private TextView tvCarVin;

    private TextView tvCarName;

    private ImageView ivCar;

    /**
     * 当前车辆设备
     */
    private CarDevice device;
    /**
     * 设备信息
     */
    private DeviceMessageBean bean;
    @Override
    protected void findView() {
        tvTitle = findViewById(R.id.tv_title);
        rlNameChange = findViewById(R.id.rl_name_change);
        tvControlVersion = findViewById(R.id.tv_control_version);
        ivCar = findViewById(R.id.iv_car);
        tvCarName = findViewById(R.id.tv_car_name);
        tvCarType = findViewById(R.id.tv_car_type);
        tvCarVin = findViewById(R.id.tv_car_vin);
        tvMeterVersion = findViewById(R.id.tv_meter_version);
        ivBack = findViewById(R.id.iv_back);
        rlBatteryInfo = findViewById(R.id.rl_battery_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setStatusBarMode(this, false, R.color.tools_bar_bg_1);
    }

    @Override
    protected void initData() {
        // The bean and current device read here are used by every listener and by initView.
        bean=getIntent().getParcelableExtra("bean");
        device = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
        initListener();

    }

    /**
     * 初始化监听
     */
    private void initListener() {
        ivBack.setOnClickListener(v -> finish());
        rlNameChange.setOnClickListener(v ->{
            // Clicks are dropped whenever hasRepeatedClicks returns false.
            if (!SystemUtils.hasRepeatedClicks()) {
                return;
            }
            // Rename needs a connected device whose sn, cut to its first 14 characters, equals the
            // bean's partsCode; initView compares against the full sn instead.
            if (device.isConnected&&bean.getPartsCode().equals(device.sn.substring(0,14))){
                if (device.carRunState.speed<4){
                    //蓝牙修改限制，（只限速度小于4的时候可以进行修改）
                    Intent intent = new Intent(this, ModifyBleNameActivity.class);
                    intent.putExtra("carName",device.name);
                    intent.putExtra("imei",bean.getPartsCode());
                    // Request code 1 is matched in onActivityResult, where result code 3 carries
                    // the new name.
                    startActivityForResult(intent,1);
                }else {
                    ToastUtils.showToastView(this,getString(R.string.speed_max_change_tip));
                }
            }else {
                ToastUtils.showToastView(this,getString(R.string.car_connect_dis));
            }

        });
        rlBatteryInfo.setOnClickListener(v -> {
            if (!SystemUtils.hasRepeatedClicks()) {
                return;
            }
            // Model "S800T" opens BatteryInfoActivity and every other model opens
            // BatteryMessageActivity; both receive the same bean.
            if (bean.getUserDeviceInfoDto().getDeviceModel().equals("S800T")){
                Intent intent = new Intent(this, BatteryInfoActivity.class);
                intent.putExtra("bean",bean);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, BatteryMessageActivity.class);
                intent.putExtra("bean",bean);
                startActivity(intent);
            }

        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the rename result is handled; the name is also written into the bean so screens
        // opened afterwards from here get it.
        if (requestCode == 1) {
            if (resultCode == 3) {
                String name = data.getStringExtra("name");
                if (name!=null){
                    bean.getUserDeviceInfoDto().setName(name);
                    tvCarName.setText(name);
                }
            }
        }
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.user_device);

        //相同+已连接,显示蓝牙回到的车辆信息
        if (bean.getPartsCode().equals(device.sn)&&device.isConnected){
            tvCarName.setText(device.name);
            // The live branch converts the broadcast type and uses power pictures, while the
            // server branch converts the HTTP model name with FromHttpToName.
            tvCarType.setText(DeviceNameConversionUtils.FromBroadcastToname(device.type));
            tvCarVin.setText(device.sn);
            //当前版本
            tvControlVersion.setText(device.reportInfo.versionInfo.controlSoftVersion);
            tvMeterVersion.setText(device.reportInfo.versionInfo.bleSoftVersion);
            DeviceNameConversionUtils.showNametoPowerPicture(device.type,ivCar, ShareUtils.getDeviceColor(this));

        }else {


            tvCarName.setText(bean.getUserDeviceInfoDto().getName());
            tvCarType.setText(DeviceNameConversionUtils.FromHttpToName(bean.getUserDeviceInfoDto().getDeviceModel()));
            tvCarVin.setText(bean.getPartsCode());
            //当前版本
            tvControlVersion.setText(bean.getUserDeviceInfoDto().getCpuSoftVer());
            tvMeterVersion.setText(bean.getUserDeviceInfoDto().getMeterSoftVer());
            // An empty color falls back to color "0" for the picture.
            if (StringUtils.isEmpty(String.valueOf(bean.getUserDeviceInfoDto().getColor()))){
                DeviceNameConversionUtils.showNameToPicture(bean.getUserDeviceInfoDto().getDeviceModel(),ivCar,"0");
            }else {
                DeviceNameConversionUtils.showNameToPicture(bean.getUserDeviceInfoDto().getDeviceModel(),ivCar, String.valueOf(bean.getUserDeviceInfoDto().getColor()));
            }
        }


        // Switches on the display name set above, so each case must equal text returned by the
        // conversion utils; the listed names hide the battery row.
        switch (tvCarType.getText().toString()){
            case "ES500A"://电池信息-隐藏
            case "ES200E"://电池信息-隐藏
            case "ES50B"://电池信息-隐藏
            case "ES050B"://电池信息-隐藏
            case "EA10系列"://电池信息-隐藏
            case "EA10A"://电池信息-隐藏
            case "EA10"://电池信息-隐藏
                ViewUtils.hideView(rlBatteryInfo);
                break;
            default:

                break;
        }
        // Registered here and kept until onDestroy, so rename events are received even while
        // another screen is on top.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    // The name shown follows a rename made while this screen is open.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDataInforamtion(UpdataInformaion information) {
        // The event must carry the new name as a String for this cast.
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
        return R.layout.activity_deviced_information;
    }
}
