/*
 * Runs a live ride screen for the connected vehicle. It shows a chronometer, distance and average
 * speed, battery and range from device reports, and an AMap view that follows the rider. Ride
 * state lives on the shared current car object (isRiding, isPauseRiding, lastRidingTime,
 * lastPauseRidingDate, lastRidingRecordDate), so start, pause, resume and stop all read and write
 * it, and reopening the screen picks up from it. Turning on the map's my-location layer calls
 * activate, which starts the location and record services; location and device events arrive over
 * EventBus while the activity is resumed. Stopping loads the recorded track through the presenter,
 * sends it to the trace client for correction, and draws either the corrected or the raw route
 * before the presenter captures a map image.
 */
package com.elrofen.app.blecontrol.view.activity.main.device;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.OnLocateRefreshEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.bean.track.TrackRecord;
import com.elrofen.app.blecontrol.mvp.contract.activity.RidingContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.RidingPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.policy.TrackManager;
import com.elrofen.app.blecontrol.util.ControInstrumentBoard;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ShowStrUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 骑行记录
 */

public class RidingActivity extends BaseMvpActivity<RidingPresenter, RidingContract.View> implements LocationSource, TraceListener, RidingContract.View {

    @BindView(R.id.iv_back_riding)
    ImageView ivBack;
    @BindView(R.id.tv_riding_status)
    TextView tvRidingStatus;
    @BindView(R.id.tv_stop_riding)
    TextView tvStopRiding;
    @BindView(R.id.tv_current_speed)
    TextView tvCurrentSpeed;
    @BindView(R.id.tv_speed_mile)
    TextView tvSpeedMile;
    @BindView(R.id.tv_speed_unit)
    TextView tvSpeedUnit;
    @BindView(R.id.tv_instrument_unit)
    TextView tvInstrumentUnit;
    @BindView(R.id.tv_battery_capacity)
    TextView tvBatteryCapacity;
    @BindView(R.id.tv_surplus_mile)
    TextView tvSurplusMile;
    @BindView(R.id.mMapView)
    MapView mMapView;
    @BindView(R.id.iv_riding_power)
    ImageView ivRidingPower;
    @BindView(R.id.tv_riding_time)
    Chronometer chronometer;
    @BindView(R.id.tv_millage_mile)
    TextView tvMillageMile;
    @BindView(R.id.tv_millage_unit)
    TextView tvMileUnit;
    @BindView(R.id.ll_surplus_millage)
    LinearLayout llSurplusMillage;


    /**
     * Map controller, fetched once from mMapView in initView; every drawing and camera call in
     * this screen goes through it.
     */
    private AMap aMap;
    private UiSettings mUisettings;
    /**
     * Callback the map hands to activate; onLocateRefresh pushes each good fix into it, so it must
     * be set before the first location event is handled.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private MyLocationStyle myLocationStyle;
    /**
     * 仪表板
     */
    private ControInstrumentBoard board;
    private boolean isFirstLoc = true;
    private List<TrackRecord> recordList = null;
    /**
     * Raw route points from the last getRoutePoint call with non-empty records; refreshRoutePoint
     * draws these when trace correction fails.
     */
    private List<LatLng> listPoint = null;
    /**
     * Loading dialog shown while the track is fetched; showDialog replaces it only when it is
     * absent or hidden.
     */
    private Dialog loadDialog;

    @Override
    protected int getResId() {
        return R.layout.activity_riding_layout;
    }

    @Override
    protected RidingPresenter creatPresenter() {
        return new RidingPresenter(this);
    }

    @Override
    protected void findView() {

        // Binds the @BindView fields and @OnClick handlers; the views are null until this runs.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {

        // Called before any TrackManager.getInstance() use in this screen, including startRiding
        // and the tick handlers that read mCurrentMile.
        TrackManager.init(this);
        /*初始化仪表盘*/
        board = new ControInstrumentBoard(this);
        // Zeroes the dashboard needle; showRidingData later moves it to each reported speed.
        board.moveTo(0f);
        /*显示电池格*/
        DeviceNameConversionUtils.showPowerByCarTypeRiding(this, ivRidingPower, OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.power,
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.chargeFlag == 1 ? true : false);

    }

    @Override
    protected void initView() {

        // The MapView must get onCreate before getMap; its other lifecycle calls are forwarded in
        // onResume, onPause, onDestroy and onSaveInstanceState.
        mMapView.onCreate(s);
        // Guard so the map and its settings are fetched only once.
        if (aMap == null) {
            aMap = mMapView.getMap();

            mUisettings = aMap.getUiSettings();

        }

        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Makes this activity the location source, so turning on my-location later calls activate
        // here instead of the map's own locating.
        aMap.setLocationSource(this);

        mUisettings.setZoomControlsEnabled(false);
        mUisettings.setLogoBottomMargin(-100);

        // The ride starts only with storage read/write permission. Otherwise the request result
        // lands in ensureROWPermission, which starts the ride, or in
        // showRequestROWPermissionDialog, which closes the screen.
        if (hasWriteOrReadPermission()) {

            //已有读写权限
            showRidingStatus();
            startRiding();
        } else {

            //请求读写权限
            requestSysWORPermission();
        }
    }

    /**
     * 请求文件读写权限失败，提示并关闭页面
     */
    @Override
    protected void showRequestROWPermissionDialog() {

        ToastUtils.showToastView(RidingActivity.this, "记录轨迹需要读写权限，请在设置中打开");
        // Closes the screen, because the track cannot be recorded without the permission.
        finish();

    }


    /**
     * 申请文件读写权限成功
     */
    @Override
    protected void ensureROWPermission() {

        // Same start sequence that initView runs when the permission is already held.
        showRidingStatus();
        startRiding();
    }


    /**
     * 设置地图样式
     */
    private void setUpMap() {

        myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.argb(30, 6, 14, 102));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(30, 6, 14, 102));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        // 连续定位，蓝点不移动到地图中心，依照设备方向旋转
        myLocationStyle.myLocationType(5);
        // Applies the style; startRiding calls this right after aMap.clear, so the style is set
        // again each time a ride is started.
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示，非必需设置。
    }

    /**
     * 显示骑行状态的最新状态
     */
    private void showRidingStatus() {


        OkDeviceManagerUtils.getInstance().getCurrentCarObject();
        /*当前未暂停*/
        if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPauseRiding) {

            // The label names the action the button will perform next: while riding it offers
            // pause.
            tvRidingStatus.setText(getResources().getString(R.string.pause_riding));
        } else {


            // While paused it offers resume and pins the stored pause location on the map.
            tvRidingStatus.setText(getResources().getString(R.string.recover_riding));
            showPausePostion(OkDeviceManagerUtils.getInstance().getCurrentCarObject().latitude, OkDeviceManagerUtils.getInstance().getCurrentCarObject().longitude);

        }


    }

    /**
     * 根据车型显示功能
     */
    private void showFuncationByType() {


        // Only the listed type strings reveal the remaining-range row; these cases fall through to
        // the same call, and any other type leaves the row as laid out.
        switch (OkDeviceManagerUtils.getInstance().getCurrentCarObject().type) {

            case "S520T":
            case "S521T":

            case "S522T":

            case "S010T":
            case "S010H":

            case "S020T":
            case "S020H":

            case "S030T":
            case "S030H":

                showFunction520AndES20();
                break;

            default:
                break;
        }


    }

    /**
     * 显示骑行机车功能
     */
    private void showFunction520AndES20() {

        /*显示剩余里程*/
        visible(llSurplusMillage);

    }

    /**
     * 显示暂停骑行时的位置点
     */
    private void showPausePostion(Double lat, Double lng) {

        // Unboxing throws NullPointerException if the stored latitude or longitude is null.
        LatLng latLng = new LatLng(Double.valueOf(lat).doubleValue(), Double.valueOf(lng).doubleValue());

        // Zoom 19 centres tightly on the pause point before the pin is added.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19));
        MarkerOptions markOptions = new MarkerOptions();
        markOptions.position(latLng);
        markOptions.draggable(true);
        markOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_label_pin)));
        aMap.addMarker(markOptions);

    }

    /**
     * 开始骑行
     */
    public void startRiding() {

        /*允许点击暂停骑行*/
        tvRidingStatus.setClickable(true);
        tvRidingStatus.setAlpha(1.0f);

        // Restores distance and average speed at once when the screen re-enters a ride in
        // progress, without waiting for the first chronometer tick.
        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {

            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isRiding) {

                tvMillageMile.setText(ShowStrUtils.getLocalMileStr(TrackManager.getInstance().mCurrentMile, OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1));
                tvMileUnit.setText(ShowStrUtils.getLocalMileUnit(TrackManager.getInstance().mCurrentMile, OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1));

                // While paused, lastRidingTime holds the pause moment and lastPauseRidingDate
                // the base.
                long rideTime = OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPauseRiding
                        ? OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingTime - OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastPauseRidingDate
                        : SystemClock.elapsedRealtime() - OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingTime;
                // Elapsed whole seconds; for example, lastRidingTime 600,000 ms before now gives
                // 600.
                int ride = (int) (rideTime / 1000);
                // Skips the division when less than one second has elapsed.
                if (ride != 0) {
                    // Treating mCurrentMile as metres, metres per second times 3.6 gives km/h:
                    // 1500 over 300 s gives 5 × 3.6 = 18.
                    int speed = (int) (TrackManager.getInstance().mCurrentMile / ride * 3.6);
                    tvSpeedMile.setText(speed + " ");
                }
            }
        }

        // Removes polylines and markers left from an earlier ride before the location style is
        // reapplied.
        aMap.clear();
        setUpMap();

        // Turning my-location on makes the map call activate, which starts the location and record
        // services.
        aMap.setMyLocationEnabled(true);

        // Paused: the chronometer is not started. It shows the text saved by pauseRiding and keeps
        // the base for recoverRiding.
        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPauseRiding) {


            chronometer.setBase(OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastPauseRidingDate);
            // Hour digit for the format string: 7,200,000 ms since the base gives 2 and the format
            // "02:%s ".
            int hour = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 3600);
            chronometer.setFormat("0" + String.valueOf(hour) + ":%s ");
            // Restores the HH:mm:ss text captured by pauseRiding.
            chronometer.setText(OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingRecordDate);


        } else {

            // Marks the shared car state as riding, so the stop button now toggles to stopRiding.
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().isRiding = true;
            tvStopRiding.setText(getResources().getString(R.string.stop_riding));
            // Zero means no ride is in progress, so the ride starts now; a non-zero value is an
            // earlier base, so a reopened screen keeps counting from it.
            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingTime == 0) {
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingTime = SystemClock.elapsedRealtime();
            }
            chronometer.setBase(OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingTime);
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingTime = chronometer.getBase();
            int hour = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 3600);
            // Same hour prefix as the paused branch; once ticking starts, the listener below
            // overwrites the text on every tick.
            chronometer.setFormat("0" + String.valueOf(hour) + ":%s ");
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {

                    // Ignores a tick that falls exactly on the base, where elapsed time is zero.
                    if (SystemClock.elapsedRealtime() - chronometer.getBase() == 0) {

                        return;
                    }

                    long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                    // Formats the elapsed duration as if it were a UTC instant, so 3,725,000 ms
                    // shows 01:02:05 with no local time-zone offset added.
                    Date date = new Date(time);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    chronometer.setText(simpleDateFormat.format(date));

                    tvMillageMile.setText(ShowStrUtils.getLocalMileStr(TrackManager.getInstance().mCurrentMile, OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1));
                    tvMileUnit.setText(ShowStrUtils.getLocalMileUnit(TrackManager.getInstance().mCurrentMile, OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1));
                    // Whole seconds since the base; after recoverRiding shifts the base, this
                    // excludes paused time.
                    int ride = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000);

                    if (ride != 0) {
                        int speed = (int) (TrackManager.getInstance().mCurrentMile / ride * 3.6);
                        // ybShowMode 1 shows km/h; any other value converts to mph, for example 18
                        // × 0.6213712 truncates to 11.
                        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1) {
                            tvSpeedMile.setText(speed + " ");
                        } else {
                            tvSpeedMile.setText((int) (speed * 0.6213712f) + " ");
                        }
                    }
                }
            });

            // Starts ticking, which runs the listener above once per second.
            chronometer.start();

        }
    }

    /**
     * 停止骑行
     */
    public void stopRiding() {

        // Stops the services that activate started, then turns the my-location layer off.
        MyApplication.closeLoactionServer();
        MyApplication.closeRecordServer();

        if (aMap != null) {

            aMap.setMyLocationEnabled(false);

        }

        /*更新骑行缓存状态*/
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isRiding = false;
        // isPauseRiding is set here, but recoverRiding(true) below clears it again and resets the
        // status label, leaving the car neither riding nor paused.
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPauseRiding = true;
        // Zeroing lastRidingTime makes the next startRiding begin a fresh ride at the current
        // time.
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingTime = 0;
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingMilage = 0;

        /*更新界面状态*/
        tvStopRiding.setText(getResources().getString(R.string.start_riding));
        chronometer.stop();
        // Called only for its UI reset: with true it returns before touching the chronometer.
        recoverRiding(true);
        // Loads the current track's route file through the presenter; nothing is loaded when there
        // is no current track.
        if (TrackManager.getInstance().getCurTrack() != null) {

            getPresenter().loadFile(TrackManager.getInstance().getCurTrack().routePath);
        }

        /*禁止点击暂停骑行*/
        tvRidingStatus.setClickable(false);
        // Dimmed and unclickable until startRiding enables the pause button again.
        tvRidingStatus.setAlpha(0.5f);


    }

    /**
     * 暂停骑行
     */
    public void pauseRiding() {

        tvRidingStatus.setText(getResources().getString(R.string.recover_riding));
        // Saves the pause on the shared car object: lastRidingTime switches from the running base
        // to the pause moment, and the base is kept in lastPauseRidingDate, so startRiding can
        // restore the display if the screen is reopened.
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPauseRiding = true;
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingTime = SystemClock.elapsedRealtime();
        // Keeps the frozen display text for the paused branch of startRiding.
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingRecordDate = chronometer.getText().toString();
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastPauseRidingDate = chronometer.getBase();

        LogUtils.i("时间戳：暂停时", chronometer.getBase() + ",," + OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingTime);
        // Stopping only halts display updates; the base is left unchanged for recoverRiding to
        // shift.
        chronometer.stop();

    }

    /**
     * @param onlyResetUi 只重置UI
     */
    public void recoverRiding(boolean onlyResetUi) {

        // Both resume paths reset the label to offer pause and clear the paused flag.
        tvRidingStatus.setText(getResources().getString(R.string.pause_riding));
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPauseRiding = false;
        if (onlyResetUi) {
            return;
        }
        // Length of the pause, because pauseRiding stored the pause moment in lastRidingTime.
        long interverTime = SystemClock.elapsedRealtime() - OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingTime;
        LogUtils.i("时间戳：恢复时", chronometer.getBase() + ",," + OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingTime);
        // Moves the base forward by the pause so paused time is not counted: base 1,000,000,
        // paused at 1,600,000 and resumed at 1,900,000 gives an interval of 300,000 and a base of
        // 1,300,000, so elapsed shows 600,000 ms, the same as at the pause.
        chronometer.setBase(chronometer.getBase() + interverTime);
        LogUtils.i("时间戳：恢复时", chronometer.getBase() + ",,intervalTime" + interverTime);
        // lastRidingTime goes back to holding the running base, which is what startRiding expects
        // while the ride is not paused.
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().lastRidingTime = chronometer.getBase();
        int hour = (int) (chronometer.getBase() / 1000 / 3600);
        chronometer.setFormat("0" + String.valueOf(hour) + ":%s ");
        // Installs the same per-second handler as startRiding; this is needed because
        // startRiding's paused branch sets no listener.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (SystemClock.elapsedRealtime() - chronometer.getBase() == 0) {

                    return;
                }

                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                Date date = new Date(time);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                chronometer.setText(simpleDateFormat.format(date));

                tvMillageMile.setText(ShowStrUtils.getLocalMileStr(TrackManager.getInstance().mCurrentMile, OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1));

                tvMileUnit.setText(ShowStrUtils.getLocalMileUnit(TrackManager.getInstance().mCurrentMile, OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1));
                int ride = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000);
                if (ride != 0) {
                    int speed = (int) (TrackManager.getInstance().mCurrentMile / ride * 3.6);
                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1) {
                        tvSpeedMile.setText(speed + " ");
                    } else {
                        tvSpeedMile.setText((int) (speed * 0.6213712f) + " ");
                    }
                }
            }
        });
        chronometer.start();

    }


    /**
     * 轨迹纠偏失败时，使用原始轨迹点刷新
     */
    private void refreshRoutePoint() {

        // Fallback path after onRequestFailed; it uses the listPoint stored by getRoutePoint. An
        // empty list shows an error toast and draws nothing.
        if (listPoint.size() != 0) {
            PolylineOptions lineOptions = new PolylineOptions().addAll(listPoint).width(20).color(Color.argb(255, 130, 195, 160));
            aMap.addPolyline(lineOptions);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < listPoint.size(); i++) {
                builder.include(listPoint.get(i));
            }
            // Fits the camera to all raw points, with 30-pixel padding on each side.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 30, 30, 30, 30));
            if (listPoint.size() > 0) {
                showStartMarker(listPoint.get(0));
                showEndMarker(listPoint.get(listPoint.size() - 1));
            }
            // Captures the drawn map to the track's image path through the presenter, after the
            // line and markers are added.
            getPresenter().shotImgFile(aMap, TrackManager.getInstance().getCurTrack().routeImagePath, OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected);
        } else {

            ToastUtils.showToastView(this, getString(R.string.get_track_file_error));
        }
    }

    /**
     * 显示纠偏后的轨迹
     */
    private void refreshTraceRoutePoint(List<LatLng> rectifyPointsList) {

        // At least two corrected points are needed; with fewer, nothing is drawn and no image is
        // captured.
        if (rectifyPointsList != null && rectifyPointsList.size() >= 2) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < rectifyPointsList.size(); i++) {
                builder.include(rectifyPointsList.get(i));
            }
            // Fits the camera to the corrected points, with 50-pixel padding.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
            LatLng start = rectifyPointsList.get(0);
            LatLng end = rectifyPointsList.get(rectifyPointsList.size() - 1);

            PolylineOptions polylineOptions = new PolylineOptions().addAll(rectifyPointsList).width(20).color(Color.argb(255, 130, 195, 160));
            aMap.addPolyline(polylineOptions);
            showStartMarker(start);
            showEndMarker(end);
            getPresenter().shotImgFile(aMap, TrackManager.getInstance().getCurTrack().routeImagePath, OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected);

        }
    }

    /**
     * 显示起始点
     */
    private void showStartMarker(LatLng markerPoint) {

        // Draggable start pin placed at a new LatLng copied from the point.
        aMap.addMarker(new MarkerOptions().position(new LatLng(markerPoint.latitude, markerPoint.longitude)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_market_start))).draggable(true));

    }

    /**
     * 显示终点
     */
    private void showEndMarker(LatLng markerPoint) {

        aMap.addMarker(new MarkerOptions().position(new LatLng(markerPoint.latitude, markerPoint.longitude)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_market_end))).draggable(true));

    }

    /**
     * 获取有效的轨迹点和所有轨迹点
     */
    @Override
    public void getRoutePoint(List<LatLng> listPoint, List<TrackRecord> records) {

        // listPoint is stored only when the record list is non-empty; otherwise the previous value
        // stays.
        if (records.size() != 0) {

            this.listPoint = listPoint;
        }

        // Correction runs only when there are display points; each TrackRecord becomes a
        // TraceLocation carrying its bearing, position, GPS speed and time.
        if (listPoint.size() != 0) {

            LBSTraceClient mTraceClient = new LBSTraceClient(getApplicationContext());

            List<TraceLocation> positionList = new ArrayList<>();
            for (int i = 0; i < records.size(); i++) {

                TraceLocation Position = new TraceLocation();
                Position.setBearing(records.get(i).mBearing);
                Position.setLatitude(records.get(i).latitude);
                Position.setLongitude(records.get(i).longitude);
                Position.setSpeed(records.get(i).gpsSpeed);
                Position.setTime(records.get(i).mTime);
                positionList.add(Position);
            }

            // Asynchronous correction request with this activity as the TraceListener; the result
            // arrives in onFinished or onRequestFailed.
            mTraceClient.queryProcessedTrace(1, positionList, 1, this);
        }

    }

    @Override
    public void getRouteFail() {

        // On failure, the current track's stored record is removed through the presenter before
        // the error toast is shown.
        getPresenter().deleteSql(RidingActivity.this, TrackManager.getInstance().getCurTrack());
        ToastUtils.showToastView(this, getString(R.string.get_track_error));
    }

    @Override
    public void getNoDateRoute() {

        ToastUtils.showToastView(this, getString(R.string.track_no_date));
    }

    @Override
    public void finishPage() {

        finish();
    }

    @Override
    public void getNoFile() {
        ToastUtils.showToastView(this, getString(R.string.track_no_date));
    }


    @Override
    public void onRequestFailed(int lineID, String errorInfo) {

        Log.i("轨迹纠偏", "轨迹纠偏失败:" + errorInfo);
        // Falls back to drawing the uncorrected points.
        refreshRoutePoint();
    }

    @Override
    public void onTraceProcessing(int i, int i1, List<LatLng> list) {

    }

    @Override
    public void onFinished(int lineID, List<LatLng> rectifyPoints, int distance, int waitingTime) {

        Log.i("轨迹纠偏", "轨迹纠偏成功");
        // Draws the corrected route and captures its image.
        refreshTraceRoutePoint(rectifyPoints);
    }

    @Override
    public void showDialog() {

        // Creates a new dialog only when none exists or the previous one is hidden, so repeated
        // calls don't stack dialogs.
        if (loadDialog == null || !loadDialog.isShowing()) {

            loadDialog = LoadDialog.createLoadingDialog(RidingActivity.this, getString(R.string.getting_track));

        }

    }

    @Override
    public void hideDialog() {

        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(int i, String s) {

    }

    /**
     * ble设备上报数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdReportEvent reportEvent) {

        // Each device report refreshes battery, range, speed and the dashboard.
        showRidingData();

    }

    /**
     * ble设备连接状态监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent devConEvent) {

        if (devConEvent == null) {
            return;
        }
        // Codes 2, 3 and 4 end the ride; any other code leaves it running.
        switch (devConEvent.code) {

            case 2:
            case 3:
            case 4:

                stopRiding();
                break;

            default:
                break;
        }
    }

    @OnClick({R.id.tv_riding_status, R.id.tv_stop_riding})
    public void onClickListener(View view) {

        switch (view.getId()) {


            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_riding_status:

                // Status button: pause when running, or resume with a shifted base when paused;
                // the choice follows the shared flag, not the label text.
                if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPauseRiding) {
                    pauseRiding();
                } else {
                    recoverRiding(false);
                }

                break;

            case R.id.tv_stop_riding:

                // Stop button: starts a ride when none is active, otherwise stops it.
                if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isRiding) {
                    startRiding();
                } else {
                    stopRiding();
                }

                break;
        }

    }

    @OnClick(R.id.ll_my_dev_back)
    public void quitFinish() {

        finish();
    }

    /**
     * 显示骑行数据
     */
    private void showRidingData() {

        /*设置电量*/
        tvBatteryCapacity.setText(String.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.power) + "%");
        /*设置续航*/
        tvSurplusMile.setText(String.valueOf((int) (0.1 * OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.surplusMileage)));
        // Mode 0 shows mph and mode 1 shows km/h; any other value leaves the units and speed text
        // unchanged, while the dashboard still moves. The range above is scaled by 0.1 and
        // truncated, so 123 shows 12.
        switch (OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode) {

            case 0:
                /*英里*/
                tvInstrumentUnit.setText("mph");
                tvSpeedUnit.setText("mph");
                // Speed is scaled by 0.6 and truncated, so 25 becomes 15.
                tvCurrentSpeed.setText(String.valueOf(Integer.valueOf((int) (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.speed * 0.6))));
                break;

            case 1:
                /*公里*/

                tvInstrumentUnit.setText("km/h");
                tvSpeedUnit.setText("km/h");
                tvCurrentSpeed.setText(String.valueOf("" + OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.speed));
                break;
        }
        // The dashboard needle gets the raw reported speed in every mode.
        board.moveTo(OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.speed);


    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Keeps the map's callback for onLocateRefresh to use.
        mListener = listener;


        Log.i("骑行页面定位激活", "定位激活");
        // Starts the application's location and record services; this screen handles fixes in
        // onLocateRefresh.
        MyApplication.startLoactionServer();
        MyApplication.startRecordServer();


    }

    @Override
    public void deactivate() {

    }

    /**
     * 定位信息返回监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocateRefresh(OnLocateRefreshEvent onLocateRefreshEvent) {

        if (onLocateRefreshEvent == null) {
            return;
        }

        AMapLocation amapLocation = onLocateRefreshEvent.aMapLocation;
        if (amapLocation != null) {

            // Error code 0 marks a valid fix; other codes are ignored.
            if (amapLocation.getErrorCode() == 0) {

                // Clearing on every fix removes markers and polylines, so while riding the map
                // shows only the rider's position.
                aMap.clear();
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17));

                // The camera follows the fix at zoom 17, rotated to the travel bearing.
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 17, 0, amapLocation.getBearing())));
                // Passes the fix on so the my-location dot and its rotation update.
                mListener.onLocationChanged(amapLocation);

                StringBuffer buffer = new StringBuffer();
                buffer.append("" + amapLocation.getLatitude() + amapLocation.getLongitude());


            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The checks avoid EventBus's exception on double registration; events are received only
        // between onResume and onPause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // MapView needs each activity lifecycle call forwarded to it.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }


}
