/*
 * Presenter for changing the account's phone number through SMS verification. Each of its three
 * requests follows the same pattern: show the view's dialog, build a JSON body, and send it
 * through RetrofitManager. The response goes through ResponseTransformer.handleResult and the
 * shared schedulers, and the subscription is kept with addDisposable. The outcome goes back to the
 * view as a success or failure callback carrying an ApiException. Checking a code and changing the
 * phone both report through the same check-code callbacks.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.mvp.contract.activity.AccountManagerContract;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.LogUtils;

/**
 * 账号管理内容展示
 */
public class AccountManagerPresenter extends BasePresenter<AccountManagerContract.View> implements AccountManagerContract.Presenter {

    @Override
    public void requestMobileCode(String phone, String smsType) {
        // The dialog is shown without a view null check, while the callbacks do check.
        getView().showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("domain", "mobile");
        jsonObject.addProperty("isVoice", "0");
        jsonObject.addProperty("mobile", phone);
        // The stored region loses its plus sign, so "+44" is sent as "44".
        jsonObject.addProperty("region", AccountData.phoneRegion.replace("+", ""));
        addDisposable(RetrofitManager.getRequest().getRequestCode(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(tokenEntity -> {
                    // Here the dialog is hidden before the view null check, unlike in the other
                    // two requests.
                    getView().hideDialog();
                    LogUtils.i("获取验证码-网络请求成功", "");
                    if (getView() != null) {
                        getView().resultMobileCodeSuccess();
                    }
                }, throwable -> {
                    getView().hideDialog();
                    // The error is treated as an ApiException so its display message can be logged
                    // and handed to the view.
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i("获取验证码-网络请求失败", apiException.getDisplayMessage());
                    if (getView() != null) {
                        getView().resultMobileCodeFailed(apiException);
                    }
                }));
    }

    @Override
    public void requestCheckCode(String phone, String smsType, String smsCode) {
        getView().showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("domain", "mobile");
        jsonObject.addProperty("isVoice", "0");
        jsonObject.addProperty("mobile", phone);
        jsonObject.addProperty("region", AccountData.phoneRegion.replace("+", ""));
        // The body is the same as for requestMobileCode, plus the code the user entered.
        jsonObject.addProperty("smsCode", smsCode);
        addDisposable(RetrofitManager.getRequest().getRequestCheckCode(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(tokenEntity -> {
                    LogUtils.i("验证验证码-网络请求成功", tokenEntity.toString());
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().resultCheckCodeSuccess();
                    }
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i("验证验证码-网络请求失败", apiException.getDisplayMessage());
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().resultCheckCodeFailed(apiException);
                    }
                }));
    }

    @Override
    public void requestChangeUser(String phone, String smsCode) {
        getView().showDialog();
        JsonObject jsonObject = new JsonObject();
        // Unlike the two code requests, this body sends no isVoice or region.
        jsonObject.addProperty("domain", "mobile");
        jsonObject.addProperty("mobile", phone);
        jsonObject.addProperty("smsCode", smsCode);
        addDisposable(RetrofitManager.getRequest().changeUserPhone(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(tokenEntity -> {
                    LogUtils.i("跟换手机号-网络请求成功", tokenEntity.toString());
                    if (getView() != null) {
                        getView().hideDialog();
                        // Success reuses resultCheckCodeSuccess, so the view handles a completed
                        // phone change the same way as a verified code.
                        getView().resultCheckCodeSuccess();
                    }
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i("跟换手机号-网络请求失败", apiException.getDisplayMessage());
                    if (getView() != null) {
                        getView().hideDialog();
                        // Failure likewise reuses resultCheckCodeFailed with the ApiException.
                        getView().resultCheckCodeFailed(apiException);
                    }
                }));
    }
}
