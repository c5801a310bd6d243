/*
 * Pairs a view interface and a presenter interface for an MVP screen: the presenter takes a page
 * index for a network fetch, a timer start that needs a Context, and a command send, while the
 * view receives record lists, empty or network-error states and dialog toggles.
 */
package com.elrofen.app.blecontrol.mvp.contract.fragment;

import android.content.Context;

import com.elrofen.app.blecontrol.bean.AutoRecordBean;
import com.elrofen.app.blecontrol.bean.HistoryTrackBean;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class AutoRecordContract {
    public interface View extends BaseView {

        void getMessageForLocal(List<HistoryTrackBean> trackList);

        void noNetWork();

        void requestByNetWorkFail(String errorDesc);

        void toNoMessage();

        void showLocationList(List<AutoRecordBean> recordList);

        void showServiceRecordList(List<AutoRecordBean> recordList, boolean flag);

        void hideDialog();

        void showDialog();
    }

    public interface Presenter {

        void getMessageForNet(int pageIndex);

        void startTimer(Context context);

        void sendGetTrackMessageCmd();
    }
}
