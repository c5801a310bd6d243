/*
 * Asks the server for newer firmware matching the given Bluetooth version, control version and
 * device model, and returns the Observable list of candidate versions for the caller to subscribe
 * to.
 */
package com.elrofen.app.blecontrol.mvp.model.fragment;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.bean.backbean.HardVersion;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.Response;

import io.reactivex.Observable;

import java.util.List;

public class HelmetManagerModel {


    /**
     * 新版本升级
     */
    public Observable<Response<List<HardVersion>>> requestHardUpdate(String bleVersion, String cpuVersion, String hardType) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("bleVersionCode", bleVersion);
        jsonObject.addProperty("controlVersionCode", cpuVersion);
        jsonObject.addProperty("deviceModel", hardType);
        // Uses the same endpoint as the four-argument version in the vehicle control model, but
        // this body carries no mcuVersionCode field.
        return RetrofitManager.getRequest().queryNewCodeVersion(jsonObject);
    }

}
