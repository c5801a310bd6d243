/*
 * Manages the list of people authorised on a device identified by imei. Adding or deleting an
 * entry sends a JSON body and, on success, reloads the list through authRelationList.
 * authRelationList shows a loading dialog, fetches the list and hands it to refreshList.
 * switchAuthRelation sends only a type and returns that type to the view on success. In every
 * method the error is cast to ApiException and its code and display message go to showError.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.mvp.contract.activity.UserDeviceContract;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;

public class UserDevicePresenter extends BasePresenter<UserDeviceContract.View> implements UserDeviceContract.Presenter {


    private static final String TAG = "UserDevicePresenter";

    @Override
    public void addAuthRelation(Context context, String name, String phone, String imei) {
        // 1.显示加载框
        if (getView() != null) {
            getView().showLoadDialog(context.getResources().getString(R.string.later));
        }
        // 2.设置请求
        JsonObject requestBody = new JsonObject();
        // The entry is identified by name, phone and imei. deleteAuthRelation later identifies it
        // by phone and imei only.
        requestBody.addProperty("authName", name);
        requestBody.addProperty("authPhone", phone);
        requestBody.addProperty("imei", imei);
        addDisposable(RetrofitManager.getRequest().addAuthRelation(requestBody).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (getView() != null) {
                        // This path does not hide the dialog itself. authRelationList shows the
                        // dialog again and hides it with hideProgressDialog once the new list
                        // arrives.
                        authRelationList(context, imei);
                    }
                }, e -> {
                    ApiException ex = (ApiException) e;
                    if (getView() != null) {
                        getView().showError(ex.getCode(), ex.getDisplayMessage());
                    }
                }));
    }

    @Override
    public void deleteAuthRelation(Context context, String phone, String imei) {
        if (getView() != null) {
            getView().showLoadDialog(context.getResources().getString(R.string.later));
        }
        JsonObject requestBody = new JsonObject();
        // Deletion sends no name, only the authorised phone and the device imei.
        requestBody.addProperty("authPhone", phone);
        requestBody.addProperty("imei", imei);
        addDisposable(RetrofitManager.getRequest().deleteAuthRelation(requestBody)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (getView() != null) {
                        authRelationList(context, imei);
                    }
                }, e -> {
                    ApiException ex = (ApiException) e;
                    if (getView() != null) {
                        getView().showError(ex.getCode(), ex.getDisplayMessage());
                    }

                }));
    }

    @Override
    public void switchAuthRelation(Context context, String type) {
        if (getView() != null) {
            getView().showLoadDialog(context.getResources().getString(R.string.later));
        }
        JsonObject requestBody = new JsonObject();
        // The body carries only the type. The same value is returned to switchSuccessful, so the
        // view learns which mode is now active.
        requestBody.addProperty("type", type);
        addDisposable(RetrofitManager.getRequest().switchAuthRelation(requestBody).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (getView() != null) {
                        getView().hideProgressDialog();
                        getView().switchSuccessful(type);
                    }
                }, e -> {
                    ApiException ex = (ApiException) e;
                    if (getView() != null) {
                        getView().showError(ex.getCode(), ex.getDisplayMessage());
                    }

                }));
    }

    @Override
    public void authRelationList(Context context, String imei) {
        if (getView() != null) {
            getView().showLoadDialog(context.getResources().getString(R.string.later));
        }
        // imei is passed as a request argument, not in a JSON body. The returned list goes
        // unchanged to refreshList.
        addDisposable(RetrofitManager.getRequest().authRelationList(imei)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (getView() != null) {
                        getView().hideProgressDialog();
                        getView().refreshList(response);
                    }
                }, e -> {
                    ApiException ex = (ApiException) e;
                    if (getView() != null) {
                        getView().showError(ex.getCode(), ex.getDisplayMessage());
                    }

                }));
    }
}
