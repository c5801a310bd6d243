/*
 * Uploads local files as multipart POST requests through one shared OkHttp client and reports the
 * URL the server returns through OnUpdateListener. get() builds the client once, with a header
 * interceptor, a 20-second connect timeout and 10-minute read and write timeouts, so long uploads
 * are not cut short. Both upload methods enqueue the call, so the listener runs later on an OkHttp
 * worker thread, not on the caller's thread. The reply is parsed as JSON, and its "data" string is
 * taken as the uploaded file's URL. createCustomRequestBody offers a file body that reports
 * progress while it is written.
 */
package com.elrofen.app.blecontrol.util;

import android.util.Log;

import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.network.Interceptor.HeaderInterceptor;
import com.elrofen.baseapp.policy.http.request.CommonRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
    /**
     * Created lazily by get() and then reused, so every upload shares one client and its
     * connection pool.
     */
    private static UpdateUtil updateUtil;

    private final OkHttpClient okHttpClient;
    List<Call> mList = new ArrayList<>();

    private UpdateUtil() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read and write timeouts use this value in minutes, while the connect timeout is in
        // seconds.
        long time = 10;
        builder.connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(time, TimeUnit.MINUTES)
                .addInterceptor(new HeaderInterceptor())
                .readTimeout(time, TimeUnit.MINUTES);
        okHttpClient = builder.build();
    }

    public static UpdateUtil get() {
        if (updateUtil == null) {
            updateUtil = new UpdateUtil();
        }
        return updateUtil;
    }

    /**
     * The type argument picks which bean field gets the returned URL: "image" fills imgUrl, and
     * any other value fills url. The bean is changed before onUpdateSuccess runs. On failure it is
     * passed back unchanged, so the caller still holds its record.
     */
    public void updateFile(String url, String type, String filePath, TrackBean bean, OnUpdateListener listener) {
        MultipartBody.Builder builder1 = new MultipartBody.Builder();
        File file = new File(filePath);
        String extension = CommonRequest.getMimeType(file.getName());
        // The part is named "file", and its filename is the whole path given, not just the file
        // name; the media type is looked up by CommonRequest from the file name.
        builder1.addFormDataPart("file", file.getPath(), RequestBody.create(MediaType.parse(extension), file));
        MultipartBody body = builder1.build();
        Request.Builder builder = new Request.Builder().url(url)
                .post(body);
        okHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancellation land here; any reply the server does
                // send goes to onResponse, whatever its HTTP status.
                listener.onUpdateFailed(bean);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                Log.i("轨迹文件上传", responseString);
                // A body that is not JSON, or that lacks "e" or "data", ends in the catch, which
                // reports a failure with the bean unchanged.
                try {
                    JSONObject object = new JSONObject(responseString);
                    String error = object.getString("e");
                    String trackUrl = object.getString("data");
                    if (type.equals("image")) {
                        bean.imgUrl = trackUrl;
                    } else {
                        bean.url = trackUrl;
                    }
                    listener.onUpdateSuccess(trackUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onUpdateFailed(bean);
                }
            }
        });
    }

    /**
     * Same upload as updateFile but without a bean: success passes only the URL, and every failure
     * reports null.
     */
    public void updateImg(String url, String filePath, OnUpdateListener listener) {
        MultipartBody.Builder builder1 = new MultipartBody.Builder();
        File file = new File(filePath);
        String extension = CommonRequest.getMimeType(file.getName());
        builder1.addFormDataPart("file", file.getPath(), RequestBody.create(MediaType.parse(extension), file));
        MultipartBody body = builder1.build();
        Request.Builder builder = new Request.Builder().url(url)
                .post(body);
        okHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onUpdateFailed(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                Log.i("轨迹文件上传", responseString);
                // Success depends only on the body parsing and holding both "e" and "data"; the
                // value of "e" does not change the outcome.
                try {
                    JSONObject object = new JSONObject(responseString);
                    String error = object.getString("e");
                    String trackUrl = object.getString("data");
                    listener.onUpdateSuccess(trackUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onUpdateFailed(null);
                }
            }
        });
    }

    public interface OnUpdateListener {
        void onUpdateSuccess(String url);

        void onUpdateFailed(TrackBean bean);
    }

    /**
     * 自定义RequestBody的回调接口
     */
    interface ProgressListener {
        /**
         * Called once after each chunk is written; see the countdown in writeTo for what each
         * argument holds.
         */
        void onProgress(long totalBytesCount, long downloadBytesCount, boolean done);
    }
    /**
     * Wraps a file as a request body that streams it in chunks of at most 1024 bytes and calls the
     * listener after each one. contentLength reports the file's length at the moment it is called.
     */
    public static RequestBody createCustomRequestBody(MediaType type, final File file, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo( BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // Counts down from the full length. If reads return 1024, 1024 and 452 bytes
                    // of a 2500-byte file, the listener gets (2500, 1476, false), (2500, 452,
                    // false) and (2500, 0, true), so the second argument is the bytes still left,
                    // not the bytes sent.
                    Long remaining = contentLength();
                    for (long readCount; (readCount = source.read(buf, 1024)) != -1; ) {
                        sink.write(buf, readCount);
                        listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
