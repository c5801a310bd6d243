/*
 * Builds JSON request bodies for device setup after a Bluetooth search and connection, and hands
 * each one to the shared Retrofit request service from RetrofitManager. Each method is
 * independent: it copies its arguments, or fields read from a device object, into a fresh Gson
 * JsonObject and returns the resulting Observable without subscribing. The request is only sent
 * once the caller subscribes. The partsCode-based calls (binding check, binding, pair check, user
 * pairing) share one shape: partsCode plus a type code derived from the device name by
 * DeviceNameConversionUtils. No state is kept between calls.
 */
package com.elrofen.app.blecontrol.mvp.model.activity;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.bean.ActivateInfo;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.Response;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;

import io.reactivex.Observable;

public class SearchConnectDeviceModel {

    /**
     * Uploads a snapshot of a connected car: identity, firmware versions from
     * reportInfo.versionInfo, settings from reportInfo.carConfig, and live readings from
     * carRunState.
     */
    public Observable<Response<String>> upLoadDeviceInformation(OKAIDevice device) {
        // The caller must pass a CarDevice; any other OKAIDevice subtype throws ClassCastException
        // here before a request is built.
        CarDevice carDevice = (CarDevice) device;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei",carDevice.sn);
        jsonObject.addProperty("name",carDevice.name);
        jsonObject.addProperty("deviceModel",carDevice.type);
        jsonObject.addProperty("speedMode",carDevice.reportInfo.carConfig.accMode);
        jsonObject.addProperty("power",carDevice.carRunState.power);
        // The MAC address is read from the underlying Bluetooth device object, so that object must
        // be set on the car.
        jsonObject.addProperty("macAddress",carDevice.device.getAddress());
        // Appending an empty string turns the coordinates into text, so they go out as JSON
        // strings rather than numbers; rideTime, estimatedMileage and powerStart below are
        // converted the same way.
        jsonObject.addProperty("longitude",carDevice.longitude + "");
        jsonObject.addProperty("latitude",carDevice.latitude + "");
        jsonObject.addProperty("meterSoftVer",carDevice.reportInfo.versionInfo.bleSoftVersion);
        jsonObject.addProperty("meterHardVer",carDevice.reportInfo.versionInfo.bleWareVersion);
        jsonObject.addProperty("cpuSoftVer",carDevice.reportInfo.versionInfo.controlSoftVersion);
        jsonObject.addProperty("cpuHardVer",carDevice.reportInfo.versionInfo.controlWareVersion);
        jsonObject.addProperty("bmsSoftVer",carDevice.reportInfo.versionInfo.bmsSoftVersion);
        jsonObject.addProperty("bmsHardVer",carDevice.reportInfo.versionInfo.bmsWareVersion);
        jsonObject.addProperty("totalMileage",carDevice.carRunState.totalMileage);
        jsonObject.addProperty("rideTime",carDevice.carRunState.rideTime + "");
        jsonObject.addProperty("estimatedMileage",carDevice.carRunState.surplusMileage + "");
        // The powerStart field is filled from driveMode, not from a field of the same name.
        jsonObject.addProperty("powerStart",carDevice.carRunState.driveMode + "");
        jsonObject.addProperty("unit",carDevice.reportInfo.carConfig.ybShowMode);
        return RetrofitManager.getRequest().uploadDeviceMessage(jsonObject);
    }
    
    /**
     * 查询用户是否绑定设备
     * @param partsCode 
     * @param deviceName
     * @return
     */
    public Observable<Response<Integer>> checkUserBinding(String partsCode, String deviceName){
        // The server receives the type code produced for deviceName, not the raw name, so two
        // names that map to the same code are checked as the same kind of device.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("partsCode",partsCode);
        jsonObject.addProperty("type", DeviceNameConversionUtils.deviceUploadType(deviceName));
        return RetrofitManager.getRequest().checkUserBinding(jsonObject);
    }

    /**
     * 绑定蓝牙外设
     * @param partsCode 设备sn
     * @param deviceName 设备名称
     * @return
     */
    public Observable<Response<Boolean>> bindUserDevice(String partsCode, String deviceName){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("partsCode",partsCode);
        jsonObject.addProperty("type", DeviceNameConversionUtils.deviceUploadType(deviceName));
        return RetrofitManager.getRequest().bindUserDevice(jsonObject);
    }

    /**
     * 绑定车辆
     * @param imei
     * @param bindOption
     * @return
     */
    public Observable<Response<Boolean>> bindAuthDevice(String imei, String bindOption){
        // Unlike the partsCode calls, vehicle binding sends the imei and the bind option string
        // unchanged, with no type code.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei",imei);
        jsonObject.addProperty("bindOption",bindOption);
        return RetrofitManager.getRequest().authBindDevice(jsonObject);
    }

    /**
     * 检查服务器是否匹配
     * @param deviceName
     * @param partsCode
     * @param deviceImei
     * @return
     */
    public Observable<Response<Boolean>> checkDevicePair(String deviceName,String partsCode, String deviceImei){
        // Same body as userPairDevice: deviceImei, partsCode and derived type. Only the endpoint
        // differs, so the server-side check and the actual pairing can be called separately.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceImei",deviceImei);
        jsonObject.addProperty("partsCode",partsCode);
        jsonObject.addProperty("type", DeviceNameConversionUtils.deviceUploadType(deviceName));
        return RetrofitManager.getRequest().checkDevicePair(jsonObject);
    }

    /**
     * 用户匹配
     * @param deviceName
     * @param partsCode
     * @param deviceImei
     * @return
     */
    public Observable<Response<Boolean>> userPairDevice(String deviceName,String partsCode, String deviceImei){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceImei",deviceImei);
        jsonObject.addProperty("partsCode",partsCode);
        jsonObject.addProperty("type", DeviceNameConversionUtils.deviceUploadType(deviceName));
        return RetrofitManager.getRequest().userPairDevice(jsonObject);
    }

    public Observable<Response<Boolean>>  setHelmetInfo(HelemetDevice helemetDevice){
        JsonObject jsonObject = new JsonObject();
        // The helmet's sn goes out as helmetCode and its type as model.
        jsonObject.addProperty("name",helemetDevice.name);
        jsonObject.addProperty("helmetCode",helemetDevice.sn);
        jsonObject.addProperty("model",helemetDevice.type);
        jsonObject.addProperty("macAddress",helemetDevice.macAddress);
        return RetrofitManager.getRequest().setHelmetInfo(jsonObject);
    }

    public Observable<Response<Boolean>>  setBackpackInfo(KnapDevice knapDevice){
        JsonObject jsonObject = new JsonObject();
        // The backpack body uses bleName for the device name where the helmet body uses name, and
        // backpackSn for the sn.
        jsonObject.addProperty("bleName",knapDevice.name);
        jsonObject.addProperty("backpackSn",knapDevice.sn);
        jsonObject.addProperty("model",knapDevice.type);
        jsonObject.addProperty("macAddress",knapDevice.macAddress);
        return RetrofitManager.getRequest().setBackpackInfo(jsonObject);
    }

    /**
     * Sends only the imei; the response body is left untyped as Object, so callers read just the
     * Response wrapper.
     */
    public Observable<Response<Object>> judgeHaveProblemEA10(String imei){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei",imei);
        return RetrofitManager.getRequest().judgeHaveProblemEA10(jsonObject);
    }

    /**
     * 修复自发电
     * @return
     */
    public Observable<Response<Object>> upDataHandleEA10(String imei){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei",imei);
        return RetrofitManager.getRequest().upDataHandleEA10(jsonObject);
    }

    /**
     * Queries activation state; the sn is given to forcedActivateState as a direct argument, and
     * the result is typed as ActivateInfo.
     */
    public Observable<Response<ActivateInfo>> forcedActivateState(String sn){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei",sn);
        return RetrofitManager.getRequest().forcedActivateState(sn);
    }


}
