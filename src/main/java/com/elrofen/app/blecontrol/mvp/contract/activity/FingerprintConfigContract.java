/*
 * Pairs a Presenter that loads a fingerprint list and sends commands with a View that redraws the
 * name list and the count view, and reports each command outcome by int type.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.app.blecontrol.bean.FingerprintListInfo;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class FingerprintConfigContract {

    public interface Presenter {

        /**
         * fingerprintNum is passed as a String, not an int.
         */
        void requestFingerprintList(Context context, String fingerprintNum);

        void sendCmd(int type, Object model);

    }

    public interface View extends BaseView {

        void disConnect();

        void refreshFingerprintNameList(List<FingerprintListInfo> fingerprintList);

        void refreshFingerprintNumView();

        /**
         * Unlike FingerprintAddContract.View.commandSuccess, this callback carries no RevResult,
         * only the type.
         */
        void commandSuccess(int type);

        void commandFailed(int type);

        void sendMessageTimerOut(int type);

    }
}
