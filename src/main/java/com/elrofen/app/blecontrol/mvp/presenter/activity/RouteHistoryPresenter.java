/*
 * Presents the route history screen by building flat lists of HistoryTrackBean rows and passing
 * them to the view: a 0 row per day, then one 1 row per TrackBean of that day. Rows come from
 * three sources: the unfinished track held by TrackManager, a paged server query, or the local
 * CacheManager database read in pages of number rows. The field showDate is shared by the network
 * and database paths and keeps the "MM-dd" date of the last day that got a 0 row, so a later page
 * continues that day instead of opening it again. downLoadFile resolves a finished track's route
 * file, reusing a cached path or downloading the file and storing its path back in the cache.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.elrofen.app.blecontrol.bean.HistoryTrackBean;
import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.bean.backbean.TrackRecordList;
import com.elrofen.app.blecontrol.database.CacheManager;
import com.elrofen.app.blecontrol.mvp.contract.activity.RouteHistoryContract;
import com.elrofen.app.blecontrol.mvp.model.activity.RouteHistroyModel;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.HttpDown;
import com.elrofen.app.blecontrol.policy.TrackManager;
import com.elrofen.app.blecontrol.util.NetUtils;
import com.elrofen.app.blecontrol.util.RecordFileUtils;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

//MVP的Presenter实现类,做业务处理
public class RouteHistoryPresenter extends BasePresenter<RouteHistoryContract.View> implements RouteHistoryContract.Presenter {

    private Context mContext;
    private RouteHistroyModel model;

    /**
     * Page size passed to readRouteInfoList on each local read.
     */
    private int number = 10;
    /**
     * Month and day of the last day that got a 0 row; nothing here resets it to null, so it
     * carries over between page requests, and because the year is not part of it, equal month-day
     * strings count as the same day.
     */
    private String showDate;
    private CacheManager manager;


    /**
     * TrackManager.init runs here so that the TrackManager.getInstance calls later in this
     * presenter come after it.
     */
    public RouteHistoryPresenter(Context context) {
        this.mContext = context;
        this.model = new RouteHistroyModel();
        this.manager = CacheManager.getInstance(mContext);
        TrackManager.init(context);

    }

    @Override
    public void getMessageForLocal() {

        // Stays empty unless a current track exists and is not over; then it holds a 0 row with
        // the track's startTime and mileage 0, followed by a 1 row wrapping that track.
        List<HistoryTrackBean> hList = new ArrayList<>();
        if (TrackManager.getInstance().getCurTrack() != null && !TrackManager.getInstance().getCurTrack().isOver) {
            hList.add(new HistoryTrackBean(0, TrackManager.getInstance().getCurTrack().startTime, 0));
            hList.add(new HistoryTrackBean(1, TrackManager.getInstance().getCurTrack()));
        }
        getView().getMessageForLocal(hList);
    }

    @Override
    public void getMessageForNet(int index) {

        // The dialog is shown before the network check, so both branches below must hide it.
        getView().showDialog();
        if (NetUtils.isNetworkConnected(mContext)) {

            // Queries page index, unwraps the result with ResponseTransformer, applies the
            // schedulers, and hands the subscription to addDisposable from BasePresenter.
            addDisposable(model.queryTrackPageList(index).compose(ResponseTransformer.handleResult()).compose(SchedulerProvider.getInstance().applySchedulers()).subscribe(trackRecordList -> {
                    List<HistoryTrackBean> list = new ArrayList<>();

                    // Each entry is one day with its timestamp, mileage and list of tracks; the
                    // three branches below differ only in whether that day gets a 0 row first.
                    for (int i = 0; i < trackRecordList.getDayDeviceTrackInfos().size(); i++) {

                        TrackRecordList.DayDeviceTrackInfosBean infs = trackRecordList.getDayDeviceTrackInfos().get(i);

                        // First day seen since the presenter was built: it records the date and
                        // always opens with a 0 row carrying the day's timestamp and mileage.
                        if (showDate == null) {//页数显示第一天的数据
                            showDate = DateUtils.changeTimeStrByStyle(Long.valueOf(infs.getDayTimeStamp()), "MM-dd");
                            list.add(new HistoryTrackBean(0, Long.valueOf(infs.getDayTimeStamp()), Integer.valueOf(infs.getDayMileage())));

                            for (int k = 0; k < infs.getDeviceTracks().size(); k++) {

                                TrackRecordList.DayDeviceTrackInfosBean.DeviceTracksBean bean = infs.getDeviceTracks().get(k);
                                TrackBean mB = new TrackBean();

                                mB.startTime = Long.valueOf(bean.getBeginTime());
                                mB.endTime = Long.valueOf(bean.getEndTime());
                                mB.startAdd = bean.getBeginAddress();
                                mB.endAdd = bean.getEndAddress();
                                mB.mile = Long.valueOf(bean.getMileage());
                                mB.url = bean.getTrackFile();
                                mB.startLat = bean.getBeginTrackCoord();
                                mB.endLat = bean.getEndTrackCoord();
                                mB.imgUrl = bean.getTrackImg();
                                // Server tracks are always marked finished, which makes
                                // downLoadFile fetch their route file instead of returning them at
                                // once.
                                mB.isOver = true;

                                // An empty power string becomes 0; any other value goes through
                                // Integer.parseInt.
                                if (!bean.getBeginPower().equals(""))
                                    mB.startEle = Integer.parseInt(bean.getBeginPower());
                                else
                                    mB.startEle = 0;

                                if (!bean.getEndPower().equals(""))
                                    mB.endEle = Integer.parseInt(bean.getEndPower());
                                else
                                    mB.endEle = 0;

                                list.add(new HistoryTrackBean(1, mB));
                            }

                        } else {//存在旧的数据

                            // Later days are compared with the last day that got a 0 row,
                            // including one from an earlier page or an earlier database read.
                            String date = DateUtils.changeTimeStrByStyle(Long.valueOf(infs.getDayTimeStamp()), "MM-dd");
                            //不是旧的数据
                            if (!date.equals(showDate)) {
                                // A new date moves showDate forward and opens the day with its own
                                // 0 row.
                                showDate = date;
                                list.add(new HistoryTrackBean(0, Long.valueOf(infs.getDayTimeStamp()), Integer.valueOf(infs.getDayMileage())));

                                for (int k = 0; k < infs.getDeviceTracks().size(); k++) {

                                    TrackRecordList.DayDeviceTrackInfosBean.DeviceTracksBean bean = infs.getDeviceTracks().get(k);
                                    TrackBean mB = new TrackBean();
                                    mB.startTime = Long.valueOf(bean.getBeginTime());
                                    mB.endTime = Long.valueOf(bean.getEndTime());
                                    mB.startAdd = bean.getBeginAddress();
                                    mB.endAdd = bean.getEndAddress();
                                    mB.mile = Long.valueOf(bean.getMileage());
                                    mB.url = bean.getTrackFile();
                                    mB.imgUrl = bean.getTrackImg();
                                    mB.isOver = true;
                                    mB.startLat = bean.getBeginTrackCoord();
                                    mB.endLat = bean.getEndTrackCoord();
                                    if (!bean.getBeginPower().equals(""))
                                        mB.startEle = Integer.parseInt(bean.getBeginPower());
                                    else
                                        mB.startEle = 0;

                                    if (!bean.getEndPower().equals(""))
                                        mB.endEle = Integer.parseInt(bean.getEndPower());
                                    else
                                        mB.endEle = 0;

                                    list.add(new HistoryTrackBean(1, mB));
                                }

                            } else {

                                // Same date as the last 0 row, for example a page starting with
                                // the day the previous page ended on: its tracks are appended
                                // under the existing row without a second one.
                                for (int k = 0; k < infs.getDeviceTracks().size(); k++) {

                                    TrackRecordList.DayDeviceTrackInfosBean.DeviceTracksBean bean = infs.getDeviceTracks().get(k);
                                    TrackBean mB = new TrackBean();

                                    mB.startTime = Long.valueOf(bean.getBeginTime());
                                    mB.endTime = Long.valueOf(bean.getEndTime());
                                    mB.startAdd = bean.getBeginAddress();
                                    mB.endAdd = bean.getEndAddress();
                                    mB.mile = Long.valueOf(bean.getMileage());

                                    mB.url = bean.getTrackFile();

                                    mB.imgUrl = bean.getTrackImg();
                                    mB.isOver = true;
                                    mB.startLat = bean.getBeginTrackCoord();
                                    mB.endLat = bean.getEndTrackCoord();

                                    if (!bean.getBeginPower().equals(""))
                                        mB.startEle = Integer.parseInt(bean.getBeginPower());
                                    else
                                        mB.startEle = 0;

                                    if (!bean.getEndPower().equals(""))
                                        mB.endEle = Integer.parseInt(bean.getEndPower());
                                    else
                                        mB.endEle = 0;

                                    list.add(new HistoryTrackBean(1, mB));
                                }
                            }
                        }
                    }

                    getView().hideDialog();
                    // The server's refresh flag goes to the view unchanged alongside the rows.
                    getView().requestByNetWorkSuccessful(list, trackRecordList.getRefreshFlag());
            }, throwable -> {
                    // The error callback checks that a view is still attached before touching it.
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().requestByNetWorkFail();
                    }
            }));
        } else {
            // Without a connection no request is made; the dialog is hidden and the view told
            // there is no network.
            getView().hideDialog();
            getView().noNetWork();
        }

    }

    @Override
    public void getMessageForSql(int index) {
        getView().showDialog();
        List<HistoryTrackBean> listHis = new ArrayList<>();
        // Reads up to number tracks starting at index from the cache.
        List<TrackBean> list = manager.readRouteInfoList(index, number);

        if (list != null) {

            for (int j = 0; j < list.size(); j++) {

                TrackBean bean = list.get(j);
                // Tracks are grouped by the month-day of their startTime, using the same showDate
                // as the network path.
                String curDate = DateUtils.changeTimeStrByStyle(bean.startTime, "MM-dd");

                //第一次数据
                if (showDate == null) {
                    showDate = curDate;
                    // Unlike the network path, this row is built without a timestamp or mileage.
                    listHis.add(new HistoryTrackBean(0));
                } else {
                    //新的一天的开始
                    if (!curDate.equals(showDate)) {
                        showDate =curDate;
                        listHis.add(new HistoryTrackBean(0));
                    }

                }

                listHis.add(new HistoryTrackBean(1, bean));
            }
        } else {
            // Only a null result ends here; an empty list goes on and delivers no rows after the
            // delay.
            getView().hideDialog();
            getView().toNoMessage();
            return;
        }

        // Delivery waits one second on the looper of the calling thread, and checks the view again
        // since it may have detached in that time.
        new Handler().postDelayed(() -> {
            if (getView() != null) {
                getView().requestBySQL(listHis);
                getView().hideDialog();
            }
        },1000);



    }

    @Override
    public void downLoadFile(String url, TrackBean bean) {


        // An unfinished track has no server file yet, so it goes straight back to the view as is.
        if (bean.isOver) {
            // The cache lookup uses bean.url, while the download below uses the url parameter.
            TrackBean trackBean = manager.readUrlRouteInfo(bean.url);
            //如果查询到且不为空
            if (trackBean != null && !trackBean.routePath.equals("")) {
                bean.routePath = trackBean.routePath;
                Log.i("文件已存在","直接获取");
                getView().downLoadFileSuccessful(bean);
            } else {
                // The file goes into the RecordFileUtils.getLogFiles directory and is named from
                // startTime, so a track starting at 14:05:09 gets a name ending in "14-05-09".
                HttpDown.downLoad(url, RecordFileUtils.getLogFiles(), DateUtils.changeTimeStrByStyle(bean.startTime, "yyyy-MM-dd-HH-mm-ss"), new HttpDown.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String filePath) {
                        Log.i("文件下载成功",filePath);
                        bean.routePath = filePath;
                        // Saving the bean with its new routePath lets the next readUrlRouteInfo
                        // lookup for this url reuse the file without downloading it.
                        CacheManager.getInstance(mContext).updataRouteInfo(bean);
                        if (getView() != null)
                            getView().downLoadFileSuccessful(bean);
                    }

                    // Download progress is not reported to the view.
                    @Override
                    public void onDownloading(int progress, long total) {
                    }

                    @Override
                    public void onDownloadFailed() {
                      // On failure the bean's routePath is left unchanged, and the view is told
                      // only if one is still attached.
                      if (getView() != null)
                          getView().downLoadFileFail();
                    }
                });
            }
        } else
            getView().downLoadFileSuccessful(bean);
    }
}
