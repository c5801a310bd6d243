/*
 * Supports a vehicle check screen: it uploads check results, loads the latest check record and its
 * scores, and finds or downloads check videos. Requests go through VechiceCheckModel, and
 * CacheManager keeps video file info so a local copy can be reused. getCheckVideoUrl chooses
 * between the cached file, a download, or getVideoFileByNet on the view. getCheckVideoNetUrl
 * resolves a download URL and passes the file to downLoadCheckVideo, which saves the result before
 * giving the path to the view. Disconnect events reach the view only between attchView and
 * detchView.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.VideoFile;
import com.elrofen.app.blecontrol.bean.device.VechiceCheckGroupBean;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.database.CacheManager;
import com.elrofen.app.blecontrol.mvp.contract.activity.VechiceCheckContract;
import com.elrofen.app.blecontrol.mvp.model.activity.VechiceCheckModel;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description：车辆检测
 */
public class VechiceCheckPresenter extends BasePresenter<VechiceCheckContract.View> implements VechiceCheckContract.presenter {

    public VechiceCheckModel model;
    private Context context;
    /**
     * Stores VideoFile records looked up by video id, including the local path and download URL.
     */
    private CacheManager manager;

    public VechiceCheckPresenter(Context context) {
        this.context = context;
        this.model = new VechiceCheckModel ();
        this.manager = CacheManager.getInstance(context);
    }

    @Override
    public void attchView(VechiceCheckContract.View view) {
        super.attchView(view);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detchView() {
        super.detchView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void toUpdate(Context context, String carId, String  checkerId, String checkTime,List<VechiceCheckGroupBean> groupList1,List<VechiceCheckGroupBean> groupList2,List<VechiceCheckGroupBean> groupList3) {
        // Builds a JSON object with keys "1", "2" and "3", one per group. Each group maps a
        // numbered item to "0" or "1".
        JsonObject time = new JsonObject();

        JsonObject fristTime = new JsonObject();
        for (int index = 0; index<groupList1.size();index++){
            // Key is the echo number plus 1. A status of 2 becomes "0" and any other status
            // becomes "1". For example, echo number 0 with status 2 gives "1":"0".
            fristTime.addProperty(""+ (groupList1.get(index).getCheckEchoNumber() + 1),String.valueOf(groupList1.get(index).getCheckStatus() == 2 ? 0:1));
        }

        JsonObject twoTime = new JsonObject();
        for (int index = 0; index<groupList2.size();index++){
            // This group's keys are offset by 9, so echo number 0 gives key "9".
            twoTime.addProperty(""+ (groupList1.get(index).getCheckEchoNumber() + 9),String.valueOf(groupList2.get(index).getCheckStatus() == 2 ? 0:1));
        }

        JsonObject thrTime = new JsonObject();
        for (int index = 0; index<groupList3.size();index++){
            // This group's keys are offset by 17, so echo number 0 gives key "17".
            thrTime.addProperty(""+ (groupList1.get(index).getCheckEchoNumber() + 17),String.valueOf(groupList3.get(index).getCheckStatus() == 2 ? 0:1));
        }

        time.add("1",fristTime);
        time.add("2",twoTime);
        time.add("3",thrTime);

        // The results are sent as a JSON string. Both callbacks are empty, so neither outcome
        // reaches the view.
        addDisposable(model.addCarCheckRecord(carId,checkerId,checkTime,time.toString())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {

                },e->{

                }));
    }

    //上一次的检测记录
    @Override
    public void getLastRecourdMessage(Context context) {
        getView().showDialog(context.getResources().getString(R.string.later));
        addDisposable(model.getCheckListMessage()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
            // An empty record list hides the dialog and reports failure. Otherwise only the first
            // record is passed on, and the dialog stays open, since getScoreInformation hides it
            // when it completes.
            if (response.getRecords().size() == 0){
                getView().hideDialog();
                getView().getLastRecoudMessageFail();
            }else {
                getView().getLastRecordMessageSussessful(response.getRecords().get(0));
            }
        },e->{
            getView().hideDialog();
            getView().getLastRecoudMessageFail();
        }));
    }

    //查看检测视频
    @Override
    public void getCheckVideoUrl(String videoId) {
        getView().showDialog(context.getString(R.string.init_resoure));
        // Decision order: an existing local file is played. A recorded local path whose file is
        // gone triggers a new download. A stored download URL alone triggers a download. With
        // nothing usable, the view is asked to obtain the file from the network.
        VideoFile videoFile = manager.getLoadFileInfo(videoId);
        if (videoFile != null) {
            // 先查看本地缓存有没有
            if (videoFile.localUrl != null && !videoFile.localUrl.isEmpty()) {
                File file = new File(videoFile.localUrl);
                if (!file.exists()) {
                    // Sets the requested id on the record before downloading again, so the record
                    // passed to the download carries that id.
                    videoFile.fileKey = videoId;
                    downLoadCheckVideo(videoFile);
                } else {
                    getView().getVideoPath(videoFile.localUrl);
                }
            } else if (videoFile.loadUrl != null && !videoFile.loadUrl.isEmpty()) {
                //查看是否曾经存在下载的网络地址
                downLoadCheckVideo(videoFile);
            } else {
                videoFile.fileKey = videoId;
                getView().getVideoFileByNet(videoFile);
            }
        } else {
            // With no cached record, a new one is created carrying only the id, for the view to
            // resolve over the network.
            videoFile = new VideoFile();
            videoFile.fileKey = videoId;
            getView().getVideoFileByNet(videoFile);
        }
    }

    //获取视频的播放地址
    @Override
    public void getCheckVideoNetUrl(VideoFile file) {
        addDisposable(model.getCheckVideoUrl(file.fileKey)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    // The response maps the file key to its download URL. The file is updated with
                    // that URL and downloaded straight away.
                    file.loadUrl = response.get(file.fileKey).getAsString();
                    downLoadCheckVideo(file);
                },e->{
                    getView().hideDialog();
                    getView().getVideoPathFail();
                }));
    }


    @Override
    public void downLoadCheckVideo(final VideoFile file) {
        // On success the updated record, including its local path, is saved in the cache before
        // the path goes to the view. A later getCheckVideoUrl can then play it without
        // downloading.
        model.downLoadVideo(file, new VechiceCheckModel.DownResult () {
            @Override
            public void downSuccessful(VideoFile file) {
                manager.updateLoadFileInfo(file);
                getView().getVideoPath(file.localUrl);
            }

            @Override
            public void downFile() {
                getView().getVideoPathFail();
            }

        });
    }


    //获取检测详情
    @Override
    public void getScoreRecordMessage(Context context) {
        getView().showDialog(context.getResources().getString(R.string.later));
        addDisposable(model.getCheckListMessage()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    // Failure code 0 means no record exists, and 1 means the request failed. Only
                    // the request-failure path hides the dialog here.
                    if (response.getRecords().size() == 0){
                        getView().getScoreInformationFail(0);
                    }else {
                        getView().getScoreListSuccessful(response.getRecords().get(0));
                    }
                },e->{
                    getView().hideDialog();
                    getView().getScoreInformationFail(1);
                }));
    }

    @Override
    public void getScoreInformation(Context context, String recordId) {
        addDisposable(model.getCarRecordById(recordId)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    getView().hideDialog();
                    // An empty detail list hides the dialog without calling the view with any
                    // scores.
                    if (response.getCarCheckInfo().size() != 0){
                        getView().getScoreInformation(response.getCarCheckInfo());
                    }
                },e->{
                    getView().hideDialog();
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        if (event == null){
            return;
        }
        // Codes 2, 3 and 4 all report a disconnect to the view. Every other code, including 1, is
        // ignored.
        switch (event.code){
            case 2:
            case 3:
            case 4:
                getView().toDisConntect();
                break;
        }
    }
}
