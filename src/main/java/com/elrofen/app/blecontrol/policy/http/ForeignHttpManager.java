/*
 * Sends signed, encrypted requests to the server and turns each JSON reply into a success or
 * failure callback. Both requestHttp overloads set the shared session header for the given index
 * and build a query string from BindData.time plus any extra parameters. They append an MD5 sign
 * computed over that string, encrypt the result with HttpManager.getEncrypt and post it as a
 * single param field. When the server answers e = 100006 or 100009, MyApplication.requestGetRsa is
 * called; once it succeeds, the same request is rebuilt from scratch with a fresh signature, and
 * if it fails, its failure goes straight to the caller's callback.
 */
package com.elrofen.app.blecontrol.policy.http;

import android.content.Context;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.data.BindData;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.OnRequestBack;
import com.elrofen.baseapp.policy.http.MyHttp;
import com.elrofen.baseapp.policy.http.bean.HttpBean;
import com.elrofen.baseapp.policy.http.listener.MyNormalHttpHandler;
import com.elrofen.baseapp.policy.http.request.RequestParams;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.MD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:国外用户数据中心
 */

public class ForeignHttpManager {
    private static final String TAG = "ForeignHttpManager";


    /**
     * 获取数据
     */
    public static void requestHttp(final Context
                                           context, final int index ,final String extra, final OnRequestBack back) {
        // The header for this index is written to the static session before the post, and each
        // retry writes it again.
        HttpBean.session = HttpManager.getUserAgent(index);
        // Nothing is inserted between the timestamp and extra. For example, extra "&id=5" with
        // time T gives "timestamp=T&id=5", which becomes "timestamp=T&id=5&sign=" followed by the
        // MD5 of "timestamp=T&id=5".
        String str_extra = "timestamp="+ BindData.time+ extra;
        str_extra = str_extra+"&sign="+ MD5Utils.md5String(str_extra);
        RequestParams requestParams = new RequestParams();
        requestParams.put("param", HttpManager.getEncrypt(str_extra));
        MyHttp.post(HttpManager.rootUrl, requestParams, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object o) {
                // Without a callback the reply is neither logged nor parsed.
                if (null == back){
                    return;
                }
                LogUtils.i(TAG," \n***************\n获取的数据："+o.toString()+ "\n***************\n");

                JSONObject base_object = null;
                try {
                    base_object = new JSONObject(o.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null == base_object){
                    back.backFailed(2,"参数解析异常1");
                    return;
                }
                // -1 marks a missing e. A missing msg alone leaves e set and msg null, so
                // backFailed can receive a null message.
                int e = -1;
                String msg = null;
                try {
                    e = base_object.getInt("e");
                    msg = base_object.getString("msg");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (e == -1){
                    back.backFailed(3,"参数解析异常2");
                    return;
                }

                if (e == 0){
                    // Success hands over the whole top-level object, so callers read their own
                    // keys from it.
                    back.backSuccess(base_object);
                    return;
                }
                // The retry calls requestHttp again with the captured arguments, so BindData.time
                // and the session header are read afresh. This repeats each time the server
                // returns this code.
                if (e == 100006){
                    MyApplication.requestGetRsa(new OnGetRsaBack(){

                        @Override
                        public void backSuccess(int e, int data, String random_key) {
                           requestHttp(context,index,extra,back);
                        }

                        @Override
                        public void backFail(int index, String message) {
                            back.backFailed(index, message);
                        }
                    });
                    return;
                }

                // Same refresh-and-retry path as 100006.
                if (e == 100009){
                    MyApplication.requestGetRsa(new OnGetRsaBack(){

                        @Override
                        public void backSuccess(int e, int data, String random_key) {
                            requestHttp(context,index,extra,back);
                        }

                        @Override
                        public void backFail(int index, String message) {
                            back.backFailed(index, message);
                        }
                    });
                    return;
                }

                // Any other nonzero e reaches the caller with the server's msg.
                back.backFailed(e,msg);

            }

            // A transport failure is code 1; parse failures use 2 and 3, and every other code
            // comes from the server.
            @Override
            public void onFiled(Object o) {

                if (null == back){
                    return;
                }
                back.backFailed(1,"网络问题");

            }
        });
    }

    /**
     * 获取数据,没有额外参数
     */
    public static void requestHttp(final Context
                                           context, final int index , final OnRequestBack back) {
        // Same flow as the overload above but with no extra parameters. The signed string is just
        // the timestamp, e.g. "timestamp=T&sign=" followed by the MD5 of "timestamp=T". Its
        // retries call this overload again, not the one taking extra.
        HttpBean.session = HttpManager.getUserAgent(index);
        String str_extra = "timestamp="+BindData.time;
        str_extra = str_extra+"&sign="+ MD5Utils.md5String(str_extra);
        RequestParams requestParams = new RequestParams();
        requestParams.put("param", HttpManager.getEncrypt(str_extra));
        MyHttp.post(HttpManager.rootUrl, requestParams, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object o) {
                if (null == back){
                    return;
                }
                LogUtils.i(TAG," \n***************\n获取的数据："+o.toString()+ "\n***************\n");

                JSONObject base_object = null;
                try {
                    base_object = new JSONObject(o.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null == base_object){
                    // Failure codes match the other overload: 2 for an unparsable body, 3 for a
                    // missing e and 1 for a network failure.
                    back.backFailed(2,"参数解析异常1");
                    return;
                }
                int e = -1;
                String msg = null;
                try {
                    e = base_object.getInt("e");
                    msg = base_object.getString("msg");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (e == -1){
                    back.backFailed(3,"参数解析异常2");
                    return;
                }

                if (e == 0){
                    back.backSuccess(base_object);
                    return;
                }
                if (e == 100006){
                    MyApplication.requestGetRsa(new OnGetRsaBack(){

                        @Override
                        public void backSuccess(int e, int data, String random_key) {
                            requestHttp(context,index,back);
                        }

                        @Override
                        public void backFail(int index, String message) {
                            back.backFailed(index, message);
                        }
                    });
                    return;
                }

                if (e == 100009){
                    MyApplication.requestGetRsa(new OnGetRsaBack(){

                        @Override
                        public void backSuccess(int e, int data, String random_key) {
                            requestHttp(context,index,back);
                        }

                        @Override
                        public void backFail(int index, String message) {
                            back.backFailed(index, message);
                        }
                    });
                    return;
                }

                back.backFailed(e,msg);

            }

            @Override
            public void onFiled(Object o) {

                if (null == back){
                    return;
                }
                back.backFailed(1,"网络问题");

            }
        });
    }
}
