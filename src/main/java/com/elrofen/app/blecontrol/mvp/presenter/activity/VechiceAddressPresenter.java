/*
 * Fetches the web page URL used by the vehicle location screen and forwards device connection
 * results to the view. getH5Information stores a name in MyApplication.captcha, waits 2 s on a
 * main-looper Handler, requests the URL for that name, and reads the URL from the response under
 * the same key. onConEvent receives connection events over EventBus only between attchView and
 * detchView.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.mvp.contract.activity.VechiceAddressContract;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VechiceAddressPresenter extends BasePresenter<VechiceAddressContract.View> implements VechiceAddressContract.Presenter {


    @Override
    public void attchView(VechiceAddressContract.View view) {
        super.attchView(view);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detchView() {
        super.detchView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void goToMap() {

    }

    @Override
    public void goToShare() {

    }

    @Override
    public void getH5Information(Context context, int position) {
        getView().showDialog();
        // This static value is both the request name and the response key. If it changes before
        // the response arrives, the lookup uses a different key.
        MyApplication.captcha = "locationMap";
        // A new Handler is created on each call, so repeated calls schedule separate delayed
        // requests that do not cancel one another.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            JsonObject requestBody = new JsonObject();
            requestBody.addProperty("name", MyApplication.captcha);
            addDisposable(RetrofitManager.getRequest().requestH5Url(requestBody)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(response -> {
                        LogUtils.i("获取h5地址-网络请求成功", response.toString());
                        // The response is turned back into JSON text and parsed with org.json, and
                        // the URL is read from the field named by MyApplication.captcha.
                        String url = (new JSONObject(response.toString())).getString(MyApplication.captcha);
                        getView().hideDialog();
                        getView().getH5InformationSuccessful(url, position);
                    }, e -> {
                        // Errors that are not ApiException are only logged and close the dialog.
                        // ApiException errors also pass their code and display message to
                        // showError.
                        if (!(e instanceof ApiException)) {
                            LogUtils.i("获取h5地址-网络请求失败", String.valueOf(e));
                            if (getView() != null) {
                                getView().hideDialog();
                            }
                            return;
                        }
                        ApiException ex = (ApiException) e;
                        LogUtils.i("获取h5地址-网络请求失败", ex.getDisplayMessage());
                        if (getView() != null) {
                            getView().hideDialog();
                            getView().showError(ex.getCode(), ex.getDisplayMessage());
                        }
                    }));
        }, 2000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        if (event == null){
            return;
        }
        // Code 1 reports a connection, while codes 2, 3 and 4 all report a disconnect. Any other
        // code is ignored.
        switch (event.code) {
            case 1:
                getView().connectSuccessful();
                break;
            case 2:
                getView().disConnect();
                break;
            case 3:
                getView().disConnect();
                break;
            case 4:
                getView().disConnect();
                break;
        }
    }

}
