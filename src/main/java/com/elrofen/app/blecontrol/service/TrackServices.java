/*
 * Records riding tracks from location updates, subscribing on EventBus to TrackModifyEvent on the
 * main thread. Each event starts a new track when there is none or the current one is over;
 * otherwise the point is appended through TrackManager.addTrackRecord. Buffered points in
 * TrackManager.listLog are written through the ITrackSet recorder and the track is saved via
 * CacheManager, after which listLog is replaced. onDestroy marks the current track over, resets
 * the mileage state and stops the recorder.
 */
package com.elrofen.app.blecontrol.service;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.elrofen.app.blecontrol.bean.event.TrackModifyEvent;
import com.elrofen.app.blecontrol.database.CacheManager;
import com.elrofen.app.blecontrol.policy.TrackManager;
import com.elrofen.app.blecontrol.policy.map.ITrackSet;
import com.elrofen.app.blecontrol.policy.map.TrackLogPresenter;
import com.elrofen.baseapp.view.service.BaseService;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrackServices extends BaseService {
    private TrackManager trackManager;
    private ITrackSet iRouteSet;
    private CacheManager cacheManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("轨迹服务", "开启轨迹服务");
        // initRecord runs before registering, so the first event already finds trackManager and
        // iRouteSet set.
        initRecord();
        //注册eventbus事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initRecord() {
        //数据缓存库
        cacheManager = CacheManager.getInstance(this);
        //轨迹日志
        TrackManager.init(this);
        trackManager = TrackManager.getInstance();
        iRouteSet = new TrackLogPresenter();
    }


    //轨迹变化
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealTrackModifyReportData(TrackModifyEvent event) {
        // A new track begins when none exists or the previous one was ended by setting isOver.
        if (trackManager.getCurTrack()==null||trackManager.getCurTrack().isOver) {
            //上次整个轨迹有没有记录
            creatNewLogToFile(event.aMapLocation);
            if (iRouteSet != null) {
                if (!iRouteSet.isRecording()) {
                    // routePath is read after creatNewLogToFile called setNewTrackInfo, so it
                    // names the track just created.
                    iRouteSet.init(trackManager.getCurTrack().routePath);
                }
            }
            // creatNewLogToFile has already reset listLog, so this writes an empty list and mainly
            // persists the new track record.
            saveLogToFile();
            trackManager.listLog = new ArrayList<>();
        } else {
            //先追加地图日志
            boolean addTrackRecord = trackManager.addTrackRecord(event.aMapLocation);
            if (iRouteSet != null) {
                //判断是否录制中
                if (!iRouteSet.isRecording()) {
                    iRouteSet.init(trackManager.getCurTrack().routePath);
                }
            }
            //统计完毕开始存入本地文件
            if (addTrackRecord) {
                saveLogToFile();
                // Replacing the list rather than clearing it leaves the list handed to
                // recordRouteInfo untouched.
                trackManager.listLog = new ArrayList<>();
            }
        }
    }

    //创建新的一个轨迹文件
    private void creatNewLogToFile(AMapLocation aMapLocation) {
        if (trackManager.getCurTrack() != null) {
            // The old track is closed and saved before a new one replaces it.
            trackManager.getCurTrack().isOver = true;//停止本条轨迹记录
            if (cacheManager != null) {
                cacheManager.updataRouteInfo(trackManager.getCurTrack());
            }
        }
        if (iRouteSet != null) {
            //关闭上次轨迹文件流
            iRouteSet.stopRecord(trackManager.listLog);
            //更新Track对象
            trackManager.setNewTrackInfo(aMapLocation);
            //存入本地轨迹信息
            if (cacheManager != null) {
                cacheManager.updataRouteInfo(trackManager.getCurTrack());
            }
            //创建新的地图log文件
            if (trackManager.getCurTrack() != null) {
                iRouteSet.createNewFile(trackManager.getCurTrack().routePath);
            }
        }
        trackManager.listLog = new ArrayList<>();
    }


    @Override
    public void onDestroy() {
        // Flushing happens while the subscription and service are still live, before unregistering
        // and super.onDestroy.
        stopLogToFile();
        //反注册eventbus消息
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void saveLogToFile() {
        if (iRouteSet != null) {
            iRouteSet.recordRouteInfo(trackManager.listLog);
        }
        //将对象保存到数据库
        cacheManager.updataRouteInfo(trackManager.getCurTrack());
    }

    private void stopLogToFile() {
        if (trackManager.getCurTrack() != null) {
            if (cacheManager != null) {
                // Clearing mileage and the last location keeps the next track's distance from
                // continuing this one's.
                trackManager.getCurTrack().isOver = true;
                trackManager.mCurrentMile = 0;
                trackManager.lastMapLocation = null;
                cacheManager.updataRouteInfo(trackManager.getCurTrack());
            }
        }
        if (iRouteSet != null) {
            iRouteSet.stopRecord(trackManager.listLog);
        }
        // A fresh list, as after each save: the writer thread still reads the one handed over.
        trackManager.listLog = new ArrayList<>();
    }
}
