/*
 * Turns server error codes into user feedback and, for some codes, a forced logout. The two
 * responseErrorCode overloads use the same code table: one reads the code from an ApiException,
 * the other takes a plain int. Five codes (100010, 100002, 100009, 100006, 401) run the same
 * logout sequence, which changes shared state: the saved login_state preference, the static
 * AccountData.info, the activity stack and an EventBus post. Code 1002 only shows a network-error
 * toast. analysisErrorCode maps a code to a message string and has no side effects, so callers
 * decide how to show it.
 */
package com.elrofen.app.blecontrol.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static methods and no fields; every effect goes through the Activity passed in or
 * through shared singletons.
 */
public class ResultErrorCode {

    /**
     * Returns false when this method has already reacted to the error (a toast, and for five codes
     * a logout). Returns true when the code is not in its table, leaving the error to the caller;
     * for example, code 500 gives true and nothing is shown.
     */
    public static boolean responseErrorCode(Activity activity, Throwable throwable) {
        // The cast needs throwable to be an ApiException or null; any other Throwable type throws
        // ClassCastException here, before the null check runs.
        ApiException apiException = (ApiException) throwable;
        // A null throwable is treated as a network failure: the net_error toast, then false.
        if (apiException == null) {
            ToastUtils.showToastView(activity, activity.getString(R.string.net_error));
            return false;
        } else if (apiException.getCode() == 100010) {
            // The logout sequence, repeated word for word for each of the five codes: toast, mark
            // the stored state as logged out, drop the in-memory account, finish the tracked
            // activities, post a BleDevConActionEvent with type 1 and no payload, then start
            // LoginActivity from the given activity and finish that activity. Editing one copy
            // without the others makes these codes behave differently.
            ToastUtils.showToastView(activity, activity.getString(R.string.login_error));
            SharedPreferencesUtils.getInstance(activity).save("login_state", "logout");
            AccountData.info = null;
            ActivityManagerUtils.getInstance().finishAllActivity();
            EventBus.getDefault().post(new BleDevConActionEvent(1, null));
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return false;
        }else if(apiException.getCode() == 100002) {
            ToastUtils.showToastView(activity, activity.getString(R.string.login_error));
            SharedPreferencesUtils.getInstance(activity).save("login_state", "logout");
            AccountData.info = null;
            ActivityManagerUtils.getInstance().finishAllActivity();
            EventBus.getDefault().post(new BleDevConActionEvent(1, null));
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return false;
        }else if(apiException.getCode() == 100009) {
            ToastUtils.showToastView(activity, activity.getString(R.string.login_error));
            SharedPreferencesUtils.getInstance(activity).save("login_state", "logout");
            AccountData.info = null;
            ActivityManagerUtils.getInstance().finishAllActivity();
            EventBus.getDefault().post(new BleDevConActionEvent(1, null));
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return false;
        }else if(apiException.getCode() == 100006) {
            ToastUtils.showToastView(activity, activity.getString(R.string.login_error));
            SharedPreferencesUtils.getInstance(activity).save("login_state", "logout");
            AccountData.info = null;
            ActivityManagerUtils.getInstance().finishAllActivity();
            EventBus.getDefault().post(new BleDevConActionEvent(1, null));
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return false;
        }else if(apiException.getCode() == 401) {
            ToastUtils.showToastView(activity, activity.getString(R.string.login_error));
            SharedPreferencesUtils.getInstance(activity).save("login_state", "logout");
            AccountData.info = null;
            ActivityManagerUtils.getInstance().finishAllActivity();
            EventBus.getDefault().post(new BleDevConActionEvent(1, null));
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return false;
        }else if (apiException.getCode() == 1002) {
            ToastUtils.showToastView(activity, activity.getString(R.string.net_error));
            return false;
        }
        // Any other code, including 0, falls through to here with no UI shown.
        return true;
    }

    /**
     * Same table as the Throwable overload, for callers that already hold the numeric code; there
     * is no null case. For example, 401 runs the full logout and returns false, while 200 returns
     * true.
     */
    public static boolean responseErrorCode(Activity activity, int code) {
        if (code == 100010) {
            ToastUtils.showToastView(activity, activity.getString(R.string.login_error));
            SharedPreferencesUtils.getInstance(activity).save("login_state", "logout");
            AccountData.info = null;
            ActivityManagerUtils.getInstance().finishAllActivity();
            EventBus.getDefault().post(new BleDevConActionEvent(1, null));
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return false;
        } else if(code == 100002) {
            ToastUtils.showToastView(activity, activity.getString(R.string.login_error));
            SharedPreferencesUtils.getInstance(activity).save("login_state", "logout");
            AccountData.info = null;
            ActivityManagerUtils.getInstance().finishAllActivity();
            EventBus.getDefault().post(new BleDevConActionEvent(1, null));
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return false;
        }else if(code == 100009) {
            ToastUtils.showToastView(activity, activity.getString(R.string.login_error));
            SharedPreferencesUtils.getInstance(activity).save("login_state", "logout");
            AccountData.info = null;
            ActivityManagerUtils.getInstance().finishAllActivity();
            EventBus.getDefault().post(new BleDevConActionEvent(1, null));
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return false;
        }else if(code == 100006) {
            ToastUtils.showToastView(activity, activity.getString(R.string.login_error));
            SharedPreferencesUtils.getInstance(activity).save("login_state", "logout");
            AccountData.info = null;
            ActivityManagerUtils.getInstance().finishAllActivity();
            EventBus.getDefault().post(new BleDevConActionEvent(1, null));
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return false;
        }else if(code == 401) {
            ToastUtils.showToastView(activity, activity.getString(R.string.login_error));
            SharedPreferencesUtils.getInstance(activity).save("login_state", "logout");
            AccountData.info = null;
            ActivityManagerUtils.getInstance().finishAllActivity();
            EventBus.getDefault().post(new BleDevConActionEvent(1, null));
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return false;
        }else if (code == 1002) {
            ToastUtils.showToastView(activity, activity.getString(R.string.net_error));
            return false;
        }
        return true;
    }


    /**
     * Builds a message without showing it or logging out. 100112 maps to tv_error_pwd, 1002 to
     * net_error, and anything else to the exception's own display message, so logout codes such as
     * 401 come back here only as text. throwable must be a non-null ApiException, because getCode
     * is called on it with no check.
     */
    public static String analysisErrorCode(Context context, Throwable throwable) {
        ApiException apiException = (ApiException) throwable;
        if (apiException.getCode() == 100112) {
            return context.getString(R.string.tv_error_pwd);
        } else if (apiException.getCode() == 1002) {
            return context.getString(R.string.net_error);
        } else {
            return apiException.getDisplayMessage();
        }
    }

}
