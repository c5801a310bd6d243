/*
 * Runs continuous AMap location updates for as long as the service lives. onCreate initialises
 * TrackManager, then builds the client, its options and its listener once and starts it. Each
 * successful fix, while the current car object is not paused, is stored as that object's pause
 * coordinates and posted on EventBus as a TrackModifyEvent and an OnLocateRefreshEvent. Failed
 * fixes are only logged, and onDestroy stops and destroys the client.
 */
package com.elrofen.app.blecontrol.service;

import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.bean.OnLocateRefreshEvent;
import com.elrofen.app.blecontrol.bean.event.TrackModifyEvent;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.policy.TrackManager;
import com.elrofen.baseapp.view.service.BaseService;

import org.greenrobot.eventbus.EventBus;

/**
 * 后台定位
 */
public class LocationService extends BaseService {
    private TrackManager manager;

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationListener mLocationListener = null;//声明定位回调监听对象


    @Override
    public void onCreate() {
        super.onCreate();
        // init is called before getInstance, the same pair TrackServices and UploadServices use.
        TrackManager.init(this);
        manager = TrackManager.getInstance();
        startLocation();
    }

    //开始定位
    private void startLocation() {
        // The null check makes a second call a no-op, so one service instance starts at most one
        // client.
        if (mLocationClient == null) {
            //初始化定位
            mLocationClient = new AMapLocationClient(MyApplication.getContext());
            //初始化定位参数
            initLocationOption();
            //初始化定位回调接口
            initLocationListener();
            //设置定位回调监听
            mLocationClient.setLocationListener(mLocationListener);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        }
    }

    //初始化定位参数配置
    private void initLocationOption() {

        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Fix interval in milliseconds: 2000 gives roughly one callback every two seconds, which
        // also sets how often track events are posted.
        mLocationOption.setInterval(2000);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置定位请求超时时间，单位是毫秒
        mLocationOption.setHttpTimeOut(20000);
    }

    private void initLocationListener() {
        if (mLocationListener == null) {
            //初始化AMapLocationListener
            mLocationListener = location -> {

                if (null != location) {
                    //errCode等于0代表定位成功，其他的为定位失败
                    if (location.getErrorCode() == 0) {
                        // While isPauseRiding is true, fixes are dropped entirely: no coordinates
                        // are stored and no events are posted.
                        if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPauseRiding){
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().pauselatitude = location.getLatitude();
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().pauselongitude = location.getLongitude();
                            // TrackModifyEvent is what TrackServices.dealTrackModifyReportData
                            // records into the current track.
                            EventBus.getDefault().post(new TrackModifyEvent(location));
                            EventBus.getDefault().post(new OnLocateRefreshEvent(location));
                        }
                    } else {
                        //定位失败
                        Log.e("AmapError", "location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());
                    }
                }

            };
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("骑行页面定位关闭", "定位关闭");
        // The client exists only if startLocation ran; stopLocation comes first so updates end
        // before the client is released.
        if (mLocationClient != null) {
            //停止定位
            mLocationClient.stopLocation();
            //销毁定位客户端
            mLocationClient.onDestroy();
        }
    }
}
