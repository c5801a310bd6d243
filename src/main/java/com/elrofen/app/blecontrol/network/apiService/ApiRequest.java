/*
 * Declares the backend's HTTP endpoints as Retrofit methods that return RxJava 2 Observables;
 * RetrofitManager turns this interface into a working object with retrofit.create. Most methods
 * POST a Gson JsonObject body and get back a Response wrapper whose type argument Gson fills from
 * the JSON reply. The GET methods place their argument in the path through @Path or in the query
 * through @Query instead. Every path starts with a slash, so Retrofit resolves it from the host
 * root of the base URL. downLoadCheckVideo is the only method that takes a full URL through @Url,
 * and it returns the raw ResponseBody with no Response wrapper.
 */
package com.elrofen.app.blecontrol.network.apiService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.bean.ActivateInfo;
import com.elrofen.app.blecontrol.bean.AuthRelationInfo;
import com.elrofen.app.blecontrol.bean.backbean.ApkVersionInfo;
import com.elrofen.app.blecontrol.bean.backbean.AutoRecordBeanBack;
import com.elrofen.app.blecontrol.bean.backbean.BatteryInfo;
import com.elrofen.app.blecontrol.bean.backbean.CarMessage;
import com.elrofen.app.blecontrol.bean.backbean.CheckMessageID;
import com.elrofen.app.blecontrol.bean.backbean.CheckRecordList;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.backbean.HardVersion;
import com.elrofen.app.blecontrol.bean.backbean.LoginBack;
import com.elrofen.app.blecontrol.bean.backbean.RegisterBack;
import com.elrofen.app.blecontrol.bean.backbean.TrackRecordId;
import com.elrofen.app.blecontrol.bean.backbean.TrackRecordList;
import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;
import com.elrofen.app.blecontrol.network.response.Response;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Each method builds a new HTTP call every time its Observable is subscribed, so nothing is sent
 * until a subscribe happens. Some paths are declared twice and differ only in the declared result
 * type: setHelmetInfo and updateHelmetInfo, setBackpackInfo and updateKnapsackInfo, and
 * updataDeviceTroubleMessage and uploadFailMessage on deviceFailure/add. Changing the server
 * contract for one path means changing both methods.
 */
public interface ApiRequest {

    /**
     * 登录
     * @param accountInfo
     * @return
     */
    @POST("/scu-user/api/user/login/")
    Observable<Response<LoginBack>> accoundLogin(@Body JsonObject accountInfo);

    /**
     * Posts the same kind of JsonObject body as accoundLogin, but to the path under the extra /app
     * prefix. The data part is declared as ResponseBody instead of LoginBack.
     */
    @POST("/app/scu-user/api/user/login/")
    Observable<Response<ResponseBody>> moblieLogin(@Body JsonObject accountInfo);

    /**
     * 注册接口
     * @param registerInfo
     * @return
     */
    @POST("/scu-user/api/user/register/")
    Observable<Response<RegisterBack>> registerLogin(@Body JsonObject registerInfo);

    /**
     * 请求获取短信验证码
     * @param object
     * @return
     */
    @POST("/scu-msg/sms/send/smsCode/")
    Observable<Response<Object>> getRequestCode(@Body JsonObject object);

    /**
     * 验证短信验证码
     * @param object
     * @return
     */
    @POST("/scu-msg/sms/verify/smsCode/")
    Observable<Response<Object>> getRequestCheckCode(@Body JsonObject object);

    /**
     * 修改用户密码
     * @param object
     * @return
     */
    @POST("/scu-user/api/user/reset/password/")
    Observable<Response<Object>> updatePassword(@Body JsonObject object);

    /**
     * 用户退出登录
     * @return
     */
    @GET("/scu-user/api/user/logout/")
    Observable<Response<Object>> requestLogout();

    /**
     * 用户注销账号
     * @param object
     * @return
     */
    @POST("/scu-user/api/user/destroyUserInfo")
    Observable<Response<Object>> logoutUser(@Body JsonObject object);


    /**
     * 修改手机号
     * @param object
     * @return
     */
    @POST("/scu-user/api/user/changeUserPhone/")
    Observable<Response<Object>> changeUserPhone(@Body JsonObject object);


    /**
     * 查询用户是否绑定设备
     * @param object
     * @return
     */
    @POST("/scu-device/device/checkDevicePair/")
    Observable<Response<Boolean>> checkDevicePair(@Body JsonObject object);

    /**
     * 用户组合绑定
     * @param object
     * @return
     */
    @POST("/scu-device/device/pairDevice/")
    Observable<Response<Boolean>> userPairDevice(@Body JsonObject object);

    /**
     * 获取绑定设备信息
     * @return
     */
    @POST("/scu-device/device/getUserPartsList/")
    Observable<Response<List<DeviceMessageBean>>> getUserCarList();

    /**
     * 根据设备id查询设备信息
     * @param object
     * @return
     */
    @POST("/scu-device/device/getUserParts/")
    Observable<Response<DeviceMessageBean>> queryPartMessage(@Body JsonObject object);

    /**
     * 绑定设备
     * @param object
     * @return
     */
    @POST("/scu-device/device/boundUserParts/")
    Observable<Response<Boolean>> bindUserDevice(@Body JsonObject object);

    /**
     * 车辆解绑
     * @param object
     * @return
     */
    @POST("/scu-device/device/unbindUserParts/")
    Observable<Response<Boolean>> unBindUserParts(@Body JsonObject object);

    /**
     * 查询设备绑定状态
     * @param object
     * @return
     */
    @POST("/scu-device/device/checkUserParts/")
    Observable<Response<Integer>> checkUserBinding(@Body JsonObject object);


    /**
     * 设备组合解绑
     * @param object
     * @return
     */
    @POST("/scu-device/device/unpairDevice/")
    Observable<Response<Boolean>> unpairDevice(@Body JsonObject object);

    /**
     * 根据IMEI获取设备信息
     * @param imei
     * @return
     */
    @GET("/scu-device/device/get/{imei}")
    Observable<Response<CarMessage>> getCarMessageByImei(@Path("imei") String imei);

    /**
     * 上传设备检查信息
     * @param object
     * @return
     */
    @POST("/scu-device/vehicle/setVehicleInfo/")
    Observable<Response<String>> uploadDeviceMessage(@Body JsonObject object);

    /**
     * 上传设备检查记录信息
     * @param object
     * @return
     */
    @POST("/scu-device/check/add/")
    Observable<Response<Object>> addCarCheckRecord(@Body JsonObject object);

    /**
     * 根据checkId获取信息
     * @param checkId
     * @return
     */
    @GET("/scu-device/check/getCheckInfo/{checkId}")
    Observable<Response<CheckMessageID>> getCarRecordById(@Path("checkId") String checkId);


    /**
     * 获取电池信息
     * @param snCode
     * @return
     */
    @GET("/scu-device/battery/get/{snCode}")
    Observable<Response<BatteryInfo>> getBatteryInfo(@Path("snCode") String snCode);

    /**
     * 上传电池信息
     * @param object
     * @return
     */
    @POST("/scu-device/battery/add/")
    Observable<Response<Object>> updateBatteryInfo(@Body JsonObject object);

    /**
     * 设置头盔信息
     * @param object
     * @return
     */
    @POST("/scu-device/helmet/setHelmetInfo/")
    Observable<Response<Boolean>> setHelmetInfo(@Body JsonObject object);

    /**
     * 设置头盔信息
     * @param object
     * @return
     */
    @POST("/scu-device/helmet/setHelmetInfo/")
    Observable<Response<Object>> updateHelmetInfo(@Body JsonObject object);

    /**
     * 设置背包信息
     * @param object
     * @return
     */
    @POST("/scu-device/backpack/setBackpackInfo/")
    Observable<Response<Boolean>> setBackpackInfo(@Body JsonObject object);

    /**
     * 设置背包信息
     * @param object
     * @return
     */
    @POST("/scu-device/backpack/setBackpackInfo/")
    Observable<Response<Object>> updateKnapsackInfo(@Body JsonObject object);


    /**
     * 获取背包指纹列表
     * @param object
     * @return
     */
    @POST("/scu-device/fingerprint/list/")
    Observable<Response<JsonArray>> getFingerprintList(@Body JsonObject object);

    /**
     * 设置背包指纹
     * @param object
     * @return
     */
    @POST("/scu-device/fingerprint/add/")
    Observable<Response<Object>> addKnapsackFingerprint(@Body JsonObject object);

    /**
     * 查询检测视频地址
     * @param object
     * @return
     */
    @POST("/scu-device/config/getDeviceVideoUrl")
    Observable<Response<JsonObject>> getCheckVideoUrl(@Body JsonObject object);

    /**
     * 下载检测视频文件
     * @param video
     * @return
     */
    @GET
    Observable<ResponseBody> downLoadCheckVideo(@Url String video);

    /**
     * 修改车辆颜色
     * @param object
     * @return
     */
    @POST("/scu-device/user/device/editDeviceColor/")
    Observable<Response<Object>> modifyDeviceColor(@Body JsonObject object);

    /**
     * 获取车辆检测历史记录
     * @param object
     * @return
     */
    @POST("/scu-device/check/getCheck/")
    Observable<Response<CheckRecordList>> getCarCheckRecord(@Body JsonObject object);

    /**
     * 上传车辆位置信息
     * @param object
     * @return
     */
    @POST("/scu-device/device/updateDeviceLocation/")
    Observable<Response<String>> uploadDeviceLocation(@Body JsonObject object);

    /**
     * 车辆道路故障记录
     * @param object
     * @return
     */
    @POST("/scu-device/deviceFailure/add/")
    Observable<Response<String>> updataDeviceTroubleMessage(@Body JsonObject object);

    /**
     * 修改车辆名字
     * @param object
     * @return
     */
    @POST("/scu-device/device/editPartsName/")
    Observable<Response<Object>> modifyDeviceName(@Body JsonObject object);

    /**
     * 修改车辆设置信息
     * @param object
     * @return
     */
    @POST("/scu-device/device/updateDeviceUnit/")
    Observable<Response<Object>> modifySwitchUnit(@Body JsonObject object);

    /**
     * 查询车辆EA10激活状态
     * @param imei
     * @return
     */
    @GET("/scu-device/device-active/get/{imei}")
    Observable<Response<ActivateInfo>> forcedActivateState(@Path("imei") String imei);

    /**
     * 修改车辆EA10激活状态
     * @param object
     * @return
     */
    @POST("/scu-device/device-active/update/")
    Observable<Response<Object>> changeActivateState(@Body JsonObject object);

    /**
     * 查询车辆问题
     * @param object
     * @return
     */
    @POST("/scu-device/problem/device/getProblemDeviceInfo/")
    Observable<Response<Object>> judgeHaveProblemEA10(@Body JsonObject object);

    /**
     * 车辆问题处理
     * @param object
     * @return
     */
    @POST("/scu-device/problem/device/updateProblemDevice/")
    Observable<Response<Object>> upDataHandleEA10(@Body JsonObject object);

    /**
     * 获取服务器版本信息
     * @param object
     * @return
     */
    @POST("/scu-device/codeVersion/queryNewCodeVersion/")
    Observable<Response<List<HardVersion>>> queryNewCodeVersion(@Body JsonObject object);

    /**
     * 获取蓝牙新版本固件信息
     * @param object
     * @return
     */
    @POST("/scu-device/codeVersion/getLastCodeVersion/")
    Observable<Response<HardVersion>> queryBlueNewCodeVersion(@Body JsonObject object);

    /**
     * 上传设备故障信息
     * @param object
     * @return
     */
    @POST("/scu-device/deviceFailure/add/")
    Observable<Response<String>> uploadFailMessage(@Body JsonObject object);

    /**
     * 请求授权关系列表
     * @param imei
     * @return
     */
    @GET("/scu-device/deviceAuthList/?")
    Observable<Response<List<AuthRelationInfo>>> authRelationList(@Query("imei") String imei);

    /**
     * 新增授权关系
     * @param object
     * @return
     */
    @POST("/scu-device/addAuthRelation/")
    Observable<Response<Object>> addAuthRelation(@Body JsonObject object);

    /**
     * 授权绑定设备
     * @param object
     * @return
     */
    @POST("/scu-device/device/authBindDevice/")
    Observable<Response<Boolean>> authBindDevice(@Body JsonObject object);

    /**
     * 设置授权开关
     * @param object
     * @return
     */
    @POST("/scu-user/api/user/authButton/")
    Observable<Response<Object>> switchAuthRelation(@Body JsonObject object);

    /**
     * 删除授权关系
     * @param object
     * @return
     */
    @POST("/scu-device/delAuthRelation/")
    Observable<Response<Object>> deleteAuthRelation(@Body JsonObject object);


    /**
     * 日志上传
     * @return
     */
    @GET("/scu-app/app/log/add/")
    Observable<Response<Object>> addAppRecord();

    /**
     * app升级
     * @param object
     * @return
     */
    @POST("/scu-app/app/version/get/latest/")
    Observable<Response<ApkVersionInfo>> requestAppVersionUpdate(@Body JsonObject object);

    /**
     * 放入设备Id
     * @param deviceId
     * @return
     */
    @GET("/scu-app/app/userCid/upload/{deviceId}/")
    Observable<Response<Object>> requestDeviceId(@Path("deviceId") String deviceId);

    /**
     * 请求H5 的链接地址
     * @return
     */
    @POST("/scu-app/app/config/get/h5/url/")
    Observable<Response<JsonObject>> requestH5Url(@Body JsonObject object);


    /**
     * 上传车辆NFC信息
     * @param object
     * @return
     */
    @POST("/scu-device/deviceNfc/addDeviceNfc/")
    Observable<Response<Object>> addDeviceNfc(@Body JsonObject object);

    /**
     * 获取车辆nfc列表
     * @param object
     * @return
     */
    @POST("/scu-device/deviceNfc/deviceNfcList/")
    Observable<Response<JsonArray>> getDeviceNfcList(@Body JsonObject object);

    /**
     * 更改车辆Nfc名称
     * @param object
     * @return
     */
    @POST("/scu-device/deviceNfc/updateNfcName/")
    Observable<Response<Object>> modifyDeviceNfcName(@Body JsonObject object);

    /**
     * 上传自动追踪数据
     * @param object
     * @return
     */
    @POST("/scu-device/deviceAutoTrack/addDeviceAutoTrack/")
    Observable<Response<String>> addAutoRecordMessage(@Body JsonObject object);

    /**
     * 获取自动追踪数据
     * @param object
     * @return
     */
    @POST("/scu-device/deviceAutoTrack/deviceAutoTrackPageList/")
    Observable<Response<AutoRecordBeanBack>> getAutoRecordList(@Body JsonObject object);

    /**
     * 修改用户信息
     * @param object
     * @return
     */
    @POST("/scu-user/api/user/alter/info/")
    Observable<Response<Object>> modifyUserInfo(@Body JsonObject object);

    /**
     * 更新用户教程状态
     * @param status
     * @return
     */
    @GET("/scu-user/api/user/course/{status}/")
    Observable<Response<Object>> modifyHasVideoPlayer(@Path("status") String status);

    /**
     * 通过传userId获取userInfo
     * @param userid
     * @return
     */
    @GET("/scu-user/api/user/info/{userId}/")
    Observable<Response<UserInfoBack>> getUserInfo(@Path("userId") String userid);

    /**
     * 上传车辆行程路线数据
     * @param object
     * @return
     */
    @POST("/scu-device/deviceTrack/addDeviceTrack/")
    Observable<Response<String>> addCarTrackRecord(@Body JsonObject object);

    /**
     * 上传文件
     * @param object
     * @return
     */
    @POST("/scu-device/deviceTrack/uploadFile/")
    Observable<Response<String>> ossUploadFile(@Body JsonObject object);

    /**
     * 根据id查询行程记录
     * @param object
     * @return
     */
    @POST("/scu-device/deviceTrack/queryTrackById/")
    Observable<Response<TrackRecordId>> queryTrackById(@Body JsonObject object);

    /**
     * 获取行程追踪数据
     * @param object
     * @return
     */
    @POST("/scu-device/deviceTrack/deviceTrackPageList/")
    Observable<Response<TrackRecordList>> queryTrackPageList(@Body JsonObject object);

    /**
     * 隐式发送短信给紧急联系人
     * @param object
     * @return
     */
    @POST("/scu-msg/sms/send/sendUrgentUser")
    Observable<Response<Object>> sendMsgPersonContract(@Body JsonObject object);

    /**
     * 删除紧急联系人
     * @return
     */
    @GET("/scu-user/api/user/del/urgentUser/")
    Observable<Response<Object>> deleteUserContact();

}
