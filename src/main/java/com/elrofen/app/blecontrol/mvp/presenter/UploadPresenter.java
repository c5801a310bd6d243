/*
 * Uploads one finished ride track to the server. It combines TrackBean values with the serial
 * number and type of the current device from OkDeviceManagerUtils, and derives consumption,
 * duration and average speed. The request result is only logged and is not passed back to any
 * view. Subscriptions are held in a CompositeDisposable: clearDisposable cancels them, and
 * addDisposable creates a fresh container when the old one is missing or disposed.
 */
package com.elrofen.app.blecontrol.mvp.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class UploadPresenter {
    private CompositeDisposable mCompositeDisposable;

    public void addTrackRecord(Context context, TrackBean trackBean) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceImei", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
        jsonObject.addProperty("deviceType", OkDeviceManagerUtils.getInstance().getCurrentCarObject().type);
        jsonObject.addProperty("beginTime", trackBean.startTime);
        jsonObject.addProperty("endTime", trackBean.endTime);
        jsonObject.addProperty("beginAddress", trackBean.startAdd);
        jsonObject.addProperty("endAddress", trackBean.endAdd);
        jsonObject.addProperty("mileage", trackBean.mile);
        // Power consumed is the start reading minus the end reading.
        jsonObject.addProperty("powerConsum", trackBean.startEle - trackBean.endEle);
        // Elapsed time is the end time minus the start time, divided by 1000.
        jsonObject.addProperty("timeConsum", (trackBean.endTime - trackBean.startTime) / 1000);
        // Speed is mile × 100 × 1000 divided by elapsed time, times 3.6, truncated to int. For
        // example, mile 50 over 60000 gives 5,000,000 / 60000 ≈ 83.33, and × 3.6 = 300. When the
        // end time is not after the start time, the speed is 0, which avoids dividing by zero or a
        // negative span.
        jsonObject.addProperty("constantSpeed",
                (int) (trackBean.endTime > trackBean.startTime
                        ? trackBean.mile * 100L * 1000.0 / (trackBean.endTime - trackBean.startTime) * 3.6
                        : 0));
        jsonObject.addProperty("trackImg", trackBean.imgUrl);
        jsonObject.addProperty("trackFile", trackBean.url);
        jsonObject.addProperty("beginTrackCoord", trackBean.startLat);
        jsonObject.addProperty("endTrackCoord", trackBean.endLat);
        jsonObject.addProperty("beginPower", trackBean.startEle);
        jsonObject.addProperty("endPower", trackBean.endEle);
        // Both success and failure are only logged, so callers get no result from this method.
        addDisposable(RetrofitManager.getRequest().addCarTrackRecord(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> Log.i("添加轨迹记录成功", "哈哈哈"), throwable -> Log.i("添加轨迹记录失败", "哈哈哈")));

    }

    public void addDisposable(Disposable disposable) {
        // A disposed CompositeDisposable disposes anything added to it at once, so a new one is
        // created to keep later uploads alive.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * Disposing cancels any upload still in flight.
     */
    public void clearDisposable() {
        if (mCompositeDisposable != null)
            mCompositeDisposable.dispose();
    }
}
