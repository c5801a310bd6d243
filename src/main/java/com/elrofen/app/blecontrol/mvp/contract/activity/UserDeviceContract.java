/*
 * Pairs a Presenter that lists, deletes, switches and adds auth relations with a View that
 * receives the AuthRelationInfo list, dialog control and the mac of a successful switch.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.app.blecontrol.bean.AuthRelationInfo;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class UserDeviceContract {

    public interface Presenter {

        void authRelationList(Context context,String code);

        void deleteAuthRelation(Context context,String mac,String code);

        void switchAuthRelation(Context context,String mac);

        /**
         * Only addAuthRelation takes model and account, and it takes no code, unlike the list and
         * delete calls.
         */
        void addAuthRelation(Context context,String mac,String model,String account);



    }

    public interface View extends BaseView {

        void refreshList(List<AuthRelationInfo> mList);

        void hideProgressDialog();

        void showLoadDialog(String msg);

        void switchSuccessful(String mac);

    }
}
