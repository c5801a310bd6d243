/*
 * Links a lowercase presenter interface with a View. The presenter covers score lookup, uploading
 * check results, record queries, and resolving and downloading a check video. The View receives
 * score info, record results, the video path or file, failures and disconnect. downLoadCheckVideo
 * is the only method in these contracts declared to throw a checked exception, IOException, so
 * every caller must catch or declare it.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.app.blecontrol.bean.VideoFile;
import com.elrofen.app.blecontrol.bean.backbean.CheckMessageID;
import com.elrofen.app.blecontrol.bean.backbean.CheckRecordList;
import com.elrofen.app.blecontrol.bean.device.VechiceCheckGroupBean;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.io.IOException;
import java.util.List;

public class VechiceCheckContract {

    public interface presenter {

        void getScoreInformation(Context mContext, String mac);

        /**
         * Takes three VechiceCheckGroupBean lists (mTempData, mFragmentData and mBleData)
         * alongside mac, phone and token, all as Strings.
         */
        void toUpdate(Context mContext, String mac, String phone, String token, List<VechiceCheckGroupBean> mTempData, List<VechiceCheckGroupBean> mFragmentData,List<VechiceCheckGroupBean> mBleData);

        void getScoreRecordMessage(Context mContext);

        void getLastRecourdMessage(Context mContext);

        /**
         * getCheckVideoUrl takes a String while getCheckVideoNetUrl takes a VideoFile. The View
         * has getVideoPath for a String path and getVideoFileByNet for a VideoFile.
         */
        void getCheckVideoUrl(String url);

        void getCheckVideoNetUrl(VideoFile mCheckVideoFile);

        void downLoadCheckVideo(VideoFile videoFile) throws IOException;
    }

    public interface View extends BaseView {

        void getScoreInformation(List<CheckMessageID.CarCheckInfoBean> mCarCheckInfo);

        /**
         * This failure gets an int errType, while getLastRecoudMessageFail and getVideoPathFail
         * take nothing.
         */
        void getScoreInformationFail(int errType);

        void showDialog(String msg);

        void hideDialog();

        void getScoreListSuccessful(CheckRecordList.RecordsBean data);

        void getLastRecordMessageSussessful(CheckRecordList.RecordsBean result);

        void getLastRecoudMessageFail();

        void getVideoPath(String url);

        void getVideoPathFail();

        void getVideoFileByNet(VideoFile videoFile);

        void toDisConntect();

    }
}
