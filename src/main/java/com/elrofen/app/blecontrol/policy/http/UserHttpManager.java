/*
 * Sends the app's user and vehicle account requests to one server URL and reports each outcome
 * through a callback interface. Every public static method follows the same path. It sets the
 * shared static HttpBean.session from HttpManager.getUserAgent with a per-request number, then
 * builds a query string that includes the timestamp held in BindData.time. It appends an MD5 sign
 * of that exact string, passes the whole through HttpManager.getEncrypt, and posts it as the
 * single "param" field to HttpManager.rootUrl. The JSON response is judged by its "e" field, 0
 * meaning success; failures go to backFail with a small local code or the server's own code and
 * message.
 */
package com.elrofen.app.blecontrol.policy.http;

import android.util.Log;

import com.google.gson.Gson;
import com.elrofen.app.blecontrol.bean.CarInformation;
import com.elrofen.app.blecontrol.bean.DeviceIsBanding;
import com.elrofen.app.blecontrol.bean.PersonalInfo;
import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;
import com.elrofen.app.blecontrol.data.BLEConfig;
import com.elrofen.app.blecontrol.data.BindData;
import com.elrofen.app.blecontrol.data.CarConfig;
import com.elrofen.app.blecontrol.data.YBConfig;
import com.elrofen.app.blecontrol.policy.http.back.OnUserCarInfoBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnBandingDevice;
import com.elrofen.app.blecontrol.policy.http.back.user.OnBindMobileBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnFeedbackBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnUserInfoBack;
import com.elrofen.baseapp.policy.http.MyHttp;
import com.elrofen.baseapp.policy.http.bean.HttpBean;
import com.elrofen.baseapp.policy.http.listener.MyNormalHttpHandler;
import com.elrofen.baseapp.policy.http.request.RequestParams;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.MD5Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no state of its own beyond the log tag; the only
 * value shared between calls is HttpBean.session, which every method overwrites before posting.
 */
public class UserHttpManager {
    private static final String TAG = "UserHttpManager";//http请求TAG

    /**
     * 绑定手机号
     */
    public static void requestBindMobile(String mobile, String sms_code, final OnBindMobileBack back) {
        // Sets the shared static session to the user agent built for request number 107. Every
        // method here does this first, each with its own number, and all of them post to the same
        // rootUrl.
        HttpBean.session = HttpManager.getUserAgent(107);

        String time = BindData.time;

        // Field order matters because the sign below is the MD5 of this exact string: for time T,
        // mobile M and code C it hashes "timestamp=T&mobile=M&sms_code=C" after M and C pass
        // through getUrlEncode. Any reordering, or any change in how a value is encoded, yields a
        // different sign.
        String arg = "timestamp=" + time + "&mobile=" + HttpManager.getUrlEncode(mobile) + "&sms_code=" + HttpManager.getUrlEncode(sms_code);
        // The sign is appended after hashing, so it covers everything before "&sign=" but not
        // itself; the full string, sign included, is what gets encrypted.
        arg += "&sign=" + MD5Utils.md5String(arg);


        RequestParams params = new RequestParams();
        // The server receives one form field, "param", holding the encrypted signed string.
        params.put("param", HttpManager.getEncrypt(arg));
        MyHttp.post(HttpManager.rootUrl, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.i(TAG, "获取数据1：" + object.toString());
                // Returns before any parsing when no callback was given, so a null back still logs
                // the body but does nothing else.
                if (back == null) {
                    return;
                }
                // job stays null when the body is not a JSON object, and that case is reported as
                // local code 1.
                JSONObject job = null;
                try {
                    job = new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (job == null) {
                    LogUtils.i(TAG, "参数异常1");
                    back.backFail(1, "参数异常1");
                    return;
                }
                // -1 is the sentinel for a missing or non-integer "e". A server that really sends
                // e = -1 is therefore also reported as local code 2.
                int e = -1;
                String msg = null;
                try {
                    // If "e" parses but "msg" is missing, e keeps its value and msg stays null. A
                    // nonzero e then reaches backFail with a null message, and e = 0 still counts
                    // as success.
                    e = job.getInt("e");
                    msg = job.getString("msg");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (e == -1) {
                    LogUtils.i(TAG, "参数异常2");
                    back.backFail(2, "参数异常2");
                    return;
                }
                // Any other nonzero e is the server's own status and is passed through unchanged
                // together with its message.
                if (e != 0) {
                    LogUtils.i(TAG, "数据获取失败：" + msg);
                    back.backFail(e, msg);
                    return;
                }
                // Success carries no data, since the callback only needs to know the binding went
                // through.
                back.backSuccess();
            }

            // The failure path for the request itself reports local code 3 here, whereas most
            // other methods use 4 for the same case.
            @Override
            public void onFiled(Object object) {
                LogUtils.i(TAG, "失败：" + object.toString());
                if (back != null)
                    back.backFail(3, "网络异常");
            }
        });
    }

    /**
     * 获取用户信息
     */
    public static void requestGetUserInfo(final OnUserInfoBack back) {
        // Request number 105.
        HttpBean.session = HttpManager.getUserAgent(105);
        RequestParams params = new RequestParams();
        String time = BindData.time;
        // Only the timestamp is signed, so for time T the hashed string is "timestamp=T".
        String params_ = "timestamp=" + time;
        params_ += "&sign=" + MD5Utils.md5String(params_);
        params.put("param", HttpManager.getEncrypt(params_));
        MyHttp.post(HttpManager.rootUrl, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.i(TAG, "获取数据2：" + object.toString());
                if (back == null) {
                    return;
                }
                JSONObject job = null;
                try {
                    job = new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (job == null) {
                    LogUtils.i(TAG, "参数异常1");
                    back.backFail(1, "参数异常1");
                    return;
                }
                int e = -1;
                String msg = null;
                try {
                    e = job.getInt("e");
                    msg = job.getString("msg");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (e == -1) {
                    LogUtils.i(TAG, "参数异常2");
                    back.backFail(2, "参数异常2");
                    return;
                }
                if (e != 0) {
                    LogUtils.i(TAG, "数据获取失败：" + msg);
                    back.backFail(e, msg);
                    return;
                }
                // Reached only when e == 0; a missing or non-object "data" field leaves data null
                // and yields local code 3.
                JSONObject data = null;
                try {
                    data = job.getJSONObject("data");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (data == null) {
                    back.backFail(3, "参数异常3");
                    return;
                }
                List<PersonalInfo> list = new ArrayList<>();
                // All eight fields are read with getString, which throws when a key is absent. One
                // missing key therefore discards the whole record and reports code 3 rather than
                // returning a partial object.
                try {
                    String avatar = data.getString("avatar");
                    String birthday = data.getString("birthday");
                    String email = data.getString("email");
                    String mobile = data.getString("mobile");
                    String nickname = data.getString("nickname");
                    String sex = data.getString("sex");
                    String id = data.getString("id");
                    String region = data.getString("region");
                    // The record is built as UserInfoBack but typed as PersonalInfo, and some
                    // server keys map to differently named fields: avatar goes to head and
                    // birthday goes to time.
                    PersonalInfo info = new UserInfoBack();
                    info.head = avatar;
                    info.time = birthday;
                    info.email = email;
                    info.mobile = mobile;
                    info.nickName = nickname;
                    info.sex = sex;
                    info.id = id;
                    info.region = region;
                    list.add(info);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    back.backFail(3, "参数异常3");
                    return;
                }
                // On success the list holds exactly one entry, because the only path that reaches
                // here has just added it.
                back.backSuccess(list);
            }

            // A request-level failure is reported as local code 4.
            @Override
            public void onFiled(Object object) {
                LogUtils.i(TAG, "失败：" + object.toString());
                if (back != null)
                    back.backFail(4, "网络异常");
            }
        });
    }

    /**
     * 判断设备是否绑定
     *
     * @param imei
     * @param back
     */
    public static void requestDeviceIsBanding(String imei, final OnBandingDevice back) {
        // Request number 160.
        HttpBean.session = HttpManager.getUserAgent(160);

        RequestParams params = new RequestParams();
        String time = BindData.time;

        String arg = "timestamp=" + time + "&imei=" + HttpManager.getUrlEncode(imei);
        arg += "&sign=" + MD5Utils.md5String(arg);

        params.put("param", HttpManager.getEncrypt(arg));
        // Logs the session value just set, under its own tag rather than TAG.
        Log.i("-----session", HttpBean.session);
        MyHttp.post(HttpManager.rootUrl, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object object) {

                LogUtils.i(TAG, "获取数据是否绑定：" + object.toString());
                if (back == null) {
                    return;
                }
                // This parse serves only as a validity check: its result is never read afterwards,
                // and the same body is parsed again by Gson below.
                JSONObject job = null;
                try {
                    job = new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (job == null) {
                    LogUtils.i(TAG, "参数异常1");
                    back.backFail(1, "参数异常1");
                    return;
                }
                Gson gson = new Gson();
                // Gson maps the whole body onto DeviceIsBanding. A value whose type does not match
                // a bean field, such as a non-numeric "e", makes fromJson throw
                // JsonSyntaxException, which this handler does not catch.
                DeviceIsBanding info = gson.fromJson(object.toString(), DeviceIsBanding.class);
                // Unlike the methods that read "e" through JSONObject, the value here when the key
                // is absent comes from DeviceIsBanding itself rather than from a local -1
                // sentinel.
                int e = info.getE();
                String msg = info.getMsg();
                if (e == -1) {
                    LogUtils.i(TAG, "参数异常2");
                    back.backFail(2, "参数异常2");
                    return;
                }
                if (e != 0) {
                    LogUtils.i(TAG, "数据获取失败：" + msg);
                    back.backFail(e, msg);
                    return;
                }
                // A success status without a data object still fails with code 3; on success the
                // whole parsed bean, not just its data, goes to the callback.
                if (info.getData() == null) {
                    back.backFail(3, "参数异常3");
                    return;
                }
                back.backSuccess(info);
            }

            @Override
            public void onFiled(Object object) {
                LogUtils.i(TAG, "失败：" + object.toString());
                if (back != null)
                    back.backFail(4, "网络异常");
            }
        });
    }
    /**
     * 解除车辆绑定
     *
     * @param imei
     * @param back
     */
    public static void requestRemoveCar(String imei, final OnBandingDevice back) {
        // Request number 157.
        HttpBean.session = HttpManager.getUserAgent(157);

        RequestParams params = new RequestParams();
        String time = BindData.time;

        String arg = "timestamp=" + time + "&imei=" + HttpManager.getUrlEncode(imei);
        arg += "&sign=" + MD5Utils.md5String(arg);

        params.put("param", HttpManager.getEncrypt(arg));
        MyHttp.post(HttpManager.rootUrl, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object object) {

                LogUtils.i(TAG, "获取数据3：" + object.toString());
                if (back == null) {
                    return;
                }
                JSONObject job = null;
                try {
                    job = new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (job == null) {
                    LogUtils.i(TAG, "参数异常1");
                    back.backFail(1, "参数异常1");
                    return;
                }
                // Response handling matches requestDeviceIsBanding: the body is parsed into
                // DeviceIsBanding and the whole bean is passed on when it succeeds.
                Gson gson = new Gson();
                DeviceIsBanding info = gson.fromJson(object.toString(), DeviceIsBanding.class);
                int e = info.getE();
                String msg = info.getMsg();
                if (e == -1) {
                    LogUtils.i(TAG, "参数异常2");
                    back.backFail(2, "参数异常2");
                    return;
                }
                if (e != 0) {
                    LogUtils.i(TAG, "数据获取失败：" + msg);
                    back.backFail(e, msg);
                    return;
                }
                if (info.getData() == null) {
                    back.backFail(3, "参数异常3");
                    return;
                }
                back.backSuccess(info);
            }

            @Override
            public void onFiled(Object object) {
                LogUtils.i(TAG, "失败：" + object.toString());
                if (back != null)
                    back.backFail(4, "网络异常");
            }
        });
    }
    /**
     * 绑定车辆
     *
     * @param is_renew 未随请求发送
     * @param imei
     * @param back
     */
    public static void requestBindingCar(int is_renew,String imei, final OnBandingDevice back) {
        // Request number 156.
        HttpBean.session = HttpManager.getUserAgent(156);

        RequestParams params = new RequestParams();
        String time = BindData.time;

        // The signed string carries only the timestamp and the imei.
        String arg = "timestamp=" + time + "&imei=" + HttpManager.getUrlEncode(imei);
        arg += "&sign=" + MD5Utils.md5String(arg);

        params.put("param", HttpManager.getEncrypt(arg));
        MyHttp.post(HttpManager.rootUrl, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object object) {

                LogUtils.i(TAG, "获取数据绑定123：" + object.toString());
                if (back == null) {
                    return;
                }
                JSONObject job = null;
                try {
                    job = new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (job == null) {
                    LogUtils.i(TAG, "参数异常1");
                    back.backFail(1, "参数异常1");
                    return;
                }
                Gson gson = new Gson();
                DeviceIsBanding info = gson.fromJson(object.toString(), DeviceIsBanding.class);
                int e = info.getE();
                String msg = info.getMsg();
                if (e == -1) {
                    LogUtils.i(TAG, "参数异常2");
                    back.backFail(2, "参数异常2");
                    return;
                }
                if (e != 0) {
                    LogUtils.i(TAG, "数据获取失败：" + msg);
                    back.backFail(e, msg);
                    return;
                }
                if (info.getData() == null) {
                    back.backFail(3, "参数异常3");
                    return;
                }
                // The callback receives the full DeviceIsBanding bean, the same type returned by
                // the lookup and removal requests.
                back.backSuccess(info);
            }

            @Override
            public void onFiled(Object object) {
                LogUtils.i(TAG, "失败：" + object.toString());
                if (back != null)
                    back.backFail(4, "网络异常");
            }
        });
    }
    /**
     * 上传设备信息
     *
     * @param name 设备名称
     * @param back
     */
    public static void requestUpdataInformation(String name, final OnFeedbackBack back) {
        // Request number 210.
        HttpBean.session = HttpManager.getUserAgent(210);

        // CarConfig.SN must hold at least 14 characters: its first 14 go out as both imei and
        // battery_sn, and a shorter value makes substring throw StringIndexOutOfBoundsException
        // before any request is sent. Numeric settings such as MAX_SPEED, ADD_MODE, YB_SHOW_MODE
        // and carOpenMode become text via + "" before encoding. Here the timestamp is the third
        // field rather than the first, and it does not pass through getUrlEncode.
        String str = "imei=" + HttpManager.getUrlEncode(CarConfig.SN.substring(0, 14)) + "&name=" + HttpManager.getUrlEncode(name)
                + "&timestamp=" + BindData.time + "&battery_sn=" + HttpManager.getUrlEncode(CarConfig.SN.substring(0, 14)) + "" +
                "&meter_sn=" + HttpManager.getUrlEncode(BLEConfig.SN) + "&password=" + HttpManager.getUrlEncode(BLEConfig.PWD)
                + "&device_model=" + HttpManager.getUrlEncode(CarConfig.typeName) + "&speed=" + HttpManager.getUrlEncode(CarConfig.MAX_SPEED + "")
                + "&speed_mode=" + HttpManager.getUrlEncode(CarConfig.ADD_MODE + "") + "&unit=" + HttpManager.getUrlEncode(YBConfig.YB_SHOW_MODE + "")
                + "&meter_soft_ver=" + HttpManager.getUrlEncode(YBConfig.softVersion) + "&meter_hard_ver=" + HttpManager.getUrlEncode(YBConfig.wareVersion)
                + "&cpu_soft_ver=" + HttpManager.getUrlEncode(CarConfig.controlSV) + "&cpu_hard_ver=" + HttpManager.getUrlEncode(CarConfig.controlWV)
                + "&bms_soft_ver=" + HttpManager.getUrlEncode(CarConfig.bmsSV) + "&bms_hard_ver=" + HttpManager.getUrlEncode(CarConfig.bmsWV)
                + "&power_start=" + HttpManager.getUrlEncode(CarConfig.carOpenMode + "");

        // The sign covers all seventeen fields in the order written above, so adding or moving a
        // field changes the hashed string.
        str += "&sign=" + MD5Utils.md5String(str);

        RequestParams params = new RequestParams();
        params.put("param", HttpManager.getEncrypt(str));
        MyHttp.post(HttpManager.rootUrl, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object object) {

                LogUtils.i(TAG, "获取数据绑定车辆：" + object.toString());
                if (back == null) {
                    return;
                }
                JSONObject job = null;
                try {
                    job = new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (job == null) {
                    LogUtils.i(TAG, "参数异常1");
                    back.backFail(1, "参数异常1");
                    return;
                }
                int e = -1;
                String msg = null;
                try {
                    e = job.getInt("e");
                    msg = job.getString("msg");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (e == -1) {
                    LogUtils.i(TAG, "参数异常2");
                    back.backFail(2, "参数异常2");
                    return;
                }
                if (e != 0) {
                    LogUtils.i(TAG, "数据获取失败：" + msg);
                    back.backFail(e, msg);
                    return;
                }
                // Only the status is checked; success carries no data.
                back.backSuccess();
            }

            // A request-level failure is reported as local code 4.
            @Override
            public void onFiled(Object object) {
                LogUtils.i(TAG, "失败：" + object.toString());
                if (back != null)
                    back.backFail(4, "网络异常");
            }
        });
    }

    /**
     * 反馈
     *
     * @param imei
     * @param contact     联系方式
     * @param type        反馈问题类型
     * @param repair_type 报修方式
     * @param content
     * @param user_id
     * @param img_urls
     * @param back
     */

    public static void requestFeedBack(
            final String imei,//设备号
            final String check_id,
            final String type,
            final String repair_type,
            final String content,
            final String contact,
            final String user_id,
            final String img_urls,
            final OnFeedbackBack back) {
        // Request number 208.
        HttpBean.session = HttpManager.getUserAgent(208);

        String time = BindData.time;
        // String.format fixes the field order that the sign covers: timestamp, imei, check_id,
        // type, repair_type, content, contact, user_id, img_urls. Each value except the timestamp
        // passes through getUrlEncode first.
        String arg = String.format("timestamp=%s&imei=%s&check_id=%s&type=%s&repair_type=%s&content=%s&contact=%s&user_id=%s&img_urls=%s", time,
                HttpManager.getUrlEncode(imei), HttpManager.getUrlEncode(check_id), HttpManager.getUrlEncode(type),
                HttpManager.getUrlEncode(repair_type), HttpManager.getUrlEncode(content), HttpManager.getUrlEncode(contact),
                HttpManager.getUrlEncode(user_id), HttpManager.getUrlEncode(img_urls));
        arg += "&sign=" + MD5Utils.md5String(arg);


        RequestParams params = new RequestParams();
        params.put("param", HttpManager.getEncrypt(arg));
        MyHttp.post(HttpManager.rootUrl, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object object) {

                LogUtils.i(TAG, "获取数据：" + object.toString());
                if (back == null) {
                    return;
                }
                JSONObject job = null;
                try {
                    job = new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (job == null) {
                    LogUtils.i(TAG, "参数异常1");
                    back.backFail(1, "参数异常1");
                    return;
                }
                int e = -1;
                String msg = null;
                try {
                    e = job.getInt("e");
                    msg = job.getString("msg");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (e == -1) {
                    LogUtils.i(TAG, "参数异常2");
                    back.backFail(2, "参数异常2");
                    return;
                }
                if (e != 0) {
                    LogUtils.i(TAG, "数据获取失败：" + msg);
                    back.backFail(e, msg);
                    return;
                }
                // Only the status is checked; success carries no data.
                back.backSuccess();
            }

            // A request-level failure is reported as local code 4.
            @Override
            public void onFiled(Object object) {
                LogUtils.i(TAG, "失败：" + object.toString());
                if (back != null)
                    back.backFail(4, "网络异常");
            }
        });
    }

    /**
     * 获取用户车辆信息
     *
     * @param back
     */
    public static void requestGetUserCarInfo(final OnUserCarInfoBack back) {
        // Request number 150; as in requestGetUserInfo, only the timestamp is signed.
        HttpBean.session = HttpManager.getUserAgent(150);
        RequestParams params = new RequestParams();
        String time = BindData.time;
        String params_ = "timestamp=" + time;
        params_ += "&sign=" + MD5Utils.md5String(params_);
        params.put("param", HttpManager.getEncrypt(params_));
        MyHttp.post(HttpManager.rootUrl, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.i(TAG, "获取数据：" + object.toString());
                if (back == null) {
                    return;
                }

                JSONObject job = null;
                try {
                    job = new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (job == null) {
                    LogUtils.i(TAG, "参数异常1");
                    back.backFail(1, "参数异常1");
                    return;
                }
                // The body is parsed a second time by Gson into CarInformation, with e and msg
                // read from the bean rather than from job.
                Gson gson = new Gson();
                CarInformation info = gson.fromJson(object.toString(), CarInformation.class);
                int e = info.getE();
                String msg = info.getMsg();
                if (e == -1) {
                    LogUtils.i(TAG, "参数异常2");
                    back.backFail(2, "参数异常2");
                    return;
                }
                if (e != 0) {
                    LogUtils.i(TAG, "数据获取失败：" + msg);
                    back.backFail(e, msg);
                    return;
                }
                // Only the outer data object is checked for null; the inner value that
                // getData().getData() returns below is not checked here.
                if (info.getData() == null) {
                    back.backFail(3, "参数异常3");
                    return;
                }
                // The callback receives the nested data value rather than the whole CarInformation
                // bean.
                back.backSuccess(info.getData().getData());
            }

            // A request-level failure is reported as local code 4.
            @Override
            public void onFiled(Object object) {
                LogUtils.i(TAG, "失败：" + object.toString());
                if (back != null)
                    back.backFail(4, "网络异常");
            }
        });
    }

    /**
     * 修改设备名称
     *
     * @param imei
     * @param name
     * @param back
     */
    public static void requestModifyName(
            final String imei,//设备号
            final String name,
            final OnBindMobileBack back) {
        // Request number 201.
        HttpBean.session = HttpManager.getUserAgent(201);

        String time = BindData.time;
        String arg = String.format("timestamp=%s&imei=%s&name=%s", time,
                HttpManager.getUrlEncode(imei), HttpManager.getUrlEncode(name));
        arg += "&sign=" + MD5Utils.md5String(arg);


        RequestParams params = new RequestParams();
        params.put("param", HttpManager.getEncrypt(arg));
        MyHttp.post(HttpManager.rootUrl, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object object) {

                LogUtils.i(TAG, "获取数据：" + object.toString());
                if (back == null) {
                    return;
                }
                JSONObject job = null;
                try {
                    job = new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (job == null) {
                    LogUtils.i(TAG, "参数异常1");
                    back.backFail(1, "参数异常1");
                    return;
                }
                int e = -1;
                String msg = null;
                try {
                    e = job.getInt("e");
                    msg = job.getString("msg");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (e == -1) {
                    LogUtils.i(TAG, "参数异常2");
                    back.backFail(2, "参数异常2");
                    return;
                }
                if (e != 0) {
                    LogUtils.i(TAG, "数据获取失败：" + msg);
                    back.backFail(e, msg);
                    return;
                }
                back.backSuccess();
            }

            // A request-level failure is reported as local code 3, as in requestBindMobile.
            @Override
            public void onFiled(Object object) {
                LogUtils.i(TAG, "失败：" + object.toString());
                if (back != null)
                    back.backFail(3, "网络异常");
            }
        });
    }

    /**
     * 修改密码
     *
     * @param mmei
     * @param Password
     * @param back
     */
    public static void requestModifyPassword(
            final String mmei,//设备号
            final String Password,//新密码
            final OnBindMobileBack back) {
        // Request number 202.
        HttpBean.session = HttpManager.getUserAgent(202);

        String time = BindData.time;
        String arg = String.format("timestamp=%s&imei=%s&Password=%s", time,
                HttpManager.getUrlEncode(mmei), HttpManager.getUrlEncode(Password));
        arg += "&sign=" + MD5Utils.md5String(arg);


        RequestParams params = new RequestParams();
        params.put("param", HttpManager.getEncrypt(arg));
        MyHttp.post(HttpManager.rootUrl, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object object) {

                LogUtils.i(TAG, "获取数据：" + object.toString());
                if (back == null) {
                    return;
                }
                JSONObject job = null;
                try {
                    job = new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (job == null) {
                    LogUtils.i(TAG, "参数异常1");
                    back.backFail(1, "参数异常1");
                    return;
                }
                int e = -1;
                String msg = null;
                try {
                    e = job.getInt("e");
                    msg = job.getString("msg");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (e == -1) {
                    LogUtils.i(TAG, "参数异常2");
                    back.backFail(2, "参数异常2");
                    return;
                }
                if (e != 0) {
                    LogUtils.i(TAG, "数据获取失败：" + msg);
                    back.backFail(e, msg);
                    return;
                }
                back.backSuccess();
            }

            // A request-level failure is reported as local code 3, matching requestModifyName.
            @Override
            public void onFiled(Object object) {
                LogUtils.i(TAG, "失败：" + object.toString());
                if (back != null)
                    back.backFail(3, "网络异常");
            }
        });
    }
}
