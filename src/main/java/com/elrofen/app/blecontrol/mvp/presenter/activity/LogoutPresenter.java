/*
 * Sends three account requests through RetrofitManager and reports each outcome to the view.
 * requestMobileCode posts a JSON body with domain "destroy", isVoice "0", mobile and region.
 * requestCheckCode sends the same fields plus smsCode, and requestLogout posts an empty JSON
 * object. Each chain passes through ResponseTransformer.handleResult and the SchedulerProvider
 * schedulers and is handed to addDisposable. On completion it logs a line and calls the matching
 * success or failed method on the view, if one is attached.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.mvp.contract.activity.LogoutContract;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.LogUtils;

public class LogoutPresenter extends BasePresenter<LogoutContract.View> implements LogoutContract.Presenter {

    @Override
    public void requestMobileCode(String mMobile, String mRegion) {
        JsonObject mJson = new JsonObject();
        mJson.addProperty("domain", "destroy");
        mJson.addProperty("isVoice", "0");
        mJson.addProperty("mobile", mMobile);
        mJson.addProperty("region", mRegion);

        // The subscription is passed to addDisposable so the base presenter holds it. The success
        // value itself is never forwarded to the view, which only learns that the request
        // succeeded.
        addDisposable(RetrofitManager.getRequest()
                .getRequestCode(mJson)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(list -> {
                    LogUtils.i("获取验证码-网络请求成功","");
                    // Checking getView() for null lets a response that arrives with no view
                    // attached be dropped instead of throwing.
                    if (getView() != null){
                        getView().resultMobileCodeSuccess();
                    }
                },throwable -> {
                    // Casting to ApiException gives access to getDisplayMessage for the log line
                    // and lets the view receive the typed exception.
                    ApiException exception = (ApiException) throwable;
                    LogUtils.i("获取验证码-网络请求失败",exception.getDisplayMessage());
                    if (getView() != null){
                        getView().resultMobileCodeFailed(exception);
                    }
                }));
    }

    @Override
    public void requestCheckCode(String mMobile, String mRegion, String mCode) {
        JsonObject mJson = new JsonObject();
        mJson.addProperty("domain", "destroy");
        mJson.addProperty("isVoice", "0");
        mJson.addProperty("mobile", mMobile);
        mJson.addProperty("region", mRegion);
        // smsCode is the only field beyond the requestMobileCode body; mobile, region, domain and
        // isVoice are built the same way.
        mJson.addProperty("smsCode", mCode);
        addDisposable(RetrofitManager.getRequest().getRequestCheckCode(mJson)
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(list -> {
                                    // Unlike requestMobileCode, which logs an empty string, this
                                    // logs the returned value's toString.
                                    LogUtils.i("验证验证码-网络请求成功",list.toString());
                                    if (getView() != null){
                                        getView().resultCheckCodeSuccess();
                                    }
                                },throwable -> {
                                    ApiException exception = (ApiException) throwable;
                                    LogUtils.i("验证验证码-网络请求失败",exception.getDisplayMessage());
                                    if (getView() != null){
                                        getView().resultCheckCodeFailed(exception);
                                    }
                                }));

    }

    @Override
    public void requestLogout() {
        // The body is sent with no properties at all.
        JsonObject mJson = new JsonObject();
        addDisposable(RetrofitManager.getRequest().logoutUser(mJson)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(list -> {
                            LogUtils.i("验证验证码-网络请求成功",list.toString());
                            // As in the other two requests, the view is only notified if it is
                            // still attached, ending in resultLogoutSuccess or resultLogoutFailed.
                            if (getView() != null){
                                getView().resultLogoutSuccess();
                            }
                        },throwable -> {
                            ApiException exception = (ApiException) throwable;
                            LogUtils.i("验证验证码-网络请求失败",exception.getDisplayMessage());
                            if (getView() != null){
                                getView().resultLogoutFailed(exception);
                            }
                        }));
    }
}
