/*
 * Pairs a Presenter that loads the user's car list, removes a device binding and unpairs a device
 * with a View for the list result, binding removal result, unpair success, dialogs and timeout.
 * getUserCarListDate and toRemoveDeviceBinding have the same signatures as in
 * DeviceSettingContract.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class UnBindHelmetContract {

    public interface Presenter {

        void getUserCarListDate(Context mContext, boolean isRefresh, boolean isShowLoadDialog);

        void toRemoveDeviceBinding(Context mContext, String mac, String id);

        /**
         * The order here is mac then userID, while toRelievePair and
         * KnapsackConfigContract.removeDevicePair take userID then mac. All are Strings, so a swap
         * compiles silently.
         */
        void removeDevicePair(Context context, String mac, String userID, String name);

        void toRelievePair(String userID, String mac, String name);
    }

    public interface View extends BaseView {

        void getUserCarListSuccessful(List<DeviceMessageBean> mDatas, boolean isRefresh, boolean islock);

        void getUserCarListFail(boolean isShowLoadDialog);

        void toRemoveBindingSuccessful(String mac, String id);

        /**
         * Takes only a message, while DeviceSettingContract.View.toRemoveBindingFail also gets an
         * int code.
         */
        void toRemoveBindingFail(String msg);

        void toRelievePairSuccess();

        void hideDialog();

        void showDialog(String msg);

        void sendMessageTimerOut(int type);

    }
}
