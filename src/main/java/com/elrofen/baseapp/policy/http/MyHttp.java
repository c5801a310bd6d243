/*
 * Turns get and post calls into OkHttp requests on one shared client and runs them asynchronously.
 * get puts the RequestParams into the query, post puts them in the body, and both go through send,
 * which adds the session header and enqueues the call. OkHttp answers on its own worker thread, so
 * each outcome is posted to a main-looper Handler before the listener is called.
 */
package com.elrofen.baseapp.policy.http;

import android.os.Handler;
import android.os.Looper;

import com.elrofen.baseapp.policy.http.bean.HttpBean;
import com.elrofen.baseapp.policy.http.listener.MyNormalHttpHandler;
import com.elrofen.baseapp.policy.http.request.RequestParams;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The support library's small HTTP client on OkHttp. HttpBean.session goes as the User-Agent; the
 * handler is called on the main thread with the body of a 2xx answer, else with the error.
 */
public class MyHttp {

    /**
     * One client for every request: a call fails after 20 s without a connection or 30 s without
     * data, and the failure reaches onFiled.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void get(String url, RequestParams params, MyNormalHttpHandler back) {
        send(new Request.Builder().url(params.toUrl(url)), back);
    }

    public static void post(String url, RequestParams params, MyNormalHttpHandler back) {
        send(new Request.Builder().url(url).post(params.toBody()), back);
    }

    private static void send(Request.Builder builder, final MyNormalHttpHandler back) {
        if (HttpBean.session != null) {
            // A null session leaves OkHttp's own default User-Agent in place.
            builder.header("User-Agent", HttpBean.session);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns an exception without a message into the text "null".
                handler.post(() -> back.onFiled(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and the response closed here, on the worker thread, so the main
                // thread only gets strings.
                final String body = response.body().string();
                final boolean ok = response.isSuccessful();
                response.close();
                handler.post(() -> {
                    if (ok) {
                        back.onSuccess(body);
                    } else {
                        // The error text is the status code, a space, then the body, e.g. "500 "
                        // followed by the server's text.
                        back.onFiled(response.code() + " " + body);
                    }
                });
            }
        });
    }
}
