/*
 * Pairs a Presenter that sends fingerprint-add requests and generic commands with a View that gets
 * disconnect, success, failure and timeout callbacks keyed by the int command type.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.baseapp.mvp.view.BaseView;

public class FingerprintAddContract {

    public interface Presenter {

        void requestFingerprintAdd(Context context, String mac, int code, String name);

        /**
         * model is an Object, so nothing at compile time ties it to type.
         */
        void sendCmd(int type, Object model);

    }

    public interface View extends BaseView {
        void disConnect();

        void requestSuccess();

        /**
         * Only commandSuccess receives a RevResult. commandFailed and sendMessageTimerOut get the
         * type alone.
         */
        void commandSuccess(int type, RevResult result);

        void commandFailed(int type);

        void sendMessageTimerOut(int type);

    }
}
