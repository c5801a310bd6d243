/*
 * Builds the paged track-history query for the car the device manager currently holds, identifying
 * it by that car's sn sent as imei, and returns the request's Observable.
 */
package com.elrofen.app.blecontrol.mvp.model.activity;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.bean.backbean.TrackRecordList;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.Response;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;

import io.reactivex.Observable;

public class RouteHistroyModel {

    public Observable<Response<TrackRecordList>> queryTrackPageList(
            int pageNo
    ){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
        jsonObject.addProperty("pageNo",pageNo);
        // Page size is fixed at 10 records per request, so callers only choose the page number.
        jsonObject.addProperty("pageSize",10);
        return RetrofitManager.getRequest().queryTrackPageList(jsonObject);
    }
}
