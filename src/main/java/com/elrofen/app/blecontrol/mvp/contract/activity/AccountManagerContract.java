/*
 * Splits one screen into a Presenter and a View: the Presenter takes verification-code and
 * user-change requests as strings, and the View has a success and a failure callback for the code
 * steps, each failure carrying an ApiException.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.baseapp.mvp.view.BaseView;

public class AccountManagerContract {

    public interface Presenter {

        void requestMobileCode(String type, String mobile);

        /**
         * Arguments go type, mobile, code. LogoutContract.requestCheckCode takes code before
         * mobile, so the two orders differ.
         */
        void requestCheckCode(String type, String mobile, String code);

        void requestChangeUser(String type, String thirdToken);
    }

    public interface View extends BaseView {

        void showDialog();

        void hideDialog();

        void resultCheckCodeFailed(ApiException mApiException);

        void resultCheckCodeSuccess();

        void resultMobileCodeFailed(ApiException mApiException);

        void resultMobileCodeSuccess();

    }
}
