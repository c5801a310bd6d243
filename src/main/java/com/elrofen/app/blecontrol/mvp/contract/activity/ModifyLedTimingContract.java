/*
 * Pairs a Presenter whose only method is a generic sendCmd with a View that reports success,
 * failure, timeout and disconnect. Outcomes are matched to requests by the int type.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import com.elrofen.baseapp.mvp.view.BaseView;

public class ModifyLedTimingContract {

    public interface Presenter {

        void sendCmd(int type, Object model);

    }

    public interface View extends BaseView {

        void cmdSuccess(int type);

        void cmdFailed(int type);

        void sendMessageTimerOut(int type);

        void disConnect();


    }
}
