/*
 * Reads the whole file into memory inside a deferred callable, puts its name, kind and Base64 text
 * into one JSON object, and posts that object through the shared Retrofit request. The resulting
 * string or error goes to the listener. initOSS only builds a new instance and does not keep the
 * context, so an instance holds no state and updateImage can be called on it again.
 */
package com.elrofen.app.blecontrol.policy.alioss;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;

import java.io.File;
import java.io.RandomAccessFile;

import io.reactivex.Observable;

/**
 * Uploads images (avatars, ride maps) and ride files to the server (ApiRequest.ossUploadFile) and
 * hands back the URL they are served at. Callbacks come on the main thread.
 */
public class OssFileUpdate {

    public static final String IMAGE = "image";
    public static final String TXT = "txt";

    public static OssFileUpdate initOSS(Context context) {
        return new OssFileUpdate();
    }

    /**
     * @param type IMAGE or TXT
     */
    public void updateImage(String type, String path, onURLBackListener listener) {
        File file = new File(path);
        Observable.fromCallable(() -> {
            JsonObject object = new JsonObject();
            object.addProperty("fileType", type);
            object.addProperty("fileName", file.getName());
            // The array is sized from the length read before the file is opened; readFully keeps
            // reading until the array is full and throws if the file ends first.
            byte[] data = new byte[(int) file.length()];
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.readFully(data);
            }
            object.addProperty("content", Base64.encodeToString(data, Base64.NO_WRAP));
            return object;
        }).flatMap(object -> RetrofitManager.getRequest().ossUploadFile(object))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(url -> {
                    // Progress is reported only once, as 100, just before the URL; no intermediate
                    // values are sent.
                    listener.OnProgress(100);
                    listener.OnSuccess(url);
                }, throwable -> {
                    ApiException e = (ApiException) throwable;
                    // The numeric code is passed on as text.
                    listener.OnFail(String.valueOf(e.getCode()), e.getDisplayMessage());
                });
    }

    public interface onURLBackListener {

        void OnSuccess(String url);

        void OnFail(String errorCode, String errorMessage);

        void OnProgress(int progress);
    }
}
