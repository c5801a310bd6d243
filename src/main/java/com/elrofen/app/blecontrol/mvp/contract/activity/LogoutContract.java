/*
 * Pairs a Presenter for verification-code requests and logout with a View that has a success and a
 * failure callback for each of the three requests. Every failure carries an ApiException.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.baseapp.mvp.view.BaseView;

public class LogoutContract {

    public interface Presenter {

        void requestMobileCode(String type, String mobile);

        /**
         * Here code comes before mobile, the reverse of AccountManagerContract.requestCheckCode.
         * Both are Strings, so swapped arguments still compile.
         */
        void requestCheckCode(String type, String code, String mobile);

        void requestLogout();
    }

    public interface View extends BaseView {

        void resultLogoutSuccess();

        void resultLogoutFailed(ApiException mApiException);

        void resultCheckCodeSuccess();

        void resultCheckCodeFailed(ApiException mApiException);

        void resultMobileCodeSuccess();

        void resultMobileCodeFailed(ApiException mApiException);

    }
}
