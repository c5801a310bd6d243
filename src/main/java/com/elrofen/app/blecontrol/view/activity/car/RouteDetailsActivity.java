/*
 * Shows one recorded ride. It fills in the date, times, addresses, mileage, battery drop, duration
 * and average speed from the TrackBean passed in the route_info extra, and draws the route on an
 * AMap map. initData gets the map and the bean, then initView sets up the line style and geocoder,
 * fills in the text and asks the presenter to load the route file. Received points go to the AMap
 * trace-correction client. onFinished draws the corrected points, while onRequestFailed falls back
 * to the raw points kept in listPoint. Both drawing paths add to the shared polylineOptions, reuse
 * a single Polyline and add start and end markers.
 */
package com.elrofen.app.blecontrol.view.activity.car;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.bean.track.TrackRecord;
import com.elrofen.app.blecontrol.mvp.contract.activity.RouteDetailsActivityContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.RouteDetailsPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ShowStrUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.DateUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class RouteDetailsActivity extends BaseMvpActivity<RouteDetailsPresenter, RouteDetailsActivityContract.View> implements RouteDetailsActivityContract.View, TraceListener, GeocodeSearch.OnGeocodeSearchListener {

    @BindView(R.id.detail_mapView)
    MapView              mMapView;
    /**
     * Ride summary taken from the launching intent; initView and initRidingData dereference it
     * without a null check, so the route_info extra must be present.
     */
    private TrackBean          beanInfo;
    private Dialog             loadDialog;
    private GeocodeSearch      geocoderSearch;
    private AMap aMap;
    /**
     * The single line drawn on the map; redrawline moves new points onto it instead of adding a
     * second polyline.
     */
    Polyline        polyline = null;
    /**
     * Accumulates every point drawn so far; the day and night setup methods only change its width
     * and colour.
     */
    private PolylineOptions polylineOptions;
    /**
     * Raw route points from the presenter, set only when track records exist; it stays null
     * otherwise, and onRequestFailed then draws nothing.
     */
    private List<LatLng> listPoint = null;
    private int tracesize = 30;
    private boolean                 isFirst            = false;
    private List<TraceLocation>     mGraspTraceLocationList = new ArrayList<>();
    private List<LatLng>            realList           = new ArrayList<>();
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView  tvTitle;
    @BindView(R.id.tv_date)
    TextView  tvDate;
    @BindView(R.id.tv_week)
    TextView  tvWeek;
    @BindView(R.id.tv_start_time)
    TextView  tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView  tvEndTime;
    @BindView(R.id.tv_start_address)
    TextView  tvStartAddress;
    @BindView(R.id.tv_end_address)
    TextView  tvEndAddress;
    @BindView(R.id.tv_detail_millage)
    TextView  tvDetailMillage;
    @BindView(R.id.ll_consume_power)
    LinearLayout   llConsumePower;
    @BindView(R.id.tv_consume_power)
    TextView  tvConsumePower;
    @BindView(R.id.tv_consume_time)
    TextView  tvConsumeTime;
    @BindView(R.id.tv_detail_speed)
    TextView  tvDetailSpeed;
    @BindView(R.id.imageView12)
    ImageView imageView12;
    @BindView(R.id.imageView13)
    ImageView imageView13;


    @Override
    protected RouteDetailsPresenter creatPresenter() {
        return new RouteDetailsPresenter();
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
        // Forwards to MapView.onCreate, which the map view needs before getMap and the other
        // lifecycle calls below.
        mMapView.onCreate(s);
    }

    @Override
    protected void initData() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        Intent intent = getIntent();
        if (intent != null){
            beanInfo = intent.getParcelableExtra("route_info");
        }
    }

    @Override
    protected void initView() {
        // The order matters: initpolyline creates geocoderSearch, which initRidingData may use for
        // reverse geocoding.
        tvTitle.setText(R.string.history_route);
        StatusBarUtil.setTranslucentStatus(this);
        initpolyline();
        initRidingData();
        // Loads the route file named by routePath through the presenter; getRoutePoint and
        // getRouteFail are this view's callbacks for route data.
        getPresenter().getLoadFilePath(beanInfo.routePath);
    }

    @OnClick({R.id.iv_back})
    public void OnClick() {
                finish();
    }

    private void initRidingData() {
        tvDate.setText(DateUtils.getTime(beanInfo.startTime, "yyyy-MM-dd"));
        tvStartTime.setText(DateUtils.getTime(beanInfo.startTime, " HH:mm"));
        tvEndTime.setText(DateUtils.getTime(beanInfo.endTime, "HH:mm"));
        // startLat holds "latitude,longitude" text. With no stored start address, an async
        // reverse-geocode query within 200 metres is sent, and onRegeocodeSearched fills the field
        // later.
        if (beanInfo.startAdd.equals("")){
            String[] split = beanInfo.startLat.split(",");
            //latlng转换成对应的地址
            RegeocodeQuery query = new RegeocodeQuery(
                    new LatLonPoint(Double.valueOf(split[0]), Double.valueOf(split[1])), (float) 200.0, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        } else {
            tvStartAddress.setText(beanInfo.startAdd);
        }
        // For an unfinished ride, the end address text and both icons are hidden.
        if (beanInfo.isOver){
            tvEndAddress.setText(beanInfo.endAdd);
        }else {
            gone(imageView12,tvEndAddress,imageView13);
        }
        // ybShowMode == 1 picks metric text and unit; any other value picks the other unit system.
        tvDetailMillage.setText(ShowStrUtils.getLocalMileStr((int) beanInfo.mile,
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1)
                + " "+ShowStrUtils.getLocalMileUnit((int) beanInfo.mile,
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1));

        String type = OkDeviceManagerUtils.getInstance().getCurrentCarObject().type;
        // For these five car types the battery-consumption row is hidden; for all other types it
        // is shown.
        if ( type.equals("A010T") || type.equals("A011T") || type.equals("A012T")
                || type.equals("A014T") || type.equals("A015T")){
            gone(llConsumePower);
        } else {
            visible(llConsumePower);
            // A battery drop of zero or less shows "0%"; for example, startEle 80 and endEle 65
            // shows "15%".
            if (beanInfo.startEle - beanInfo.endEle <=0){
                tvConsumePower.setText("0"+"%");
            }else {
                tvConsumePower.setText((String.format(Locale.US,"%d", (beanInfo.startEle - beanInfo.endEle)))+"%");
            }
        }
        // The times are in milliseconds, so this gives whole seconds; a ride shorter than one
        // second leaves the duration text unset and shows zero speed.
        long time = (beanInfo.endTime - beanInfo.startTime)/1000;
        if (time == 0){
            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1) {
                tvDetailSpeed.setText("0 km/h");
            }else {
                tvDetailSpeed.setText("0 mph");
            }
        }else {
            long s = time % 60;
            long min = time/60 % 60;
            long h = time/3600;
            // Example: time 3725 s gives h=1, min=2, s=5, shown as "01:02:05".
            tvConsumeTime.setText(String.format("%02d:%02d:%02d",h,min,s));
            // mile per second scaled by 3.6, then truncated; for example, mile 3000 over 600 s
            // gives 5 * 3.6 = 18.
            int v = (int) ((beanInfo.mile / time) * 3.6);
            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1) {
                tvDetailSpeed.setText(v +" km/h");
            }else {
                // Converts the truncated km/h value with 0.6213712; for example, 18 becomes (int)
                // 11.18 = 11 mph.
                tvDetailSpeed.setText((int) (v*0.6213712f)+" mph");
            }
        }
    }

    /**
     * Day line style. It also creates the geocoder, so every call, including a switch to day mode,
     * replaces geocoderSearch.
     */
    private void initpolyline() {
        if (polylineOptions == null) {
            polylineOptions = new PolylineOptions();
        }
        polylineOptions.width(20f);
        polylineOptions.color(Color.argb(255, 130, 195, 160));
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }
    /**
     * Night line style; unlike initpolyline it leaves the geocoder alone.
     */
    private void initpolylineNight() {
        if (polylineOptions == null) {
            polylineOptions = new PolylineOptions();
        }
        polylineOptions.width(20f);
        polylineOptions.color(Color.argb(255, 74, 196, 131));
    }

    @Override
    protected int getResId() {
        return R.layout.activity_route_detail_layout;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // A failed query or a missing address leaves the start-address field unchanged.
        if (i != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null
                || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        // City, district, street and number are joined with no separators.
        sb.append(regeocodeResult.getRegeocodeAddress().getCity()).append(
                regeocodeResult.getRegeocodeAddress().getDistrict()).append(
                regeocodeResult.getRegeocodeAddress().getStreetNumber().
                        getStreet()).append(regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber());
        tvStartAddress.setText(sb.toString());
    }

    /**
     * 展示轨迹，并创建起终点
     * @param points 轨迹坐标
     */
    @Override
    public void getRoutePoint(List<LatLng> points,List<TrackRecord> trackRecordList) {
        // Stores the presenter's list reference itself, so the fallback path later appends to that
        // same list.
        if (trackRecordList.size() != 0){
            listPoint = points;
        }
        // The trace-correction client gets one TraceLocation per track record, with bearing,
        // position, speed and time copied over. Results come back asynchronously to onFinished or
        // onRequestFailed on this activity.
        if (points.size() != 0) {
            LBSTraceClient mTraceClient; // 轨迹纠偏客户端
            mTraceClient = new LBSTraceClient(getApplicationContext());
            List<TraceLocation> mOriginList = new ArrayList<>(); // 原始轨迹
            for (int i = 0; i < trackRecordList.size(); i++) {
                TraceLocation traceLocation = new TraceLocation();
                traceLocation.setBearing(trackRecordList.get(i).mBearing);
                traceLocation.setLatitude(trackRecordList.get(i).latitude);
                traceLocation.setLongitude(trackRecordList.get(i).longitude);
                traceLocation.setSpeed(trackRecordList.get(i).gpsSpeed);
                traceLocation.setTime(trackRecordList.get(i).mTime);
                mOriginList.add(traceLocation);
            }
            mTraceClient.queryProcessedTrace(1, mOriginList, 1, this);
        }
    }

    @Override
    public void getRouteFail() {
        // Without a route, the camera centres on the start coordinate at zoom 17, tilt 0 and
        // bearing 30.
        String[] split = beanInfo.startLat.split(",");
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.valueOf(split[0]),
                Double.valueOf(split[1])), 17.0f, 0, 30)));
    }

    @Override
    public void showDialog() {
        // A new loading dialog is created only when none exists or the previous one is no longer
        // showing, so dialogs do not stack.
        if (loadDialog == null || !loadDialog.isShowing()){
            loadDialog = LoadDialog.createLoadingDialog(this, getResources().getString(R.string.later));
        }
    }

    @Override
    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void showError(int errorCode, String errorInfo) {
    }

    @Override
    public void complete() {

    }

    @Override
    public void onRequestFailed(int lineID, String errorInfo) {
        Log.i("轨迹纠偏","轨迹纠偏失败:"+errorInfo);
        if (listPoint == null) {
            return;
        }
        // Falls back to the uncorrected points: realList is appended to listPoint, and the raw
        // route is drawn with 30 px camera padding.
        listPoint.addAll(realList);
        refreshRoutePoint();
    }

    @Override
    public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {

    }

    /**
     * 轨迹纠偏数据在这里回调
     * @param lineID
     * @param linepoints  纠偏之后的轨迹坐标
     * @param distance
     * @param waitingtime
     */

    @Override
    public void onFinished(int lineID, List<LatLng> linepoints, int distance, int
            waitingtime) {
        Log.i("轨迹纠偏","轨迹纠偏成功");
        // Fewer than two corrected points are ignored, so nothing is drawn on this path.
        if (linepoints != null && linepoints.size() >= 2) {
            refreshTraceRoutePoint(linepoints);
        }
    }

    private void refreshRoutePoint() {
        // Appends to polylineOptions, so the points already there stay in the line.
        polylineOptions.addAll(listPoint);
        redrawline();
        // redrawline adds a polyline only when there are at least two points; this adds one anyway
        // for a single-point route.
        if (polyline == null) {
            polyline = aMap.addPolyline(polylineOptions);
        }

        // Fits the camera to every raw point, with a 30 px margin on each side.
        LatLngBounds.Builder build = new LatLngBounds.Builder();

        for (int i = 0; i < listPoint.size(); i++) {
            build.include(listPoint.get(i));
        }
        CameraUpdate mUpdate = CameraUpdateFactory.newLatLngBoundsRect(build.build(),30,30,30,30);
        aMap.animateCamera(mUpdate);
        if (listPoint.size() > 0) {
            showStartMarker(listPoint.get(0));
            showEndMarker(listPoint.get(listPoint.size() - 1));
        }
    }
    private void refreshTraceRoutePoint(List<LatLng> linepoints) {

        LatLngBounds.Builder build = new LatLngBounds.Builder();

        // Callers pass at least two points, so this always fits the camera to the corrected line,
        // with 50 px padding.
        if (linepoints.size() >= 2) {
            for (int i = 0; i < linepoints.size(); i++) {
                build.include(linepoints.get(i));
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(build.build(), 50));
        }
        LatLng firstLatLng = linepoints.get(0);
        LatLng endLatLng = linepoints.get(linepoints.size() - 1);
        polylineOptions.addAll(linepoints);
        redrawline();
        showStartMarker(firstLatLng);
        showEndMarker(endLatLng);
        isFirst = true;
    }

    /**
     * 绘制路径
     */

    private void redrawline() {

        // With fewer than two points the map is left as it is. Otherwise the existing polyline
        // gets the full point list, or one is created the first time.
        if (polylineOptions.getPoints().size() > 1) {
            if (polyline != null) {
                polyline.setPoints(polylineOptions.getPoints());
            } else {
                polyline = aMap.addPolyline(polylineOptions);
            }

        }

    }

    /**
     * 添加起点marker
     * @param mGraspPoint
     */

    private void showStartMarker(LatLng mGraspPoint) {
        aMap.addMarker(new MarkerOptions().position(new LatLng(mGraspPoint.latitude,
                mGraspPoint.longitude)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_market_start))).draggable(true));
    }

    /**
     * 添加终点marker
     * @param point
     */

    private void showEndMarker(LatLng point) {
        aMap.addMarker(new MarkerOptions().position(new LatLng(point.latitude,
                point.longitude)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_market_end))).draggable(true));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The AMap MapView must receive each of these activity lifecycle events to keep its state
        // and rendering in step with the activity.
        mMapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Unregistering only when registered avoids an exception for an activity that never
        // subscribed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Night and day modes switch the line colour in polylineOptions; any other ui mode value
        // changes nothing.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                initpolylineNight();
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                initpolyline();
                break;
        }
    }
}
