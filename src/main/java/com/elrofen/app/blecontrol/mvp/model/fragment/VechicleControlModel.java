/*
 * Builds JSON request bodies for the vehicle screens' server calls and returns the Observables
 * from RetrofitManager's shared request service for callers to subscribe to. Many bodies read the
 * current car from OkDeviceManagerUtils, so a car must be selected first, and the device uploads
 * expect a CarDevice with its report and run-state data filled in. Two parts run locally.
 * sortRemoveRepetion collapses records that share a number. downLoadVideo subscribes by itself,
 * streams a check video through writeFile into the check-video directory, and reports the result
 * through a DownResult callback instead of returning an Observable.
 */
package com.elrofen.app.blecontrol.mvp.model.fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.elrofen.app.blecontrol.bean.AutoRecordBean;
import com.elrofen.app.blecontrol.bean.VideoFile;
import com.elrofen.app.blecontrol.bean.backbean.CarMessage;
import com.elrofen.app.blecontrol.bean.backbean.CheckRecordList;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.backbean.HardVersion;
import com.elrofen.app.blecontrol.bean.backbean.TrackRecordList;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.mvp.model.activity.VechiceCheckModel;
import com.elrofen.app.blecontrol.network.ApiAddress;
import com.elrofen.app.blecontrol.network.Interceptor.HttpLoggingInterceptor;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.apiService.ApiRequest;
import com.elrofen.app.blecontrol.network.response.Response;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * description ：车辆控制数据层
 */
public class VechicleControlModel {


    /**
     * 上传设备提交
     */
    public Observable<Response<String>> upLoadDeviceInformation(OKAIDevice device) {
        // The cast requires a CarDevice, and the lines below dereference reportInfo.carConfig,
        // reportInfo.versionInfo, carRunState and device, so each must be non-null or a
        // NullPointerException is thrown before any request exists.
        CarDevice mBicycleDevice = (CarDevice) device;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", mBicycleDevice.sn);
        jsonObject.addProperty("name", mBicycleDevice.name);
        jsonObject.addProperty("deviceModel", mBicycleDevice.type);
        jsonObject.addProperty("speedMode", mBicycleDevice.reportInfo.carConfig.accMode);
        jsonObject.addProperty("power", mBicycleDevice.carRunState.power);
        jsonObject.addProperty("macAddress", mBicycleDevice.device.getAddress());
        // String concatenation sends these values as JSON strings, so a longitude of 12.5 goes out
        // as "12.5"; power and totalMileage are added without conversion.
        jsonObject.addProperty("longitude", mBicycleDevice.longitude + "");
        jsonObject.addProperty("latitude", mBicycleDevice.latitude + "");
        jsonObject.addProperty("meterSoftVer", mBicycleDevice.reportInfo.versionInfo.bleSoftVersion);
        jsonObject.addProperty("meterHardVer", mBicycleDevice.reportInfo.versionInfo.bleWareVersion);
        jsonObject.addProperty("cpuSoftVer", mBicycleDevice.reportInfo.versionInfo.controlSoftVersion);
        jsonObject.addProperty("cpuHardVer", mBicycleDevice.reportInfo.versionInfo.controlWareVersion);
        jsonObject.addProperty("bmsSoftVer", mBicycleDevice.reportInfo.versionInfo.bmsSoftVersion);
        jsonObject.addProperty("bmsHardVer", mBicycleDevice.reportInfo.versionInfo.bmsWareVersion);
        jsonObject.addProperty("totalMileage", mBicycleDevice.carRunState.totalMileage);
        jsonObject.addProperty("rideTime", mBicycleDevice.carRunState.rideTime + "");
        jsonObject.addProperty("estimatedMileage", mBicycleDevice.carRunState.surplusMileage + "");
        jsonObject.addProperty("powerStart", mBicycleDevice.carRunState.driveMode + "");
        jsonObject.addProperty("unit", mBicycleDevice.reportInfo.carConfig.ybShowMode);
        return RetrofitManager.getRequest().uploadDeviceMessage(jsonObject);
    }


    /**
     * 上传设备调整后的位置
     */
    public Observable<Response<String>> updateDeviceLocation(OKAIDevice device) {
        // Sends only the car's sn and its coordinates as text, so the device needs no report data
        // for this call.
        CarDevice mBicycleDevice = (CarDevice) device;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", mBicycleDevice.sn);
        jsonObject.addProperty("longitude", mBicycleDevice.longitude + "");
        jsonObject.addProperty("latitude", mBicycleDevice.latitude + "");
        return RetrofitManager.getRequest().uploadDeviceLocation(jsonObject);
    }


    /**
     * 新增自动记录
     */
    public Observable<Response<String>> addAutoRecordMessage() {
        // The body holds deviceImei plus a deviceAutoTrackListVo array of five entries, and every
        // entry carries the same fixed field values.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceImei", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
        JsonObject jsonObject_1 = new JsonObject();
        jsonObject_1.addProperty("mileage", "1");//里程
        jsonObject_1.addProperty("carbonEmission", "2");//碳排放
        jsonObject_1.addProperty("consumption", "3");//能耗
        jsonObject_1.addProperty("deviceTime", "4");//制时间
        jsonObject_1.addProperty("number", "5");//编号
        JsonObject jsonObject_2 = new JsonObject();
        jsonObject_2.addProperty("mileage", "1");//里程
        jsonObject_2.addProperty("carbonEmission", "2");//碳排放
        jsonObject_2.addProperty("consumption", "3");//能耗
        jsonObject_2.addProperty("deviceTime", "4");//制时间
        jsonObject_2.addProperty("number", "5");//编号
        JsonObject jsonObject_3 = new JsonObject();
        jsonObject_3.addProperty("mileage", "1");//里程
        jsonObject_3.addProperty("carbonEmission", "2");//碳排放
        jsonObject_3.addProperty("consumption", "3");//能耗
        jsonObject_3.addProperty("deviceTime", "4");//制时间
        jsonObject_3.addProperty("number", "5");//编号
        JsonObject jsonObject_4 = new JsonObject();
        jsonObject_4.addProperty("mileage", "1");//里程
        jsonObject_4.addProperty("carbonEmission", "2");//碳排放
        jsonObject_4.addProperty("consumption", "3");//能耗
        jsonObject_4.addProperty("deviceTime", "4");//制时间
        jsonObject_4.addProperty("number", "5");//编号
        JsonObject jsonObject_5 = new JsonObject();
        jsonObject_5.addProperty("mileage", "1");//里程
        jsonObject_5.addProperty("carbonEmission", "2");//碳排放
        jsonObject_5.addProperty("consumption", "3");//能耗
        jsonObject_5.addProperty("deviceTime", "4");//制时间
        jsonObject_5.addProperty("number", "5");//编号
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(jsonObject_1);
        jsonArray.add(jsonObject_2);
        jsonArray.add(jsonObject_3);
        jsonArray.add(jsonObject_4);
        jsonArray.add(jsonObject_5);
        jsonObject.add("deviceAutoTrackListVo", jsonArray);
        jsonObject.toString();
        // The whole body is logged under the track-info tag before the request is built.
        Logger.t("轨迹信息:").d(jsonObject);
        return RetrofitManager.getRequest().addAutoRecordMessage(jsonObject);
    }

    /**
     * 去重
     */
    public List<AutoRecordBean> sortRemoveRepetion(List<AutoRecordBean> tasks) {
        // A later item with the same number replaces an earlier one, so the last occurrence wins.
        Map<String, AutoRecordBean> map = new HashMap<>();
        // Each record is keyed by the text form of its number, so two records with equal numbers
        // map to the same key.
        for (AutoRecordBean task : tasks) {
            map.put(String.valueOf(task.number), task);
        }
        // Output order follows the HashMap's iteration, not the input order; for numbers 3, 1, 3
        // the result holds two records, and the later 3 is the one kept.
        List<AutoRecordBean> tasks2 = new ArrayList<>();
        Set<Map.Entry<String, AutoRecordBean>> set = map.entrySet();
        for (Map.Entry<String, AutoRecordBean> entry : set) {
            tasks2.add(entry.getValue());
        }
        return tasks2;
    }


    /**
     * 获取车辆检测记录
     */
    public Observable<Response<CheckRecordList>> getCarCheckRecord() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
        // isNew is always sent as "Y", and the imei comes from the currently selected car.
        jsonObject.addProperty("isNew", "Y");
        return RetrofitManager.getRequest().getCarCheckRecord(jsonObject);
    }


    /**
     * 根据imei获取车辆信息
     */
    public Observable<Response<CarMessage>> getCarMessageByImei(String imei) {
        // The imei goes straight to the request service without a JSON body.
        return RetrofitManager.getRequest().getCarMessageByImei(imei);
    }


    /**
     * 获取上传检测视频的url
     */
    public Observable<Response<JsonObject>> getCheckVideoUrl(String videoName) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("videoName", videoName);
        return RetrofitManager.getRequest().getCheckVideoUrl(jsonObject);
    }


    /**
     * 新版本升级
     */
    public Observable<Response<List<HardVersion>>> requestHardUpdate(String bleVersion, String cpuVersion, String hardType, String mcuVersion) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("bleVersionCode", bleVersion);
        jsonObject.addProperty("controlVersionCode", cpuVersion);
        jsonObject.addProperty("deviceModel", hardType);
        // Same fields as the helmet query plus mcuVersionCode, all sent to queryNewCodeVersion.
        jsonObject.addProperty("mcuVersionCode", mcuVersion);
        return RetrofitManager.getRequest().queryNewCodeVersion(jsonObject);
    }

    /**
     * 新版本升级 (蓝牙代码)
     */
    public Observable<Response<HardVersion>> requestBleHardUpdate(String devicename) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceModel", devicename);
        // type is sent as the number 0, not as text, and only the device model varies between
        // calls.
        jsonObject.addProperty("type", 0);
        return RetrofitManager.getRequest().queryBlueNewCodeVersion(jsonObject);
    }


    /**
     * 轨迹查询接口
     */
    public Observable<Response<TrackRecordList>> queryTrackPageList() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);//imei,
        // Asks for page 1 with a page size of 1, so at most one track record is requested.
        jsonObject.addProperty("pageNo", 1);//当前页
        jsonObject.addProperty("pageSize", 1);//分页大小
        return RetrofitManager.getRequest().queryTrackPageList(jsonObject);
    }


    /**
     * 上报设备故障信息
     */
    public Observable<Response<String>> updataDeviceTroubleMessage(String faultcode,String troubleType) {
        JsonObject json = new JsonObject();
        // getCurrentCarObject is read four times to fill this body, so the current car must not
        // change in between, and its reportInfo.versionInfo must be non-null.
        json.addProperty("imei", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
        json.addProperty("cpuVer", OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.versionInfo.controlSoftVersion);
        json.addProperty("deviceModel", OkDeviceManagerUtils.getInstance().getCurrentCarObject().type);//设备型号,
        json.addProperty("failureCode", faultcode);//故障代码,
        json.addProperty("meterVer", OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.versionInfo.bleSoftVersion);//软件版本号
        json.addProperty("type", troubleType);//故障类型
        return RetrofitManager.getRequest().updataDeviceTroubleMessage(json);

    }

    /**
     * 根据国家码换在不同URL
     */
    public Observable<Response<JsonObject>> getH5Url(String countryCode) {
        JsonObject jsonObject = new JsonObject();
        // The country code is sent under the key "name".
        jsonObject.addProperty("name", countryCode);
        return RetrofitManager.getRequest().requestH5Url(jsonObject);
    }


    /**
     * 从后台获取上报的视频文件
     */
    public void downLoadVideo(VideoFile videoFile, VechiceCheckModel.DownResult downResult) {
        //增加log类型
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // A separate client with a logging interceptor is built for each download, independent of
        // RetrofitManager's shared service.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .build();
        // This Retrofit instance uses its own base address from ApiAddress and passes the full
        // loadUrl to downLoadCheckVideo, so the URL stored on the VideoFile decides what is
        // fetched.
        new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(ApiAddress.of("https://video-storage.example"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiRequest.class)
                .downLoadCheckVideo(videoFile.loadUrl)
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .map(new Function<ResponseBody, InputStream>() {
                    @Override
                    public InputStream apply(ResponseBody responseBody) throws Exception {
                        // Only the raw byte stream of the body is passed on; writeFile drains it
                        // and closes it.
                        return responseBody.byteStream();
                    }
                })
                .subscribe(inputStream -> {
                    writeFile(inputStream, videoFile, downResult);
                }, throwable -> {
                    // Request errors reach downFile, the same callback writeFile uses when a write
                    // fails, and downSuccessful is never called on this path.
                    if (downResult != null) {
                        downResult.downFile();
                    }
                });
    }


    //保存视频文件到本地
    private void writeFile(InputStream inputStream, VideoFile videoFile, VechiceCheckModel.DownResult downResult) {
        // The check-video directory is created when missing, and the result of mkdirs is not
        // checked.
        String filePath = FileManager.CHECK_VIDEO_DIR;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is the text after the last slash, so "a/b/c.mp4" gives "c.mp4"; with no
        // slash, lastIndexOf returns -1 and the whole URL becomes the name.
        String fileName = videoFile.loadUrl.substring(videoFile.loadUrl.lastIndexOf("/") + 1);
        File targetFile = new File(filePath, fileName);
        // A failure in createNewFile is only printed; the FileOutputStream below opens or creates
        // the file anyway and truncates any earlier content, so a repeated download overwrites the
        // old copy.
        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //输出流
        FileOutputStream outputStream = null;
        boolean failed = false;
        try {
            outputStream = new FileOutputStream(targetFile);
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream, writing
            // only the bytes actually read.
            byte buffer[] = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (FileNotFoundException e) {
            // Setting failed stops the finally block from also reporting success after downFile
            // has already been called.
            failed = true;
            if (downResult != null) {
                downResult.downFile();
            }
        } catch (IOException e) {
            failed = true;
            if (downResult != null) {
                downResult.downFile();
            }
        } finally {
            // Both streams are closed whether the copy worked or not; an error while closing is
            // only printed and does not set failed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // localUrl is set to the absolute path on the same VideoFile before the callback, so
            // the receiver gets the saved location.
            if (downResult != null && !failed) {
                videoFile.localUrl = targetFile.getAbsolutePath();
                downResult.downSuccessful(videoFile);
            }
        }

    }



    /**
     * 获取用户车辆列表
     */
    public Observable<Response<List<DeviceMessageBean>>> getUserCarList() {
        // Same call as in the vehicle switch model; no body is sent.
        return RetrofitManager.getRequest().getUserCarList();
    }


    /**
     * 判断车辆是否自绑定
     */
    public Observable<Response<Integer>> checkUserBinding(String devicename, String deviceType) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("partsCode", devicename);
        // checkUserBinding and bindUserDevice send identical bodies, with the raw type mapped
        // through DeviceNameConversionUtils.deviceUploadType.
        jsonObject.addProperty("type", DeviceNameConversionUtils.deviceUploadType(deviceType));
        return RetrofitManager.getRequest().checkUserBinding(jsonObject);
    }


    /**
     * 注册绑定授权设备接口
     */
    public Observable<Response<Boolean>> bindAuthDevice(String imei,String bindOption) {
        // imei and bindOption are passed through as given.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", imei);
        jsonObject.addProperty("bindOption", bindOption);
        return RetrofitManager.getRequest().authBindDevice(jsonObject);
    }


    /**
     * 用户绑定
     */
    public Observable<Response<Boolean>> bindUserDevice(String devicename, String deviceType) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("partsCode", devicename);
        jsonObject.addProperty("type", DeviceNameConversionUtils.deviceUploadType(deviceType));
        return RetrofitManager.getRequest().bindUserDevice(jsonObject);
    }


    /**
     * 激活车辆接口
     */
    public Observable<Response<Object>> changeActivateState(String imei,String countryCode,String cityname) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", imei);
        // activeStatus is always "Y", so this call can only activate a car; city and country code
        // are sent as given.
        jsonObject.addProperty("activeStatus", "Y");
        jsonObject.addProperty("activeCity", cityname);
        jsonObject.addProperty("localCountryCode", countryCode);
        return RetrofitManager.getRequest().changeActivateState(jsonObject);
    }

}
