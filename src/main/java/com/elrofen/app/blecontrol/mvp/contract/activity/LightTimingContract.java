/*
 * Pairs a Presenter that starts and stops list refreshing and sends commands with a View that
 * receives the timing list and command outcomes by type.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import com.elrofen.app.blecontrol.bean.kanpsack.KReadOutLedInfo;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class LightTimingContract {

    public interface Presenter {

        void refreshListTime();

        void stopRefreshList();

        void sendCmd(int type, Object model);

    }

    public interface View extends BaseView {


        /**
         * refreshList receives the KReadOutLedInfo list, while refreshListView takes no data.
         */
        void refreshList(List<KReadOutLedInfo> timingList);

        void refreshListView();

        void commandSuccess(int type);

        void commandFailed(int type);

        void sendMessageTimerOut(int type);

        void disConnect();


    }
}
