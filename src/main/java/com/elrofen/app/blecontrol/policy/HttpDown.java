/*
 * Downloads a URL to a file asynchronously with OkHttp and reports through OnDownloadListener.
 * downLoad builds a GET request and enqueues it, so onResponse and onFailure run on an OkHttp
 * worker thread, not on the caller's thread. onResponse creates missing directories and the file,
 * streams the body in 2048-byte chunks while reporting progress, then closes both streams. It
 * reports success only if the whole body was written; any exception along the way reports failure
 * instead.
 */
package com.elrofen.app.blecontrol.policy;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @description 文件下载
 */
public class HttpDown {
    //参数分别为下载地址 文件存储路径 文件名 下载回调
    public static void downLoad(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {

        Request request = new Request.Builder()
                .url(url)
                .build();

        final Request.Builder newBuilder = request.newBuilder();

        OkHttpClient client = new OkHttpClient();
        final Call call = client.newCall(newBuilder.build());
        call.enqueue(new Callback() {

            @Override

            public void onResponse(Call call, Response response) throws IOException {

                InputStream in = null;

                FileOutputStream out = null;

                byte[] buf = new byte[2048];

                int len = 0;

                long current = 0;

                File file = null;

                boolean completed = false;

                try {

                    in = response.body().byteStream();

                    // A non-2xx status becomes an exception, so it ends in onDownloadFailed
                    // instead of writing an error body to disk.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }

                    // OkHttp gives -1 when the length is unknown, and the progress formula below
                    // then reports 0.
                    long total = response.body().contentLength();

                    file = new File(saveDir, fileName);

                    //要保存的文件不存在
                    if (!file.exists()) {

                        // 判断文件目录是否存在
                        File parentFile = file.getParentFile();//获取文件夹目录(xxx/xxx/xxx)

                        if (parentFile != null) {

                            if (!parentFile.exists()) {

                                parentFile.mkdirs();

                            }

                        } else {

                            File newParentFile = new File(file.getParent());

                            if (!newParentFile.exists()) {

                                newParentFile.mkdirs();

                            }

                        }

                        file.createNewFile();//不存在时创建这个文件

                    }

                    // An existing file is opened with truncation, so a repeated download
                    // overwrites the old content.
                    out = new FileOutputStream(file);

                    while ((len = in.read(buf)) != -1) {

                        out.write(buf, 0, len);

                        current += len;

                        // Percent is current/total*100 cut to int, e.g. 1024 of 4096 bytes gives
                        // 25; the listener is called once per chunk read.
                        listener.onDownloading(total > 0 ? (int) ((float) current * 1.0f / total * 100) : 0, current);

                    }


                    out.flush();

                    // Set only after the last chunk is flushed, so the finally block can tell a
                    // full write from an interrupted one.
                    completed = true;

                } catch (Exception e) {
                    Log.d("文件下载失败原因", "onResponse: " + e.toString());
                    listener.onDownloadFailed();

                } finally {

                    if (in != null) {

                        try {

                            in.close();

                        } catch (IOException e) {

                        }

                    }

                    if (out != null) {

                        try {

                            out.close();

                        } catch (IOException e) {

                        }

                    }

                    // 仅在写入完成后回调成功
                    if (completed && listener != null) {

                        // Success is reported after both streams are closed, so the path handed
                        // over points to a finished file.
                        listener.onDownloadSuccess(file.getPath());

                    }

                }

            }


            @Override

            public void onFailure(Call call, IOException e) {

                // Errors before any response, such as no connection, end here and not in
                // onResponse.
                listener.onDownloadFailed();

            }

        });

    }


    public interface OnDownloadListener {

        /**
         * 下载成功
         */

        void onDownloadSuccess(String saveAddress);

        /**
         * 下载进度
         *
         * @param progress
         */

        void onDownloading(int progress, long downloadSize);

        /**
         * 下载失败
         */

        void onDownloadFailed();

    }

}
