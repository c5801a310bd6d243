/*
 * Shows the current car's last known position on an AMap map, turns its coordinates into a street
 * address for an info card, and offers sharing and navigation in other map apps. The car object is
 * fetched once when the activity is constructed, and its latitude, longitude, lastTime, type and
 * name drive every later step. initView sets up the map, sends an async reverse-geocode query for
 * the car, and follows the phone's own location. When the Bluetooth link drops, disConnect stops
 * own-location tracking, shows the card and marks the car on the map. Geocode answers arrive in
 * onRegeocodeSearched, which fills the card; share links are built when the presenter returns an
 * H5 address to getH5InformationSuccessful.
 */
package com.elrofen.app.blecontrol.view.activity.car;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.mvp.contract.activity.VechiceAddressContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.VechiceAddressPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.EquipmentUtils;
import com.elrofen.app.blecontrol.util.GpsUtil;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ThirdPartyMapsGuide;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.WxShareUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the contract's View so the presenter can call back into dialog, disconnect and share
 * handling, and implements the geocode listener so reverse-geocode results are delivered to this
 * activity.
 */
public class VechiceAddressActivity extends BaseMvpActivity<VechiceAddressPresenter, VechiceAddressContract.View> implements VechiceAddressContract.View, GeocodeSearch.OnGeocodeSearchListener {
    @BindView(R.id.mapView)
    MapView mMapView;//高的地图长件
    private AMap aMap; //高的地图对象
    private UiSettings mUisettings; //高的地图控制类
    private MyLocationStyle style; //高的地图定位
    @BindView(R.id.rl_address_message)
    RelativeLayout rlAddressMessage;//车类详细信息
    @BindView(R.id.iv_car_show)
    ImageView ivCarShow; //显示车辆的图片
    @BindView(R.id.tv_car_name)
    TextView tvCarName; //车辆的名称
    @BindView(R.id.tv_car_address)
    TextView tvCarAddress; //车辆的定位信息
    @BindView(R.id.tv_car_time)
    TextView tvCarTime; //车辆的最后一次更新数据
    private CarDevice mCurrentDevice; //车辆的实体对象
    private Dialog loadDialog; //加载的dialog
    @BindView(R.id.rl_go_here)
    RelativeLayout rlGoHere; //使用第三方导航
    @BindView(R.id.iv_share)
    ImageView ivShare;
    private GeocodeSearch geocoderSearch;//高的地址解析类
    /**
     * Lets the camera jump to the phone only on the first location fix; later fixes, which come
     * every 2000 ms, leave the camera where the user put it.
     */
    private boolean isFirstLoc = true;
    @BindView(R.id.iv_back_address)
    ImageView ivBack; //页面返回
    /**
     * Holds the most recently built share link; each getH5InformationSuccessful call overwrites
     * it.
     */
    private String shareUrl;

    /**
     * Runs before any view exists; mCurrentDevice keeps the reference obtained here, while the
     * displayed name and type are fetched from the manager again each time they are used.
     */
    public VechiceAddressActivity() {
        mCurrentDevice = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
    }

    @Override
    protected VechiceAddressPresenter creatPresenter() {
        return new VechiceAddressPresenter();
    }

    @Override
    protected int getResId() {
        return R.layout.activity_vechice_address_layout;
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarMode(this, true, R.color.bg_address_color);
        // The MapView has to receive onCreate before initGaodeMap asks it for its map.
        mMapView.onCreate(s); //高德地图必须写
        initGaodeMap();
    }

    @Override
    protected void initData() {
        // Only warns the user; the page still loads and uses the car's stored coordinates.
        if (!GpsUtil.isOPen(this)) {
            ToastUtils.showToastView(this, getString(R.string.gps_start));
        }
    }

    @Override
    protected void initView() {
        // Also called from findView; the aMap null check applies the map settings only once, but
        // each call builds a new GeocodeSearch. It must run before queryAddressContent, which
        // sends its query through that geocoder.
        initGaodeMap();
        queryAddressContent();
        initStartMyLocation();
    }

    /**
     * 加载高的地图
     */
    private void initGaodeMap() {
        if (aMap == null) {
            aMap = mMapView.getMap();
            mUisettings = aMap.getUiSettings();
            mUisettings.setZoomControlsEnabled(false); //关闭放大缩小
            // Moves the AMap logo 100 below the map's bottom edge.
            mUisettings.setLogoBottomMargin(-100);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * 在手机上定位的点
     *
     * @param mLat
     * @param mLon
     */
    private void showGaodePostion(Double mLat, Double mLon) {
        // Clearing first keeps a single car marker on the map even when disConnect runs several
        // times.
        aMap.clear();
        // The Double parameters are unboxed here, so a null coordinate throws a
        // NullPointerException.
        LatLng latLng = new LatLng(Double.valueOf(mLat), Double.valueOf(mLon));
        // Zoom level 19 is close street level, centred on the car.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19));
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.draggable(true);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.mipmap.icon_ping_circle)));
        aMap.addMarker(markerOption);
    }

    /**
     * 定位到自己的位置上
     */
    private void initStartMyLocation() {
        style = new MyLocationStyle();//初始化定位蓝点样式类
        style.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_ping_circle)));
        // Zero-alpha stroke and fill hide the accuracy circle, leaving only the icon as the
        // phone's position.
        style.strokeColor(Color.argb(0, 0, 0, 0));
        style.interval(2000);
        style.radiusFillColor(Color.argb(0, 0, 0, 0));
        style.myLocationType(2);
        // Removes any car marker that is already drawn before location tracking is turned on.
        aMap.clear();
        aMap.setMyLocationStyle(style);
        aMap.setMyLocationEnabled(true);
        // Runs on every location update, but only the first one zooms to 19 and then centres on
        // the phone, after which isFirstLoc stays false.
        aMap.setOnMyLocationChangeListener(location -> {
            if (isFirstLoc) {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                isFirstLoc = false;
            }
        });
    }

    @Override
    public void showError(int errorCode, String errorInfo) {
    }


    @Override
    public void complete() {

    }


    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Defaults to an empty string, so a null result still fills the card with name and time
        // and a blank address.
        String address = "";
        if (regeocodeResult != null) {
            StringBuffer buffer = new StringBuffer();
            // The status code i is not checked; only whether the result is null matters. District,
            // street and house number are joined with no separators, so "X", "Y" and "3" give
            // "XY3".
            buffer.append(regeocodeResult.getRegeocodeAddress().getDistrict()).append(regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet()).append(regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber());
            address = buffer.toString();
        }
        showCarInformation(address);
    }

    @Override
    public void showDialog() {
        // A new loading dialog is created only when none exists or the last one is no longer
        // showing, so dialogs never stack.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(this, getResources().getString(R.string.later));
        }
    }

    @Override
    public void hideDialog() {
        // Closes the dialog most recently created by showDialog.
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void connectSuccessful() {

    }

    @Override
    public void disConnect() { //蓝牙断开
        // aMap is null if the disconnect arrives before the map has been set up.
        if (aMap != null) {
            aMap.setMyLocationEnabled(false); //关闭
        }
        visible(rlAddressMessage);
        // Runs after the card is made visible. For a car with a zero coordinate it hides the card
        // again, yet the marker below is still placed at those coordinates.
        queryAddressContent();
        showGaodePostion(mCurrentDevice.latitude, mCurrentDevice.longitude);
    }

    /**
     * 获取H5地址，进行分享
     */
    @Override
    public void getH5InformationSuccessful(String h5Address, int type) {
        String language = SystemUtils.currentLanguage(this);
        // Longitude comes first, so longitude 120.1 and latitude 30.2 give "[120.1,30.2]".
        String location = "[" + mCurrentDevice.longitude + "," + mCurrentDevice.latitude + "]";
        // The link carries OS version, IMEI, UI language, device brand, car type, car name and the
        // location pair as query parameters.
        shareUrl = h5Address + "?os=" + EquipmentUtils.getSystemVersion() + "&code=" + MyApplication.imei + "&language=" + language + "&device=" + EquipmentUtils.getDeviceBrand() + "&type=" + OkDeviceManagerUtils.getInstance().getCurrentCarObject().type + "&bluetooth=" + OkDeviceManagerUtils.getInstance().getCurrentCarObject().name + "&location=" + location;
        Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.car_brand_es20_white_124);
        // type comes from the share popup: 1 and 2 pass the same value to shareWeb to choose the
        // target, and 3 copies the link. Any other value builds the link and does nothing more.
        switch (type) {
            case 1: //微信好友
                WxShareUtils.shareWeb(this, "YOUR_WECHAT_APP_ID", shareUrl, getString(R.string.car_location), getString(R.string.okai_car), shareBitmap, 1);
                break;
            case 2: //微信朋友圈
                WxShareUtils.shareWeb(this, "YOUR_WECHAT_APP_ID", shareUrl, getString(R.string.car_location), getString(R.string.okai_car), shareBitmap, 2);
                break;
            case 3: //复制链接
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData displayUrl = ClipData.newPlainText("Label", shareUrl);
                clipboard.setPrimaryClip(displayUrl);
                ToastUtils.showToastView(this, getString(R.string.copy_link_successful));
                break;
        }
    }

    /**
     * 查询经纬度对应的位置信息
     */
    public void queryAddressContent() {
        // A coordinate of exactly 0 means no fix. The card is hidden and no query is sent, so
        // onRegeocodeSearched is not triggered from here.
        if (mCurrentDevice.latitude == 0 || mCurrentDevice.longitude == 0) {
            gone(rlAddressMessage);
        } else {
            LatLonPoint latLonPoint = new LatLonPoint(mCurrentDevice.latitude, mCurrentDevice.longitude);
            // Asks AMap for addresses within a 200 metre radius of the point, with coordinates in
            // AMap's own system.
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
            // Returns at once; the address arrives later in onRegeocodeSearched on the listener
            // set in initGaodeMap.
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * 如果有位置信息，显示位置信息
     */
    private void showCarInformation(String address) {
        //显示车辆图片
        DeviceNameConversionUtils.showNametoPowerPicture(OkDeviceManagerUtils.getInstance().getCurrentCarObject().type, ivCarShow, ShareUtils.getDeviceColor(this));
        tvCarName.setText(OkDeviceManagerUtils.getInstance().getCurrentCarObject().name);
        tvCarAddress.setText(address);
        // lastTime is treated as seconds since the epoch and multiplied by 1000 for milliseconds,
        // so 60 becomes 60000. It is shown to the minute in the device's default time zone.
        Date date = new Date(Long.valueOf(mCurrentDevice.lastTime) * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        tvCarTime.setText(getString(R.string.update_to) + sdf.format(date));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //高的定位
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        //高德的定位
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //高德的定位
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //高德的定位
        mMapView.onDestroy();
    }

    /**
     * 分享弹窗
     */
    @OnClick(R.id.iv_share)
    public void showSharePopWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwinow_share_layout, null);
        // The popup is full width, as tall as its content, and dims the background to 0.5 while it
        // is shown.
        new CustomPopWindow.Builder(this).setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.pop_exit).setViewOnClickListener(new CustomPopWindow.ViewInterFace() {
                    @Override
                    public void getChildView(View view, int layoutResId, PopupWindow popupWindow) {
                        View tvShareTalk = view.findViewById(R.id.iv_share_talk);
                        // Only this button closes the popup before asking the presenter for the H5
                        // address; the moments and copy-link buttons leave it open.
                        tvShareTalk.setOnClickListener(v -> {
                            popupWindow.dismiss();
                            getPresenter().getH5Information(VechiceAddressActivity.this, 1); //分享
                        });
                        View tvShareFriend = view.findViewById(R.id.iv_share_friend);
                        tvShareFriend.setOnClickListener(v -> getPresenter().getH5Information(VechiceAddressActivity.this, 2));
                        View tvCopyLink = view.findViewById(R.id.iv_copy_link);
                        tvCopyLink.setOnClickListener(v -> getPresenter().getH5Information(VechiceAddressActivity.this, 3));
                        // textView12 is the cancel control, which only closes the popup.
                        View tvCancel = view.findViewById(R.id.textView12);
                        tvCancel.setOnClickListener(v -> popupWindow.dismiss());
                    }
                }).setOutSideTouchable(true).creat().showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

    }

    @OnClick(R.id.rl_go_here)
    public void showThirdPartyMapWindow() { //显示用三方地图怎么去目的地
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_open_map, null);
        CustomPopWindow.Builder open = new CustomPopWindow.Builder(this).setView(contentView).setBackGroundLevel(0.5f)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.pop_exit).setViewOnClickListener(new CustomPopWindow.ViewInterFace() {
                    @Override
                    public void getChildView(View view, int layoutResId, PopupWindow popupWindow) {
                        View mapGaode = view.findViewById(R.id.map_gaode);
                        // All three map apps receive longitude before latitude. Only the AMap
                        // choice closes the popup after launching; the Baidu and Tencent choices
                        // leave it open.
                        mapGaode.setOnClickListener(v -> {
                            //打开高德地图
                            ThirdPartyMapsGuide.goToGaoDeMap(VechiceAddressActivity.this, mCurrentDevice.longitude, mCurrentDevice.latitude);
                            popupWindow.dismiss();
                        });
                        View mapBaidu = view.findViewById(R.id.map_baidu);
                        mapBaidu.setOnClickListener(v -> {
                            //打开百度地图
                            ThirdPartyMapsGuide.goToBaiduActivity(VechiceAddressActivity.this, mCurrentDevice.longitude, mCurrentDevice.latitude);
                        });
                        View mapTengxun = view.findViewById(R.id.map_tengxun);
                        mapTengxun.setOnClickListener(v -> {
                            //打开腾讯地图
                            ThirdPartyMapsGuide.goToTencentMap(VechiceAddressActivity.this, "", mCurrentDevice.longitude, mCurrentDevice.latitude);
                        });
                        View cancel = view.findViewById(R.id.tv_cancel);
                        cancel.setOnClickListener(V -> {
                            popupWindow.dismiss();
                        });
                    }
                }).setOutSideTouchable(true);
        open.creat().showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

    }

    @OnClick(R.id.iv_back_address)
    public void quitePage() {
        // Closes the page; the MapView is torn down in onDestroy.
        finish();
    }
}
