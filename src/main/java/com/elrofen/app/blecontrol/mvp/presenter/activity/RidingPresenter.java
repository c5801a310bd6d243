/*
 * Presenter for the riding screen. It reads a recorded track file into map points and track
 * records for the view, and it saves a map screenshot as a PNG before handing the track's files to
 * UploadServices. It also removes a route from the cache. Parsing runs in an RxJava chain off the
 * main thread: the subscribe step fills the record list, the map step fills the point list, and
 * both captured lists go to the view on the main thread. Uploads are started as a service intent
 * that carries two file paths and the track serialised with Gson.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.bean.track.TrackRecord;
import com.elrofen.app.blecontrol.database.CacheManager;
import com.elrofen.app.blecontrol.mvp.contract.activity.RidingContract;
import com.elrofen.app.blecontrol.policy.TrackManager;
import com.elrofen.app.blecontrol.service.UploadServices;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RidingPresenter extends BasePresenter<RidingContract.View>
        implements RidingContract.Presenter {


    /**
     * Context kept from construction; uploadFile and shotImgFile use it to build the service
     * intent and call startService.
     */
    private Context mContext;

    public RidingPresenter(Context context) {
        super();
        mContext = context;

    }

    @Override
    public void upDateDateBase(String columns, String num, String where) {

    }

    @Override
    public void uploadFile(Context mContext, TrackBean mTrackBean, String routeTitle, String isUpload) {
        // The mContext argument hides the field of the same name; the intent below uses the field
        // through this.mContext.
        Intent intent = new Intent(this.mContext, UploadServices.class);
        // The record uploaded is the mTrackBean passed in.
        TrackBean bean = mTrackBean;
        // Extra path holds the image path at index 0 and the route file path at index 1, while the
        // whole bean travels as JSON under mTrackBean.
        ArrayList<String> list = new ArrayList<>();
        list.add(bean.routeImagePath);
        list.add(bean.routePath);
        intent.putStringArrayListExtra("path", list);
        intent.putExtra("mTrackBean", new Gson().toJson(bean));
        this.mContext.startService(intent);
    }

    @Override
    public void deleteFile(String s) {

    }

    @Override
    public void loadFile(String filePath) {
        // The dialog is shown at once, but the read itself starts 500 ms later; each outcome of
        // the chain below hides it again.
        getView().showDialog();
        // The delayed runnable runs on the main thread; the file work moves to the io scheduler
        // through subscribeOn below.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty path skips the read and reports getRouteFail straight away.
                if (!filePath.equals("")) {
                    // Both lists are captured by the chain: the subscribe step fills listLocation
                    // and the map step fills listPoints. onNext hands these lists to the view and
                    // ignores the emitted value.
                    List<LatLng> listPoints = new ArrayList<>();
                    List<TrackRecord> listLocation = new ArrayList<>();
                    Observable.create(new ObservableOnSubscribe<List<String>>() {
                                @Override
                                public void subscribe(ObservableEmitter<List<String>> emitter) throws Throwable {
                                    File file = new File(filePath);
                                    // The error message strings set here are matched in onError to
                                    // pick which view callback reports the failure.
                                    if (!file.exists()) {
                                        emitter.onError(new Throwable("no_file"));
                                        return;
                                    }
                                    List<String> list = RecordFileUtils.readData(filePath);
                                    if (list == null) {
                                        emitter.onError(new Throwable("no_date"));
                                        return;
                                    }
                                    // mString holds the key of the last line kept, so only
                                    // consecutive repeats are dropped; a point that comes back
                                    // after the track has moved away is kept again.
                                    String mString = null;
                                    for (int i = 0; i < list.size(); i++) {
                                        String strBaidu = list.get(i);
                                        String[] latlons = strBaidu.split(",");
                                        // Only lines with exactly five comma fields are used.
                                        // Fields 0 and 1 are latitude and longitude, 2 and 3 are
                                        // parsed as floats, and field 4 is the time.
                                        if (latlons.length == 5) {
                                            String latStr = latlons[0];
                                            String lngStr = latlons[1];

                                            // Dedup keys use the first 9 characters of latitude
                                            // and 10 of longitude. For example,
                                            // 30.1234567,120.1234567 followed by
                                            // 30.1234569,120.1234561 both give 30.123456 and
                                            // 120.123456, so the second line is skipped.
                                            if (latStr.length() > 9) {
                                                latStr = latStr.substring(0, 9);
                                            }
                                            if (lngStr.length() > 10) {
                                                lngStr = lngStr.substring(0, 10);
                                            }
                                            try {
                                                // The key is stored before parsing, so a line that
                                                // then fails to parse still blocks an identical next
                                                // line.
                                                if ((latStr + lngStr).equals(mString)) {
                                                    continue;
                                                }
                                                mString = latStr + lngStr;
                                                // A line whose field 2, 3 or 4 does not parse is
                                                // missing here but still appears in listPoints, so
                                                // the two lists can differ in length.
                                                listLocation.add(new TrackRecord(Double.parseDouble(latlons[0]),
                                                        Double.parseDouble(latlons[1]),
                                                        Float.parseFloat(latlons[2]),
                                                        Float.parseFloat(latlons[3]),
                                                        Long.parseLong(latlons[4].trim())));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The raw lines are emitted rather than the parsed records, so
                                    // the map step parses them again to get coordinates; no
                                    // onComplete follows.
                                    emitter.onNext(list);
                                }
                            })
                            .map(new Function<List<String>, List<LatLng>>() {
                                @Override
                                public List<LatLng> apply(List<String> o) throws Throwable {
                                    // Reruns the same five-field filter and consecutive-key dedup
                                    // on the raw lines, this time producing map coordinates.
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
                                                listPoints.add(new LatLng(Double.parseDouble(latlons[0]),
                                                        Double.parseDouble(latlons[1])));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The returned list is the captured listPoints, filled here on
                                    // the io thread and read on the main thread after observeOn.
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
                                    getView().hideDialog();
                                    // Only the two messages set in subscribe select a specific
                                    // callback; any other error, such as one thrown in the map
                                    // step, goes to getRouteFail.
                                    switch (e.getMessage()) {
                                        case "no_file":
                                            getView().getNoFile();
                                            break;
                                        case "no_date":
                                            getView().getNoDateRoute();
                                            break;
                                        default:
                                            getView().getRouteFail();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } else {
                    getView().getRouteFail();
                }
            }
        }, 500);
    }

    @Override
    public void shotImgFile(AMap mAmap, String filePath, boolean flag) {
        mAmap.getMapScreenShot(new AMap.OnMapScreenShotListener() {//截取地图获取图片
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
            }

            // Only this two-argument callback does any work; the one-argument callback is empty.
            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {
                // With no bitmap, nothing is written or uploaded and the page is not finished.
                if (null == bitmap) {
                    return;
                }
                // Creates the target file before it is opened. The PNG is written at quality 100,
                // a value PNG ignores because it is lossless.
                RecordFileUtils.createFiles(filePath);
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(filePath);
                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    // Flush and close are tried separately, so a failed flush does not skip the
                    // close.
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The upload starts only when compression succeeded. Its paths and bean come
                    // from TrackManager's current track, not from filePath.
                    if (compressed) {
                        Intent intent = new Intent(mContext, UploadServices.class);
                        ArrayList<String> list = new ArrayList<>();
                        list.add(TrackManager.getInstance().getCurTrack().routeImagePath);
                        list.add(TrackManager.getInstance().getCurTrack().routePath);
                        intent.putStringArrayListExtra("path", list);
                        intent.putExtra("mTrackBean", new Gson().toJson(TrackManager.getInstance().getCurTrack()));
                        mContext.startService(intent);
                        // When flag is true the page stays open after the upload starts; when it
                        // is false the page finishes.
                        if (!flag)
                            getView().finishPage();
                    }
                } catch (FileNotFoundException e) {
                    // If the file cannot be opened, no upload starts and the page stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void deleteSql(Context context, TrackBean bean) {
        // Removes the cached route whose key is the bean's startTime.
        CacheManager.getInstance(context).deleteRouteInfo(bean.startTime);
    }
}
