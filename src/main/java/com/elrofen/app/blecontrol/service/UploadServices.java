/*
 * An IntentService that uploads files to OSS for the current track and records the results.
 * onHandleIntent reads the "path" string list, takes the current track from TrackManager and
 * creates an UploadPresenter. startUpload sends image paths as IMAGE and all other paths as TXT.
 * On success, the returned URL goes into imgUrl or url, and the track is saved and reported. A
 * CountDownLatch sized to the path count keeps the worker thread waiting until every callback has
 * fired, success or failure.
 */
package com.elrofen.app.blecontrol.service;

import android.app.IntentService;
import android.content.Intent;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.database.CacheManager;
import com.elrofen.app.blecontrol.mvp.presenter.UploadPresenter;
import com.elrofen.app.blecontrol.policy.TrackManager;
import com.elrofen.app.blecontrol.policy.alioss.OssFileUpdate;
import com.elrofen.app.blecontrol.policy.load.UpLoadView;
import com.elrofen.app.blecontrol.util.statusbar.MediaFile;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class UploadServices extends IntentService implements UpLoadView {
    private OssFileUpdate ossFileUpdate;
    private TrackBean trackBean;
    private List<String> pathNameList;
    private CacheManager cacheManager;

    public UploadServices() {
        super("upload");
    }
    private UploadPresenter mPresenter;
    @Override
    public void setPresenter(UploadPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ossFileUpdate = OssFileUpdate.initOSS(UploadServices.this);
         pathNameList = intent.getStringArrayListExtra("path");
        TrackManager.init(this);
        // Read once per intent; each success callback writes its URL into this object.
        trackBean=TrackManager.getInstance().getCurTrack();
        cacheManager = CacheManager.getInstance(this);
        //创建请求处理对象
        setPresenter(new UploadPresenter());
        startUpload();
    }

    /**
     * Uploads are started in a loop, then the method waits for all of them to finish. Each success
     * saves trackBean and reports the whole track. An image plus one log file therefore report it
     * twice, once per finished upload, in whichever order they finish.
     */
    private void startUpload(){
        // One count per path: an image and a log file give a count of 2, and await returns after
        // both callbacks, whatever their outcome. An empty list gives 0, so await returns at once.
        final CountDownLatch latch = new CountDownLatch(pathNameList.size());

        for (int i = 0; i < pathNameList.size(); i++) {
            // Classification goes by MediaFile.isImageFileType on the path alone; anything it
            // rejects is uploaded as TXT.
            if (MediaFile.isImageFileType(pathNameList.get(i))) {
                ossFileUpdate.updateImage(OssFileUpdate.IMAGE,pathNameList.get(i), new OssFileUpdate.onURLBackListener() {
                    @Override
                    public void OnSuccess(String url) {
                        trackBean.imgUrl = url;
                        //将数据保存到数据库
                        cacheManager.updataRouteInfo(trackBean);
                        mPresenter.addTrackRecord(MyApplication.getContext(),trackBean);
                        latch.countDown();
                    }

                    @Override
                    public void OnFail(String errorCode, String errorMessage) {
                        // Failures still count down so await is not left waiting; the track is
                        // neither changed nor reported.
                        latch.countDown();
                    }

                    @Override
                    public void OnProgress(int progress) {
                    }
                });
            } else {
                ossFileUpdate.updateImage(OssFileUpdate.TXT,pathNameList.get(i), new OssFileUpdate.onURLBackListener() {
                    @Override
                    public void OnSuccess(String url) {
                        trackBean.url = url;
                        //将数据保存到数据库
                        cacheManager.updataRouteInfo(trackBean);
                        mPresenter.addTrackRecord(MyApplication.getContext(),trackBean);
                        latch.countDown();
                    }

                    @Override
                    public void OnFail(String errorCode, String errorMessage) {
                        latch.countDown();
                    }

                    @Override
                    public void OnProgress(int progress) {

                    }
                });

            }
        }
        try {
            // Blocking keeps onHandleIntent from returning until every callback has counted down,
            // because an IntentService stops itself once that method returns.
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method then returns without waiting for uploads
            // still pending.
            Thread.currentThread().interrupt();
        }
    }
}
