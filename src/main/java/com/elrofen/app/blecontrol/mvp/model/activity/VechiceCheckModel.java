/*
 * Handles vehicle self-check data for the car the device manager currently holds: it adds a check
 * record, lists records, fetches one by id and resolves a check video's URL by name, all through
 * the shared Retrofit service. Video download works differently. downLoadVideo builds its own
 * Retrofit client, requests the file at the video's loadUrl, maps the response to a byte stream
 * and passes it to writeFile. writeFile saves the bytes under FileManager.CHECK_VIDEO_DIR, using
 * the last path segment of loadUrl as the file name. The caller learns the outcome only through
 * the optional DownResult callback.
 */
package com.elrofen.app.blecontrol.mvp.model.activity;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.bean.VideoFile;
import com.elrofen.app.blecontrol.bean.backbean.CheckMessageID;
import com.elrofen.app.blecontrol.bean.backbean.CheckRecordList;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.network.ApiAddress;
import com.elrofen.app.blecontrol.network.Interceptor.HttpLoggingInterceptor;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.apiService.ApiRequest;
import com.elrofen.app.blecontrol.network.response.Response;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class VechiceCheckModel {

    /**
     * Score and counts are sent as strings exactly as given, and remark is always a fixed text;
     * the imei comes from the current car's sn.
     */
    public Observable<Response<Object>> addCarCheckRecord(String score, String totalNum,String panicNum,String result) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
        jsonObject.addProperty("panicNum", panicNum);
        jsonObject.addProperty("result", result);
        jsonObject.addProperty("score", score);
        jsonObject.addProperty("totalNum", totalNum);
        jsonObject.addProperty("remark",  "你好");
        return RetrofitManager.getRequest().addCarCheckRecord(jsonObject);
    }

    public Observable<Response<CheckRecordList>> getCheckListMessage(){
        JsonObject jsonObject = new JsonObject();
        // The list query is scoped to the current car's sn and always sends isNew as Y.
        jsonObject.addProperty("imei", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
        jsonObject.addProperty("isNew","Y");
        return RetrofitManager.getRequest().getCarCheckRecord(jsonObject);
    }

    /**
     * The record id goes to the request as a direct argument, with no JSON body.
     */
    public Observable<Response<CheckMessageID>> getCarRecordById(String id){
        return RetrofitManager.getRequest().getCarRecordById(id);
    }

    public Observable<Response<JsonObject>> getCheckVideoUrl(String videoName){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("videoName",videoName);
        return RetrofitManager.getRequest().getCheckVideoUrl(jsonObject);
    }

    /**
     * 视频下载
     * @param videoFile
     */
    public void downLoadVideo(VideoFile videoFile, DownResult result){
        // Each download builds a new OkHttp client with a logging interceptor and its own base
        // address, separate from the client RetrofitManager provides.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        httpClient.addInterceptor(loggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder().client(httpClient.build()).baseUrl(ApiAddress.of("https://video-bucket.example"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiRequest apiRequest = retrofit.create(ApiRequest.class);
        apiRequest.downLoadCheckVideo(videoFile.loadUrl)
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .map(new Function<ResponseBody, InputStream>() {
                    @Override
                    public InputStream apply(ResponseBody responseBody) throws Exception {
                        return responseBody.byteStream();
                    }
                })
                .subscribe(inputStream -> {
                    // Writing runs inside the subscriber, on whatever thread applySchedulers
                    // delivers results to.
                    writeFile(inputStream, videoFile,result);
                }, throwable -> {
                    // A failed request or a failed mapping step reports a failure only when a
                    // callback was given; otherwise the error is dropped.
                    if (result != null){
                        result.downFile();
                    }
                });
    }

    /**
     * 写文件
     * @param inputStream
     */
    private void writeFile(InputStream inputStream,VideoFile videoFile, DownResult downResult){
        OutputStream os =null;
        // Set only after the whole stream has been copied and flushed; the finally block uses it
        // to decide whether success is reported.
        boolean written = false;
        File dir = new File(FileManager.CHECK_VIDEO_DIR);
        // Creates the video directory and any missing parent directories before the file is
        // opened.
        if (!dir.exists()){
            dir.mkdirs();
        }
        // The file name is everything after the last slash: for loadUrl a/b/c.mp4 it is c.mp4.
        // With no slash, lastIndexOf gives -1, so the whole string is used.
        String name = videoFile.loadUrl.substring(videoFile.loadUrl.lastIndexOf("/") + 1);
        File checkVideoPath = new File(FileManager.CHECK_VIDEO_DIR, name);
        if (!checkVideoPath.exists()){
            try {
                // A failure here is only printed; FileOutputStream below attempts to create the
                // file again, and if that fails it ends up in the catch blocks.
                checkVideoPath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            os = new FileOutputStream(checkVideoPath);
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream; only the
            // len bytes actually read are written each time.
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            written = true;
        } catch (FileNotFoundException e) {
            // On an error the failure callback fires here, and written stays false, so the finally
            // block does not also report success.
            if (downResult != null){
                downResult.downFile();
            }
        } catch (IOException e) {
            if (downResult != null){
                downResult.downFile();
            }
        }finally {
            // Both streams are closed whether or not the copy succeeded; an error while closing is
            // only printed and does not change the reported result.
            try {
                if (inputStream !=null){
                    inputStream.close();
                }
                if (os !=null){
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With no callback, videoFile.localUrl is left unset.
            if (downResult == null || !written){
                return;
            }
            // localUrl is set before the success callback so the receiver can play the file from
            // its absolute local path.
            videoFile.localUrl = checkVideoPath.getAbsolutePath();
            downResult.downSuccessful(videoFile);
        }

    }

    /**
     * Receives the outcome of downLoadVideo: downSuccessful with the VideoFile after a complete
     * write, downFile when the request or the write fails.
     */
    public interface DownResult {
        /**
         * 下载成功回调
         * @param videoFile
         */
        void downSuccessful(VideoFile videoFile);
        /**
         * 下载失败回调
         */
        void downFile();
    }
}
