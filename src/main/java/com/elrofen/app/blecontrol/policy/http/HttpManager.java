package com.elrofen.app.blecontrol.policy.http;

import android.os.Build;
import android.util.Base64;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.bean.PersonalInfo;
import com.elrofen.app.blecontrol.bean.UpdateInformation;
import com.elrofen.app.blecontrol.data.BindData;
import com.elrofen.app.blecontrol.network.ApiAddress;
import com.elrofen.app.blecontrol.police.http.back.BackLoginState;
import com.elrofen.app.blecontrol.police.http.back.OnApkUpdateBack;
import com.elrofen.app.blecontrol.policy.http.back.OnCheckCodeBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetCodeBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetDeviceIdBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetH5UrlBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.login.OnChangePersonInfoBack;
import com.elrofen.app.blecontrol.policy.http.back.login.OnLogoutBack;
import com.elrofen.app.blecontrol.policy.http.back.login.OnUpLoadPhotoBack;
import com.elrofen.app.blecontrol.port.OnHardwareUpdateBack;
import com.elrofen.baseapp.policy.http.MyHttp;
import com.elrofen.baseapp.policy.http.bean.HttpBean;
import com.elrofen.baseapp.policy.http.listener.MyNormalHttpHandler;
import com.elrofen.baseapp.policy.http.request.RequestParams;
import com.elrofen.baseapp.utils.MD5Utils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The older screens' HTTP client: the oldest screens call ROOT's paths (the first part); the older
 * screens in the new folders post every request to rootUrl (the part after requestUpdateInfo).
 */
public class HttpManager {

    private static final String TAG = "HttpManager";

    public static final String HTTP_IP = "192.168.1.19";

    private static final String ROOT = ApiAddress.of("http://"+HTTP_IP+":6066/");

    private static final String GET_LOGIN_STATE = ROOT+"getLoginState";

    public static void requestLoginState(final String num, final String pwd, final BackLoginState back) {
        RequestParams params = new RequestParams();
        params.put("num",num);
        params.put("pwd",pwd);
        MyHttp.get(GET_LOGIN_STATE, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object resultData) {

            }

            @Override
            public void onFiled(Object errorMsg) {
                if (back == null) {
                    return;
                }
            }
        });
    }


    private static String getUpdateUrl() {
        return ROOT+"api/app/version";
    }

    /**
     * 请求应用更新信息
     *
     * @param packName    包名
     * @param versionCode 下载版本号
     * @param versionName 下载版本名
     */
    public static void requestUpdateInfo(final String packName, final int versionCode, final String versionName, final OnApkUpdateBack back) {
        RequestParams params = new RequestParams();
        params.put("package_name", packName);
        params.put("version_code", versionCode);
        params.put("version_name", versionName);
        MyHttp.get(getUpdateUrl(), params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object resultData) {
                if(back == null)
                    return;
                JSONObject object = null;
                try {
                    object = new JSONObject(resultData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object == null) {
                    back.backFailed(1, "参数解析异常");
                    return;
                }
                int code = -1;
                String message = null;
                try {
                    code = object.getInt("code");
                    message = object.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == -1) {
                    back.backFailed(2, "参数解析异常2");
                    return;
                }
                if (code != 0) {
                    back.backFailed(code, message);
                    return;
                }
                JSONObject data = null;
                try {
                    data = object.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(data == null) {
                    back.backSuccess();
                    return;
                }
                try {
                    String p_name = data.getString("package_name");
                    if(!p_name.equals(packName)) {
                        back.backFailed(5,"参数解析异常4");
                        return;
                    }
                    int v_code = data.getInt("version_code");
                    String v_name = data.getString("version_name");
                    String u_content = data.getString("update_content");
                    String l_url = data.getString("load_url");
                    long size = data.getLong("size");
                    boolean update = data.getString("must_update").equals("Y");
                    String date = data.getString("dateline");
                    back.backSuccess(v_code,v_name,l_url,u_content,size,update,date);
                } catch (JSONException e) {
                    e.printStackTrace();
                    back.backFailed(4,"参数解析异常4");
                }
            }

            @Override
            public void onFiled(Object errorMsg) {
                if (back != null) {
                    back.backFailed(0, "网络连接异常");
                }
            }
        });
    }

    /* The older screens in the new folders: one POST to rootUrl a request, its operation code in
       the User-Agent (HttpBean.session), its arguments "timestamp=...&...&sign=<md5>" RSA-encoded
       as "param" with the key that requestGetRsa fetched. The reply is {"e": 0 or an error code,
       "msg", "data"}. */

    public static String rootUrl = ROOT;

    // operation codes of the requests made here (the other clients name theirs at the call)
    private static final int OP_GET_RSA = 100, OP_GET_CODE = 101, OP_CHECK_CODE = 102, OP_DEVICE_ID = 103,
            OP_LOGOUT = 104, OP_CHANGE_INFO = 106, OP_UPLOAD_IMG = 108, OP_H5_URL = 300, OP_APP_UPDATE = 301,
            OP_HARDWARE_UPDATE = 302;

    public static String getUserAgent(int index) {
        return "blecontrol/" + BindData.appVersion + " (" + BindData.devModel + "; " + BindData.imei + ") op/" + index;
    }

    public static String getUrlEncode(String str) {
        try {
            return str == null ? "" : URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * str RSA-encoded (PKCS#1, in blocks the key's size allows) with BindData.publicKey, as Base64.
     * Without a key it is "", which the server answers with 100006 (fetch a key and try again).
     */
    public static String getEncrypt(String str) {
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(BindData.publicKey, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = str.getBytes(StandardCharsets.UTF_8);
            int block = key.getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Starts a session with the server: this device's identity, a new timestamp and the server's
     * RSA public key; back learns whether the server still holds the user's login (1).
     */
    public static void requestGetRsa(final OnGetRsaBack back) {
        BindData.imei = MyApplication.imei;
        BindData.appVersion = MyApplication.appVersion;
        BindData.devModel = Build.MODEL;
        BindData.time = String.valueOf(System.currentTimeMillis() / 1000);
        request(OP_GET_RSA, null, new RequestParams(), data -> {
            BindData.publicKey = data.getString("public_key");
            if (back != null) {
                back.backSuccess(0, data.getInt("login"), BindData.publicKey);
            }
        }, (code, msg) -> {
            if (back != null) {
                back.backFail(code, msg);
            }
        });
    }

    /** The address of the H5 page called name. */
    public static void requestGetH5Url(final String name, final OnGetH5UrlBack back) {
        request(OP_H5_URL, "&name=" + getUrlEncode(name), new RequestParams(),
                data -> back.backSuccess(data.getString(name)), back::backFail);
    }

    /** Registers this phone's push device id with the user. */
    public static void requestDeviceId(String deviceId, final OnGetDeviceIdBack back) {
        request(OP_DEVICE_ID, "&device_id=" + getUrlEncode(deviceId), new RequestParams(),
                data -> back.backSuccess(), back::backFailed);
    }

    /** Sends a verification code to mobile (a number or an e-mail address) for domain. */
    public static void requestGetCode(String mobile, String domain, String isVoice, final OnGetCodeBack back) {
        request(OP_GET_CODE, "&mobile=" + getUrlEncode(mobile) + "&domain=" + getUrlEncode(domain)
                + "&is_voice=" + getUrlEncode(isVoice), new RequestParams(), data -> back.backSuccess(), back::backFail);
    }

    public static void requestCheckCode(String mobile, String domain, String code, final OnCheckCodeBack back) {
        request(OP_CHECK_CODE, "&mobile=" + getUrlEncode(mobile) + "&domain=" + getUrlEncode(domain)
                + "&sms_code=" + getUrlEncode(code), new RequestParams(), data -> back.backSuccess(), back::backFail);
    }

    public static void requestLogOut(final OnLogoutBack back) {
        request(OP_LOGOUT, "", new RequestParams(), data -> back.backSuccess(), back::backFail);
    }

    /** Saves the profile fields that requestGetUserInfo reads back. */
    public static void requestChangePersonInfo(PersonalInfo info, final OnChangePersonInfoBack back) {
        String arg = "&avatar=" + getUrlEncode(info.head) + "&nickname=" + getUrlEncode(info.nickName)
                + "&sex=" + getUrlEncode(info.sex) + "&birthday=" + getUrlEncode(info.time)
                + "&region=" + getUrlEncode(info.region) + "&email=" + getUrlEncode(info.email);
        request(OP_CHANGE_INFO, arg, new RequestParams(), data -> back.backSuccess(), back::backFail);
    }

    /** Uploads the image files (parts "file0", "file1", ...); back gets their addresses in order. */
    public static void requestUploadImg(List<String> paths, final OnUpLoadPhotoBack back) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < paths.size(); i++) {
            params.put("file" + i, new File(paths.get(i)));
        }
        request(OP_UPLOAD_IMG, "&count=" + paths.size(), params, data -> {
            JSONArray array = data.getJSONArray("urls");
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.getString(i));
            }
            back.backSuccess(urls);
        }, back::backFail);
    }

    /** The newest app version (code, download address, ...) when it is newer than versionName. */
    public static void requestUpdateInfo(String packName, String versionName,
                                         final com.elrofen.app.blecontrol.policy.http.back.OnApkUpdateBack back) {
        request(OP_APP_UPDATE, "&package_name=" + getUrlEncode(packName) + "&version_name=" + getUrlEncode(versionName),
                new RequestParams(), data -> {
                    if (data.length() == 0) {
                        back.backSuccess();
                        return;
                    }
                    back.backSuccess(data.getString("version_code"), data.getString("load_url"),
                            data.getString("update_content"), data.getLong("size"),
                            data.getString("must_update").equals("Y"));
                }, back::backFailed);
    }

    /** The firmware releases for a vehicle of type with the given meter and controller versions. */
    public static void requestUpdateInfo(String meterVersion, String controlVersion, String type, final OnHardwareUpdateBack back) {
        request(OP_HARDWARE_UPDATE, "&meter_soft_ver=" + getUrlEncode(meterVersion) + "&cpu_soft_ver="
                        + getUrlEncode(controlVersion) + "&device_model=" + getUrlEncode(type), new RequestParams(),
                data -> back.backSuccess(new Gson().fromJson("{\"data\":" + data + "}", UpdateInformation.class)),
                back::backFailed);
    }

    private interface Success {
        void on(JSONObject data) throws JSONException;
    }

    private interface Failure {
        void on(int code, String msg);
    }

    /**
     * Posts operation op; arg (null for none) follows the timestamp, is signed and goes encoded as
     * "param" beside the other params. success gets "data" (an object, {} when absent) when e is
     * 0, failure e and msg, or a code below 100 when there is no usable reply.
     */
    private static void request(int op, String arg, RequestParams params, final Success success, final Failure failure) {
        HttpBean.session = getUserAgent(op);
        if (arg != null) {
            String str = "timestamp=" + BindData.time + arg;
            params.put("param", getEncrypt(str + "&sign=" + MD5Utils.md5String(str)));
        }
        MyHttp.post(rootUrl, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject job = new JSONObject(resultData.toString());
                    int e = job.getInt("e");
                    if (e != 0) {
                        failure.on(e, job.optString("msg"));
                        return;
                    }
                    JSONObject data = job.optJSONObject("data");
                    success.on(data == null ? new JSONObject() : data);
                } catch (JSONException e) {
                    failure.on(1, "参数解析异常");
                }
            }

            @Override
            public void onFiled(Object errorMsg) {
                failure.on(0, "网络连接异常");
            }
        });
    }
}
