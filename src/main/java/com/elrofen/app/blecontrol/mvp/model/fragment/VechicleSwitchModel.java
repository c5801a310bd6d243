/*
 * Server calls for managing the user's vehicles: fetching the vehicle list, unbinding a part and
 * unpairing a device. Each method only builds a JSON body where one is needed and returns the
 * Observable from RetrofitManager's request service for the caller to subscribe to.
 */
package com.elrofen.app.blecontrol.mvp.model.fragment;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.Response;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;

import io.reactivex.Observable;

import java.util.List;

public class VechicleSwitchModel {


    /**
     * 获取用户车辆列表
     */
    public Observable<Response<List<DeviceMessageBean>>> getUserCarList() {
        return RetrofitManager.getRequest().getUserCarList();
    }

    /**
     * 解绑车辆
     */
    public Observable<Response<Boolean>> unBindUserParts(String devicename,String deviceType) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("partsCode", devicename);
        // The raw device type is mapped through DeviceNameConversionUtils before sending, the same
        // as the binding calls in the vehicle control model.
        jsonObject.addProperty("type", DeviceNameConversionUtils.deviceUploadType(deviceType));
        return RetrofitManager.getRequest().unBindUserParts(jsonObject);
    }


    /**
     * 注销车辆接口
     */
    public Observable<Response<Boolean>> unpairDevice(String deviceType,String partsCode,String imei) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceImei", imei);
        jsonObject.addProperty("partsCode", partsCode);
        // Unlike unbinding, the type is sent exactly as given, and the car is identified by both
        // deviceImei and partsCode.
        jsonObject.addProperty("type", deviceType);
        return RetrofitManager.getRequest().unpairDevice(jsonObject);
    }

}
