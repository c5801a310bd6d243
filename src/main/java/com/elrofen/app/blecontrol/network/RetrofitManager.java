/*
 * Builds one shared Retrofit client for the backend and hands out the ApiRequest proxy made from
 * it. init must run before getRequest, because getRequest calls create on the static retrofit
 * field, which stays null until init runs.
 */
package com.elrofen.app.blecontrol.network;

import com.elrofen.app.blecontrol.network.Interceptor.HeaderInterceptor;
import com.elrofen.app.blecontrol.network.Interceptor.HttpLoggingInterceptor;
import com.elrofen.app.blecontrol.network.apiService.ApiRequest;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    private static volatile ApiRequest request;

    private static RetrofitManager mInstance = null;

    private static Retrofit retrofit;

    public static RetrofitManager getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitManager.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitManager();
                }
            }
        }
        return mInstance;
    }

    public void init() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new HttpLoggingInterceptor())
                .build();
        // ApiAddress.of returns JAVA_YE_LE_IP unchanged unless the blecontrol.server system
        // property is set. The constant has no path, so a set property replaces the whole base
        // URL.
        retrofit = new Retrofit.Builder().client(okHttpClient)
                .baseUrl(ApiAddress.of(ApiAddress.JAVA_YE_LE_IP))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The first call builds the proxy and caches it in request. Running init again after that
     * builds a new retrofit but does not change the cached proxy.
     */
    public static ApiRequest getRequest() {
        if (request == null) {
            synchronized (ApiRequest.class) {
                request = retrofit.create(ApiRequest.class);
            }
        }
        return request;
    }

}
