package com.elrofen.app.blecontrol.police.http;

import com.elrofen.app.blecontrol.network.ApiAddress;
import com.elrofen.app.blecontrol.police.http.back.BackLoginState;
import com.elrofen.app.blecontrol.police.http.back.OnApkUpdateBack;
import com.elrofen.baseapp.policy.http.MyHttp;
import com.elrofen.baseapp.policy.http.listener.MyNormalHttpHandler;
import com.elrofen.baseapp.policy.http.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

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
        return ROOT+"/api/app/version";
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
}
