/*
 * Requests one page of the current car's automatic records from the server, identifying the car by
 * its sn sent as imei, so a current car must be selected before calling; the caller subscribes to
 * the returned Observable.
 */
package com.elrofen.app.blecontrol.mvp.model.fragment;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.bean.backbean.AutoRecordBeanBack;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.Response;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;

import io.reactivex.Observable;

public class AutoRecordModel {

    /**
     * 获取轨迹列表
     */
    public Observable<Response<AutoRecordBeanBack>> getAutoRecordList(String pageNo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
        jsonObject.addProperty("pageNo", pageNo);
        // Page size is fixed at ten and sent as text, like pageNo, so callers only choose which
        // page to fetch.
        jsonObject.addProperty("pageSize", "10");
        return RetrofitManager.getRequest().getAutoRecordList(jsonObject);
    }
}
