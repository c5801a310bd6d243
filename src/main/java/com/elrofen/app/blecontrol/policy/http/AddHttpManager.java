/*
 * Asks the server for a user's vehicle list and reports the outcome through OnUserCarList.
 * requestUserCarList sets the shared HttpBean.session header value and posts phone number, country
 * code, nonce and signature to HttpManager.rootUrl. It then walks the JSON reply level by level:
 * the top object, its e code, the data object, that object's error code, and finally the data
 * array. Any level that is missing or reports an error ends the walk with one backFail call
 * carrying its own code.
 */
package com.elrofen.app.blecontrol.policy.http;

import com.elrofen.app.blecontrol.policy.http.back.OnUserCarList;
import com.elrofen.baseapp.policy.http.MyHttp;
import com.elrofen.baseapp.policy.http.bean.HttpBean;
import com.elrofen.baseapp.policy.http.listener.MyNormalHttpHandler;
import com.elrofen.baseapp.policy.http.request.RequestParams;
import com.elrofen.baseapp.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:http辅助请求
 */

public class AddHttpManager {
    private static final String TAG = "AddHttpManager";
    /**
     * 请求用户的车辆列表
     */
    public static void requestUserCarList(String phoneNumber, String country_code, String nonce_str, String sign,OnUserCarList back) {
        // session is a static field that other managers also overwrite with their own index before
        // their posts, so it is set here just before this post.
        HttpBean.session = HttpManager.getUserAgent(150);
        LogUtils.i(TAG,"头信息150："+HttpBean.session);
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", phoneNumber);
        requestParams.put("country_code", country_code);
        requestParams.put("nonce_str", nonce_str);
        requestParams.put("sign", sign);
        MyHttp.post(HttpManager.rootUrl, requestParams, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object o) {
                LogUtils.i(TAG,"用户车辆列表："+o.toString());
                // Without a callback the reply is only logged, never parsed.
                if (null == back){
                    return;
                }
                JSONObject base_object = null;
                try {
                    base_object = new JSONObject(o.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null == base_object){
                    back.backFail(1,"参数异常1");
                    return;
                }
                // -1 marks a missing e. If e parses but msg is absent, e is kept and msg stays
                // null. A server that actually sends e = -1 is also reported as code 2.
                int e = -1;
                String msg = null;
                try {
                    e = base_object.getInt("e");
                    msg = base_object.getString("msg");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (e == -1){
                    back.backFail(2,"参数异常2");
                    return;
                }
                // A nonzero e is passed through as the failure code, together with the server's
                // msg.
                if (e != 0){
                    back.backFail(e,msg);
                    return;
                }

                JSONObject data_object = null;
                try {
                    data_object  = base_object.getJSONObject("data");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (null == data_object){
                    back.backFail(3,"参数异常3");
                    return;
                }

                int error = -1;

                try {
                    error = data_object.getInt("error");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (error == -1 ){
                    back.backFail(4,"参数异常4");
                    return;
                }
                // A nonzero inner error is passed on as the code, but with a fixed message instead
                // of a server text.
                if (error != 0){//有数据错误
                    back.backFail(error,"参数异常5");
                    return;
                }
                JSONArray carArray = null;
                try {
                    carArray = data_object.getJSONArray("data");
                }catch (JSONException e1){
                    e1.printStackTrace();
                }
                if (null == carArray){
                    back.backFail(5,"没有更多数据");
                    return;
                }
                try {
                    // Each item must contain every listed string field and a device_info object,
                    // because getString and getJSONObject throw on a missing key; the catch then
                    // reports code 6. An empty array runs no iterations and makes no callback.
                    for (int i = 0; i < carArray.length(); i++){
                        JSONObject item = carArray.getJSONObject(i);
                        String add_time = item.getString("add_time");
                        String id = item.getString("id");
                        String imei = item.getString("imei");
                        String is_bind = item.getString("is_bind");
                        String owner_id = item.getString("owner_id");
                        String share_allow = item.getString("share_allow");
                        String type = item.getString("type");
                        String update_time = item.getString("update_time");
                        String user_id = item.getString("user_id");
                        JSONObject device_info_object = null;
                        device_info_object = item.getJSONObject("device_info");

                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    back.backFail(6,"参数异常6");
                }

            }

            // A transport failure reports code 3, the same code used above for a missing data
            // object.
            @Override
            public void onFiled(Object o) {
                LogUtils.i(TAG,"失败："+o.toString());
                if (null != back){
                    back.backFail(3,"网络异常");
                }
            }
        });
    }

}
