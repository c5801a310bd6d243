package com.elrofen.app.blecontrol.network.Interceptor;

import com.elrofen.baseapp.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Logs each call's method, URL, status, time and (text) response body; the headers are logged by
 * HeaderInterceptor.
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final String TAG = "HTTP";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogUtils.e(TAG, request.method() + " " + request.url() + " failed: " + e);
            throw e;
        }
        long ms = (System.nanoTime() - start) / 1000000;
        String body = "";
        ResponseBody responseBody = response.body();
        MediaType type = responseBody == null ? null : responseBody.contentType();
        // Only text bodies are read, and only a copy of their first 64 KB, so downloads stream on.
        if (type != null && ("json".equals(type.subtype()) || "text".equals(type.type()))) {
            body = response.peekBody(64 * 1024).string();
        }
        LogUtils.i(TAG, request.method() + " " + request.url() + " -> " + response.code() + " (" + ms + " ms) " + body);
        return response;
    }
}
