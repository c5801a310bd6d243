/*
 * Pairs a Presenter that loads track history from local storage, SQL or the network, and downloads
 * a track file, with a View that gets a list from each source plus the download result. It also
 * has no-network, no-message and dialog callbacks.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import com.elrofen.app.blecontrol.bean.HistoryTrackBean;
import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class RouteHistoryContract {

    public interface Presenter {
        void getMessageForLocal();

        /**
         * The SQL and network loads take an int page, while getMessageForLocal takes none.
         */
        void getMessageForSql(int page);

        void getMessageForNet(int page);

        void downLoadFile(String fileName, TrackBean trackDetails);

    }

    public interface View extends BaseView {
        void hideDialog();

        void getMessageForLocal(List<HistoryTrackBean> trackRecords);

        void requestBySQL(List<HistoryTrackBean> trackRecords);

        /**
         * Only the network result carries an isFirst flag. The local and SQL callbacks take the
         * list alone.
         */
        void requestByNetWorkSuccessful(List<HistoryTrackBean> trackRecords, boolean isFirst);

        void requestByNetWorkFail();

        void noNetWork();

        void toNoMessage();

        /**
         * Receives a TrackBean, the same type passed into downLoadFile. downLoadFileFail takes
         * nothing.
         */
        void downLoadFileSuccessful(TrackBean trackDetails);

        void downLoadFileFail();

        void showDialog();
    }
}
