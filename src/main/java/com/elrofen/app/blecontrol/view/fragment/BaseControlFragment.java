/*
 * Drives the vehicle control screen: it binds the dashboard views, shows vehicle data and a map
 * position, and routes taps on function buttons and menu entries. Display and commands go through
 * mCarControl, which the subclass supplies, while scanning, pairing, H5 requests and location
 * upload go through the presenter cast to VechicleControlPresenter. When the vehicle is connected,
 * the phone's own location drives the map and is copied into the current device; otherwise the
 * presenter fetches the stored vehicle data. Both map paths start an asynchronous reverse geocode
 * whose result comes back to this fragment and is shown as the address label.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.car.BaseVehicleControl;
import com.elrofen.app.blecontrol.mvp.presenter.fragment.VechicleControlPresenter;
import com.elrofen.app.blecontrol.receiver.BluetoothMonitorReceiver;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.car.RouteHistroyActivity;
import com.elrofen.app.blecontrol.view.activity.car.VechiceAddressActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.config.BatteryInfoActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.config.BatteryMessageActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.config.DeviceSettingActivity;
import com.elrofen.app.blecontrol.view.custom.GoneMapView;
import com.elrofen.app.blecontrol.view.custom.LastSpacingTextView;
import com.elrofen.app.blecontrol.view.custom.TagTextView;
import com.elrofen.app.blecontrol.view.dialog.DeviceColorDialog;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.mvp.view.BaseView;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.view.activity.BaseMvpFragment;

import java.util.Calendar;

/**
 * Subclasses supply isConnect, isShowPop, goToCheckPage and showTvLocationTime and must set
 * mCarControl; implementing the geocode listener lets reverse-geocode results arrive in
 * onRegeocodeSearched.
 */
public abstract class BaseControlFragment<P extends BasePresenter,V extends BaseView> extends BaseMvpFragment<P,V> implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Created in registerBlueReceiver and registered on the host activity rather than on the
     * fragment, so the same activity must unregister it.
     */
    private BluetoothMonitorReceiver receiver;
    @BindView(R.id.iv_car_type)
    ImageView ivCarType;
    @BindView(R.id.tv_car_type)
    TextView tvCarType;
    @BindView(R.id.tv_car_name)
    TextView tvCarName;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_surplus_mile)
    LastSpacingTextView tvSurplusMile;
    @BindView(R.id.tv_total_mile)
    LastSpacingTextView tvTotalMile;
    @BindView(R.id.tv_battery_message)
    TextView tvBatterryMessage;
    @BindView(R.id.iv_power)
    ImageView ivPower;
    @BindView(R.id.tv_lock_status)
    TextView tvLockStatus;
    @BindView(R.id.iv_drive_mode)
    ImageView ivDriveMode;
    @BindView(R.id.mapview)
    GoneMapView mMapView;
    @BindView(R.id.tv_location_time)
    TextView tvLocaionTime;
    @BindView(R.id.tv_loaction_name)
    TagTextView tvLocationName;
    @BindView(R.id.iv_disconnect_logo)
    ImageView ivDisconnectLogo;
    @BindView(R.id.tv_total_unit)
    TextView tvTotalUnit;
    @BindView(R.id.ll_map)
    LinearLayout llMap;
    @BindView(R.id.tv_speed_unit)
    TextView tvSpeedUnit;
    @BindView(R.id.tv_tag_continue_air)
    TextView tvTagContinueAir;
    @BindView(R.id.iv_head_light)
    ImageView ivHeadLight;
    @BindView(R.id.iv_find_car)
    ImageView ivFindCar;
    @BindView(R.id.rl_vechicle_check)
    RelativeLayout rlVechicleCheck;
    @BindView(R.id.ll_control_lock)
    LinearLayout llControlLock;
    @BindView(R.id.ll_riding_tag)
    LinearLayout llRidingTag;
    @BindView(R.id.ll_total_mile)
    LinearLayout llTotalMile;
    @BindView(R.id.ll_drive_mode)
    LinearLayout llDriveMode;
    @BindView(R.id.ll_mode_switch)
    LinearLayout llModeSwitch;
    @BindView(R.id.ll_head_light)
    LinearLayout llHeadLight;
    @BindView(R.id.ll_find_car)
    LinearLayout llFindCar;
    @BindView(R.id.ll_speed)
    LinearLayout llSpeed;
    @BindView(R.id.ll_battery_latch)
    LinearLayout llBatteryLatch;
    @BindView(R.id.tv_intellect_check)
    TextView tvIntellectCheck;
    @BindView(R.id.rl_battery_msg)
    RelativeLayout rlBatteryMsg;
    @BindView(R.id.rl_device_set)
    RelativeLayout rlDeviceSet;
    @BindView(R.id.tv_hisory_track)
    TextView tvHistoryTrack;
    @BindView(R.id.rl_custom_feed)
    RelativeLayout rlCustomFeed;
    @BindView(R.id.rl_history_track)
    RelativeLayout rlHistoryTrack;
    @BindView(R.id.iv_tag_lock)
    ImageView ivTagLock;
    @BindView(R.id.iv_control_lock)
    ImageView ivControlLock;
    @BindView(R.id.iv_mode_cut)
    ImageView ivModeCut;
    @BindView(R.id.textView4)
    TextView textView4;

    /**
     * Obtained once from mMapView in initGaodeMap and set back to null in onDestroy so a new view
     * gets its own map; showGaodePostion and initStartMyLocation dereference it, so findView must
     * have run first.
     */
    public AMap aMap;
    private MyLocationStyle style;
    private UiSettings mUisettings;
    /**
     * Stays true until the first location callback centres the camera; onDestroy sets it back so a
     * new map centres again.
     */
    private boolean isFirstLoc = true;

    /**
     * Rebuilt on every initGaodeMap call with this fragment as listener; both location paths send
     * their queries through it.
     */
    private GeocodeSearch geocoderSearch;
    /**
     * Set by findView and cleared by the next onResume, which skips initData once; any later
     * onResume sees false and reloads the data.
     */
    private boolean isDataRefresh = false;
    /**
     * Supplied by the subclass; initData, the click handler and the location callback dereference
     * it and its mCurrentDevice, so it must be set before initData runs.
     */
    protected BaseVehicleControl mCarControl;


    @Override
    protected void findView(View view, Bundle savedInstanceState) {
        // Binding comes first because the map setup and the click listeners use the bound views.
        ButterKnife.bind(this, view);
        // The map view needs onCreate with the saved state before getMap is called in
        // initGaodeMap; onResume, onPause, onSaveInstanceState and onDestroy are forwarded to it
        // below.
        mMapView.onCreate(savedInstanceState);
        initGaodeMap();

        // Marks a freshly created view so that the following onResume skips initData.
        if (!isDataRefresh)
            isDataRefresh = true;
    }

    @Override
    protected void initData() {
        // Location starts first; then mCarControl fills the title, function area, mileage,
        // battery, status and units into the bound views.
        isStartLocation();
        mCarControl.showTitleAndPower(tvCarName, ivCarType,tvCarType);
        mCarControl.showFunctionRegion();
        mCarControl.showTotalMillageAndSurplusAndPower(tvSurplusMile,tvTotalMile,tvBatterryMessage,ivPower);
        mCarControl.showCarStatus();
        mCarControl.updateMillageUnit(tvSpeedUnit, tvTotalUnit);

    }


    /**
     * Connected: follow the phone's location through initStartMyLocation. Not connected: ask the
     * presenter for the stored vehicle data by the device serial number.
     */
    public void isStartLocation() {
        if (isConnect()) {//需要区分连接与否 开启不同的定位方式
            initStartMyLocation();
        } else {
            ((VechicleControlPresenter) getPresenter()).getUserCarDate(getActivity(), mCarControl.mCurrentDevice.sn);
        }
    }
    /**
     * Receives an empty string when a connected, live address is shown.
     */
    public abstract void showTvLocationTime(String time);

    private void showCarPostionTime(String address, String time) {
        //未连接时标注为上次定位信息
        if (mCarControl.mCurrentDevice.isConnected) {//设备已连接
            showTvLocationTime("");
            tvLocationName.setContentAndTag(address, "");
        } else {
            tvLocationName.setContentAndTag(address, getString(R.string.last_location));
        }
    }

    @Override
    protected void initView() {
        // The Bluetooth receiver registered here is unregistered in onDestroy, so these two calls
        // must stay paired.
        registerBlueReceiver();
        setShadowBgForView(rlVechicleCheck);
        setShadowBgForView(rlBatteryMsg);
        setShadowBgForView(rlDeviceSet);
        setShadowBgForView(rlCustomFeed);
        setShadowBgForView(rlHistoryTrack);
    }
    /**
     * Draws a rounded shadowed background with radius 40 and an offset of 4 right and 8 down,
     * using the check-card and shadow colours.
     */
    public void setShadowBgForView(View view) {
        ShadowHelper.setShadowBgForView(view, new ShadowConfig.Builder()
                .setColor(getResources().getColor(R.color.car_check_show_bg))
                .setShadowColor(getResources().getColor(R.color.shadow))
                .setRadius(40)
                .setOffsetX(4)
                .setOffsetY(8));
    }
    public void registerBlueReceiver() {
        receiver = new BluetoothMonitorReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for adapter state changes and for ACL connect and disconnect broadcasts.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //蓝牙断开
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        //蓝牙连接
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        getActivity().registerReceiver(receiver, filter);
    }

    public void unregisterBleReceiver() {
        // Needs an earlier registerBlueReceiver; Android throws IllegalArgumentException when
        // unregistering a receiver that was never registered.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Function taps become indices for mCarControl.clickFuncationEvent: tag lock 0, mode switch
     * and control lock 1, battery lock 2, drive mode 3, head light and find car 4; the other ids
     * navigate, connect or open a dialog.
     */
    @OnClick({R.id.iv_find_car, R.id.rl_history_track,R.id.iv_control_lock, R.id.ll_head_light, R.id.rl_custom_feed,
            R.id.iv_battry_lock, R.id.iv_tag_lock, R.id.iv_mode_cut, R.id.ll_mode_switch, R.id.rl_vechicle_check, R.id.rl_battery_msg, R.id.rl_device_set, R.id.iv_disconnect_logo, R.id.iv_right, R.id.iv_drive_mode, R.id.tv_car_name,R.id.iv_car_type})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_tag_lock:
                mCarControl.clickFuncationEvent(0);
                break;
            case R.id.iv_mode_cut:
                // The index depends on the model: S800T sends 1 and any other type sends 2.
                if (mCarControl.mCurrentDevice.type.equals("S800T")){
                    mCarControl.clickFuncationEvent(1);
                }else {
                    mCarControl.clickFuncationEvent(2);
                }
                break;
            case R.id.ll_mode_switch:
                mCarControl.clickFuncationEvent(1);
                break;
            case R.id.iv_control_lock:
                mCarControl.clickFuncationEvent(1);
                break;
            case R.id.iv_battry_lock:
                mCarControl.clickFuncationEvent(2);
                break;
            case R.id.iv_drive_mode:
                mCarControl.clickFuncationEvent(3);
                break;
            case R.id.ll_head_light://灯光的切换
                mCarControl.clickFuncationEvent(4);
                break;
            case R.id.iv_car_type:
                // The colour dialog opens only for types that DeviceNameConversionUtils reports as
                // having a car model.
                if (DeviceNameConversionUtils.hasCarModel(mCarControl.mCurrentDevice.type)) {
                    showDeviceColorDialog(mCarControl.mCurrentDevice.type);
                }
                break;
            case R.id.iv_disconnect_logo:
                BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                // Checks run in order and each failure ends the tap: location permission is
                // requested first, then a disabled adapter shows a toast; a null adapter passes
                // the second check.
                if(!hasLocationPermission()){
                    requestLocationPermission();
                    return;
                }
                if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
                    ToastUtils.showToastView(getActivity(), getString(R.string.ble_close));
                    return;
                }
                // With no device or no MAC address a scan starts; otherwise the presenter opens
                // pairing for the known device.
                if (mCarControl.mCurrentDevice == null || mCarControl.mCurrentDevice.macAddress == null) {
                    //扫描设备
                    ((VechicleControlPresenter)getPresenter()).startScaning(getActivity());
                } else {
                    //进入配对页面
                    ((VechicleControlPresenter)getPresenter()).goToConnect(getActivity(), mCarControl.mCurrentDevice);
                }
                break;
            case R.id.iv_find_car:
                mCarControl.clickFuncationEvent(4);
                break;
            case R.id.iv_right://消息推送
                // judgeOnSingleClick filters repeated taps; the key is stored in the shared
                // MyApplication.captcha before the H5 address is requested with it.
                if (judgeOnSingleClick()) {
                    MyApplication.captcha = "messageBox";
                    ((VechicleControlPresenter)getPresenter()).getH5Url(MyApplication.captcha);
                }
                break;
            case R.id.rl_vechicle_check://车辆检测
                goToCheckPage();
                break;
            case R.id.rl_battery_msg://电池信息
                //判断是否连接蓝牙及是否上锁
                if (isConnect()) {
                    // With forced activation on and carRunState.lock equal to 1, the page is
                    // blocked with a lock tip; with forced activation off, the lock state is not
                    // checked.
                    boolean open = ((KtxFragmentMainActivity)getActivity()).isForcedActivate();
                    if (open && mCarControl.mCurrentDevice.carRunState.lock == 1) {
                        ToastUtils.showToastView(getContext(), getString(R.string.lock_tips));
                        return;
                    }
                    // S800T opens BatteryInfoActivity and every other type opens
                    // BatteryMessageActivity.
                    if (mCarControl.mCurrentDevice.type.equals("S800T")) {
                        startActivity(new Intent(getContext(), BatteryInfoActivity.class));
                    } else {
                        startActivity(new Intent(getContext(), BatteryMessageActivity.class));
                    }
                } else {
                    ToastUtils.showToastView(getActivity(), getString(R.string.car_connect_dis));
                }
                break;
            case R.id.rl_custom_feed://意见反馈
                if (judgeOnSingleClick()) {
                    MyApplication.captcha = "feedbackForm";
                    ((VechicleControlPresenter)getPresenter()).getH5Url(MyApplication.captcha);
                }
                break;
            case R.id.rl_device_set://设备设置
                //判断是否连接蓝牙及是否上锁
                if (isConnect()) {
                    // The same connection and lock gate as the battery entry, leading to
                    // DeviceSettingActivity.
                    boolean open = ((KtxFragmentMainActivity)getActivity()).isForcedActivate();
                    if (open && mCarControl.mCurrentDevice.carRunState.lock == 1) {
                        ToastUtils.showToastView(getContext(), getString(R.string.lock_tips));
                        return;
                    }
                    startActivity(new Intent(getContext(), DeviceSettingActivity.class));
                } else {
                    ToastUtils.showToastView(getActivity(), getString(R.string.car_connect_dis));
                }
                break;
            case R.id.rl_history_track://历史轨迹
                startActivity(new Intent(getContext(), RouteHistroyActivity.class));
                break;
            case R.id.tv_car_name://弹出车辆名称框
                // While the subclass reports a popup, the tap is ignored; otherwise the host
                // activity, which must be a KtxFragmentMainActivity, switches to fragment 3.
                if (isShowPop()) {
                    return;
                }
                ((KtxFragmentMainActivity)getActivity()).showFragment(3);
                break;
            default:
                break;
        }
    }

    protected abstract boolean isShowPop();

    /**
     * Chooses the location mode in isStartLocation and gates the battery and settings entries.
     */
    protected abstract boolean isConnect();

    @Override
    protected void refuseLocationPermission() {
        // Only shows a toast; no scan or connection follows a refusal.
        ToastUtils.showToastView(getActivity(), getString(R.string.location_close_ble_ban));
    }

    @Override
    protected void ensureLocationPermission() {
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
            ToastUtils.showToastView(getActivity(), getString(R.string.ble_close));
            return;
        }
        // Repeats the Bluetooth check, then connects to the current device, or scans when there is
        // none. A null device or a null MAC address leads to a scan here.
        if (mCarControl.mCurrentDevice != null && mCarControl.mCurrentDevice.macAddress != null) {
            ((VechicleControlPresenter)getPresenter()).goToConnect(getActivity(), mCarControl.mCurrentDevice);
        } else {

            ((VechicleControlPresenter)getPresenter()).startScaning(getActivity());
        }
    }

    /**
     * 跳转车辆检测页面
     */
    protected abstract void goToCheckPage();

    /**
     * The dialog closes only through its buttons. The chosen position sets a model-specific image
     * and sends a colour code to the presenter, and the codes differ by family: position 1 on
     * A010T gives the pink image and code "2", while on S010T it gives the green image and code
     * "1". Position 4 has branches only for A010T, A015T and A014T, and types not listed change
     * nothing.
     */
    public void showDeviceColorDialog(String type) {
        DeviceColorDialog deviceColorDialog = new DeviceColorDialog(getContext(), type);
        deviceColorDialog.setCanceledOnTouchOutside(false);
        deviceColorDialog.setCancelable(false);
        deviceColorDialog.setOnClickConfirmListener(position -> {
            if (position == 1) {
                if (type.equals("A010T")|| type.equals("A015T")) {
                    ivCarType.setImageResource(R.mipmap.car_brand_ea10_pink);
                    ((VechicleControlPresenter)getPresenter()).requestDeviceColor("2");
                } else if (type.equals("A014T")) {
                    ivCarType.setImageResource(R.mipmap.car_brand_ea10_pink_foot);
                    ((VechicleControlPresenter)getPresenter()).requestDeviceColor("2");
                } else if (type.equals("S010T") || type.equals("S010H") ) {
                    ivCarType.setImageResource(R.mipmap.icon_car_es10_green);
                    ((VechicleControlPresenter)getPresenter()).requestDeviceColor("1");
                }
            } else if (position == 2) {
                if (type.equals("A010T")|| type.equals("A015T")) {
                    ivCarType.setImageResource(R.mipmap.car_brand_ea10_white);
                    ((VechicleControlPresenter)getPresenter()).requestDeviceColor("0");
                } else if (type.equals("A014T")) {
                    ivCarType.setImageResource(R.mipmap.car_brand_ea10_white_foot);
                    ((VechicleControlPresenter)getPresenter()).requestDeviceColor("0");
                } else if (type.equals("S010T") || type.equals("S010H") ) {
                    ivCarType.setImageResource(R.mipmap.icon_car_es10);
                    ((VechicleControlPresenter)getPresenter()).requestDeviceColor("0");
                }
            } else if (position == 3) {
                if (type.equals("A010T")|| type.equals("A015T")) {
                    ivCarType.setImageResource(R.mipmap.car_brand_ea10_black);
                    ((VechicleControlPresenter)getPresenter()).requestDeviceColor("1");
                } else if (type.equals("A014T")) {
                    ivCarType.setImageResource(R.mipmap.car_brand_ea10_black_foot);
                    ((VechicleControlPresenter)getPresenter()).requestDeviceColor("1");
                } else if (type.equals("S010T") || type.equals("S010H") ) {
                    ivCarType.setImageResource(R.mipmap.icon_car_es10_pink);
                    ((VechicleControlPresenter)getPresenter()).requestDeviceColor("2");
                }


            } else if (position == 4) {
                if (type.equals("A010T")|| type.equals("A015T")) {
                    ivCarType.setImageResource(R.mipmap.car_brand_ea10_green);
                    ((VechicleControlPresenter)getPresenter()).requestDeviceColor("3");
                } else if (type.equals("A014T")) {
                    ivCarType.setImageResource(R.mipmap.car_brand_ea10_green_foot);
                    ((VechicleControlPresenter)getPresenter()).requestDeviceColor("3");
                }

            }
        });
        deviceColorDialog.show();
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_control_car;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("Control生命周期onResume", "onResume");
        mMapView.onResume();
        // A true flag means findView just ran: initData is skipped once and the flag is cleared,
        // so coming back to this fragment later reloads the data.
        if (!isDataRefresh) {
            LogUtils.i("Control生命周期onResume1111", "onResume");
            initData();
        } else {
            this.isDataRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i("Control生命周期onPause", "onPause");
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver and the presenter's config-command timer are stopped before the map state
        // is reset.
        unregisterBleReceiver();
        ((VechicleControlPresenter)getPresenter()).stopSendConfigCmdTimer();
        aMap = null;
        // Resetting this flag makes the next map centre itself on its first fix.
        isFirstLoc = true;

        // The map view is destroyed on the UI thread. aMap is already null by then, so
        // initGaodeMap on a new view fetches a fresh map.
        mMapView.onDestroy();
    }

    private void initGaodeMap() {
        // A kept, non-null aMap keeps its settings and only the geocoder is rebuilt; a new map
        // gets its zoom controls and location button hidden and its logo margin pushed negative.
        if (aMap == null) {
            aMap = mMapView.getMap();
            mUisettings = aMap.getUiSettings();//实例化UiSettings类对象
            mUisettings.setZoomControlsEnabled(false);
            mUisettings.setLogoBottomMargin(-100);//隐藏logo
            aMap.getUiSettings().setMyLocationButtonEnabled(false);//不显示定位按钮
            //点击地图切换到地图详细页面
            mapNotAllowSlide();
        }
        // Created even when aMap was kept, so results are delivered to this fragment instance.
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * 点击地图打开车辆位置页面
     */
    private void mapNotAllowSlide() {
        // The map and its container both open VechiceAddressActivity, so a tap anywhere on the map
        // area leads there.
        mMapView.setOnClickListener(view -> startActivity(new Intent(getActivity(), VechiceAddressActivity.class)));
        llMap.setOnClickListener(view -> startActivity(new Intent(getActivity(), VechiceAddressActivity.class)));
    }

    /**
     * Centres the camera at zoom 19 on the given point, adds a draggable pin marker there, and
     * starts a reverse geocode within radius 200 using AMap coordinates; the address arrives in
     * onRegeocodeSearched. Earlier markers stay until initStartMyLocation calls aMap.clear.
     */
    public void showGaodePostion(Double Latitude, Double longitude) {
        LatLng loaction = new LatLng(Double.valueOf(Latitude), Double.valueOf(longitude));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loaction, 19));
        MarkerOptions makerOptions = new MarkerOptions();
        makerOptions.position(loaction);
        makerOptions.draggable(true);
        makerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_label_pin)));
        aMap.addMarker(makerOptions);
        LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(Latitude), Double.valueOf(longitude));
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    private void initStartMyLocation() {
        // Shows the location dot with the pin icon, refreshed every 10000 ms (10 s), with stroke
        // and fill at alpha 0 so that no accuracy circle is visible.
        style = new MyLocationStyle();
        //自定义定位蓝点图标
        style.myLocationIcon(BitmapDescriptorFactory.
                fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.icon_label_pin)));
        //自定义精度范围的圆形边框颜色
        style.strokeColor(Color.argb(0, 0, 0, 0));
        style.interval(10000);
        //设置圆形的填充颜色
        style.radiusFillColor(Color.argb(0, 0, 0, 0));
        style.myLocationType(2);
        // Removes markers left by showGaodePostion before the location layer is enabled.
        aMap.clear();
        aMap.setMyLocationStyle(style);
        aMap.setMyLocationEnabled(true);//设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setOnMyLocationChangeListener(location -> {
            // Only the first fix moves the camera, first to zoom 19 and then to the fix; later
            // fixes do not move it from this listener.
            if (isFirstLoc) {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                aMap.getMyLocation();
                isFirstLoc = false;
            }
            // A fix is stored only when both coordinates are non-zero, so latitude 0 with any
            // longitude is skipped. The device gets the coordinates and lastTime as epoch seconds
            // in text, so 1234567 ms becomes "1234"; then the presenter uploads the device and a
            // reverse geocode starts.
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                mCarControl.mCurrentDevice.latitude = location.getLatitude();
                mCarControl.mCurrentDevice.longitude = location.getLongitude();
                mCarControl.mCurrentDevice.lastTime = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
                ((VechicleControlPresenter)getPresenter()).updateDeviceLocation();
                LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
            }
        });
    }

    /**
     * Forward geocoding is not requested, so only reverse results are handled.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // A non-success code, or a missing result or address, drops the update and leaves the
        // current label in place.
        if (i != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null
                || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        // City, district, street and number are joined without separators: city A, district B,
        // street C and number 5 give "ABC5".
        buffer.append(regeocodeResult.getRegeocodeAddress().getCity())
                .append(regeocodeResult.getRegeocodeAddress().getDistrict())
                .append(regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet())
                .append(regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber());
        // An empty time is passed; the tag depends on the current connection state, not on which
        // path started the query.
        showCarPostionTime(buffer.toString(), "");

    }
}
