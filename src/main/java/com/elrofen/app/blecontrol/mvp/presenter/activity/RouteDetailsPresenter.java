/*
 * Presenter for the route details screen that turns a local track file into deduplicated map
 * points and track records for the view. getLoadFilePath reads the file on the io scheduler: the
 * subscribe step fills the record list and the map step fills the point list. Both captured lists
 * then go to the view on the main thread. Here the read starts without delay, and every failure,
 * whether a missing file, unreadable data or another error, ends in getRouteFail.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import com.amap.api.maps.model.LatLng;
import com.elrofen.app.blecontrol.bean.track.TrackRecord;
import com.elrofen.app.blecontrol.mvp.contract.activity.RouteDetailsActivityContract;
import com.elrofen.app.blecontrol.util.RecordFileUtils;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RouteDetailsPresenter extends BasePresenter<RouteDetailsActivityContract.View>
        implements RouteDetailsActivityContract.Presenter {


    @Override
    public void downLoadFile(String routeTitle) {
    }

    @Override
    public void getRouteBySql() {

    }

    @Override
    public void getRouteFileByServer(String filePath) {

    }

    /* 读取本地轨迹文件，解析出去重后的轨迹点和轨迹记录 */

    @Override
    public void getLoadFilePath(String filePath) {
        // The dialog appears before the path is checked; the chain hides it on both success and
        // failure.
        getView().showDialog();
        // An empty path reports failure without touching the file system.
        if (!filePath.equals("")) {
            // Captured by both chain steps and passed to the view in onNext, which ignores the
            // emitted value.
            List<LatLng> listPoints = new ArrayList<>();

            List<TrackRecord> listLocation = new ArrayList<>();
            Observable.create(new ObservableOnSubscribe<List<String>>() {
                        @Override
                        public void subscribe(ObservableEmitter<List<String>> emitter) throws Throwable {
                            File file = new File(filePath);
                            // Errors carry no message here, so onError cannot tell a missing file
                            // from unreadable data.
                            if (!file.exists()) {
                                emitter.onError(new Throwable());
                                return;
                            }
                            List<String> list = RecordFileUtils.readData(filePath);
                            if (list == null) {
                                emitter.onError(new Throwable());
                                return;
                            }
                            // Key of the last kept line: latitude cut to 9 characters plus
                            // longitude cut to 10. Only a line matching the previous key is
                            // skipped. For example, 22.5431234,113.9345678 followed by
                            // 22.5431239,113.9345671 gives 22.543123 and 113.934567 both times, so
                            // the second line is dropped.
                            String mString = null;
                            for (int i = 0; i < list.size(); i++) {
                                String strBaidu = list.get(i);

                                String[] latlons = strBaidu.split(",");
                                if (latlons.length == 5) {
                                    String latStr = latlons[0];
                                    String lngStr = latlons[1];

                                    if (latStr.length() > 9) {
                                        latStr = latStr.substring(0, 9);
                                    }
                                    if (lngStr.length() > 10) {
                                        lngStr = lngStr.substring(0, 10);
                                    }
                                    try {
                                        if ((latStr + lngStr).equals(mString)) {
                                            continue;
                                        }
                                        // The key is recorded before parsing, so even a line that
                                        // then fails to parse blocks an identical next line.
                                        mString = latStr + lngStr;
                                        // The record needs fields 2 to 4 to parse as well, so a
                                        // line can be kept in listPoints but missing here.
                                        listLocation.add(new TrackRecord(Double.parseDouble(latlons[0]), Double.parseDouble(latlons[1]), Float.parseFloat(latlons[2]), Float.parseFloat(latlons[3]), Long.parseLong(latlons[4].trim())));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                            }
                            // Emits the raw lines, which the map step parses a second time for
                            // coordinates; no onComplete is sent.
                            emitter.onNext(list);
                        }
                    })
                    .map(new Function<List<String>, List<LatLng>>() {
                        @Override
                        public List<LatLng> apply(List<String> o) throws Throwable {
                            // Same five-field filter and consecutive-key dedup, but only fields 0
                            // and 1 need to parse for a point to be added.
                            String mString = null;
                            for (int i = 0; i < o.size(); i++) {
                                String strBaidu = o.get(i);
                                String[] latlons = strBaidu.split(",");
                                if (latlons.length == 5) {
                                    String latStr = latlons[0];
                                    String lngStr = latlons[1];

                                    if (latStr.length() > 9) {
                                        latStr = latStr.substring(0, 9);
                                    }
                                    if (lngStr.length() > 10) {
                                        lngStr = lngStr.substring(0, 10);
                                    }
                                    try {
                                        if ((latStr + lngStr).equals(mString)) {
                                            continue;
                                        }
                                        mString = latStr + lngStr;
                                        listPoints.add(new LatLng(Double.parseDouble(latlons[0]), Double.parseDouble(latlons[1])));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Filled on the io thread; observeOn moves delivery to the main thread
                            // before the view reads it.
                            return listPoints;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object mLatLng) {
                            getView().hideDialog();
                            getView().getRoutePoint(listPoints, listLocation);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Every error, whatever its cause, is reported through the same
                            // getRouteFail callback.
                            getView().hideDialog();
                            getView().getRouteFail();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            getView().getRouteFail();
        }

    }

}
