package com.elrofen.app.blecontrol.view.activity.user;

import static com.elrofen.app.blecontrol.StandInCalls.*;
import static com.elrofen.app.blecontrol.view.activity.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.AccountManagerActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.LogoutActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.dialog.NfcKeyTipsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen's account jobs (A8-A10) and the Me tab's (I1-I11, J1-J3) against the API
 * stand-in, from AppSetActivity or the Me tab as the user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
    }

    @After
    public void tearDown() throws Exception {
        freshEventBus();
    }

    @Test
    public void phoneNumberIsChangedWithCodesForTheOldAndTheNewNumber() throws Exception {
        String id = signIn("13900000301").getId();
        ok(api().registerLogin(json("mobile", "13900000302", "region", "86", "smsCode", smsCode("register", "13900000302"))));
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        tap(set.findViewById(R.id.ll_bind_account));
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class, next(set)).setup().get();
        assertEquals("+86 13900000301", text(account.findViewById(android.R.id.content), R.id.tv_current_account));

        step(account.findViewById(R.id.btn_status));
        until(() -> account.findViewById(R.id.cl_first_verify).isShown());
        code(account, R.id.vc_first, server.lastSms("13900000301").get("code").getAsString());
        step(account.findViewById(R.id.btn_status));
        until(() -> account.findViewById(R.id.cl_input_mobile).isShown());

        // a number that has an account of its own is refused, and the step stays
        ((EditText) account.findViewById(R.id.et_phone)).setText("13900000302");
        step(account.findViewById(R.id.btn_status));
        assertEquals("This number is already registered", until(UserScreens::toast));
        assertTrue(account.findViewById(R.id.cl_input_mobile).isShown());

        ((EditText) account.findViewById(R.id.et_phone)).setText("13900000303");
        step(account.findViewById(R.id.btn_status));
        until(() -> account.findViewById(R.id.cl_sencond_verify).isShown());
        code(account, R.id.vc_second, server.lastSms("13900000303").get("code").getAsString());
        step(account.findViewById(R.id.btn_status));

        until(account::isFinishing);
        assertEquals("13900000303", prefs().getValue("userName", ""));
        assertEquals("13900000303", ok(api().getUserInfo(id)).getMobile());
    }

    @Test
    public void signOutEndsTheSessionAndTheLoginScreenLinksItsTerms() throws Exception {
        signIn("13900000304");
        String token = MyApplication.token;
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        tap(set.findViewById(R.id.tv_exit));

        Intent login = until(() -> next(set));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("logout", prefs().getValue("login_state", ""));
        assertEquals("", prefs().getValue("token", "x"));
        MyApplication.token = token;
        assertEquals(100010, fail(api().getUserInfo("1")).getCode());

        // the login screen it opens names its agreement and privacy links, and "+86" once
        MyApplication.token = "";
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(screen.getString(R.string.service_agreement_policy), text(screen.findViewById(android.R.id.content), R.id.tv_agreement1));
        tap(screen.findViewById(R.id.tv_agreement));
        assertTrue(until(() -> next(screen)).getStringExtra("url").endsWith("/#/userAgreement"));
        assertEquals(1, count(screen.findViewById(android.R.id.content), "+86"));
    }

    @Test
    public void accountIsDeletedWithACodeOnceNoDeviceIsBound() throws Exception {
        signIn("13900000305");
        ok(api().bindUserDevice(json("partsCode", "OK3000000000305", "type", "device")));
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        tap(set.findViewById(R.id.tv_logout));
        // a bound device stops it: the tip says to remove it first
        until(() -> shown(NfcKeyTipsDialog.class));
        assertNull(next(set));

        ok(api().unBindUserParts(json("partsCode", "OK3000000000305", "type", "device")));
        tap(set.findViewById(R.id.tv_logout));
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, until(() -> next(set))).setup().get();
        tap(logout.findViewById(R.id.btn_logout));
        until(() -> logout.findViewById(R.id.rl_input_code).isShown());
        String code = server.lastSms("13900000305").get("code").getAsString();
        int[] boxes = {R.id.et_code1, R.id.et_code2, R.id.et_code3, R.id.et_code4, R.id.et_code5, R.id.et_code6};
        for (int i = 0; i < 6; i++) ((EditText) logout.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        tap(logout.findViewById(R.id.btn_confirm));
        until(() -> logout.findViewById(R.id.rl_logout_result).isShown());
        assertEquals(100111, fail(api().accoundLogin(json("mobile", "13900000305", "password", "x"))).getCode());

        tap(logout.findViewById(R.id.btn_retry_login));
        assertEquals("logout", prefs().getValue("login_state", ""));
        assertEquals(LoginActivity.class.getName(), next(logout).getComponent().getClassName());
    }

    /** The screen's button for its next step; BaseMvpActivity takes one tap a second. */
    private static void step(View button) throws InterruptedException {
        Thread.sleep(500);
        tap(button);
    }

    /** Types a code into a VerifyCodeView (its one EditText). */
    private static void code(AccountManagerActivity activity, int id, String code) {
        ViewGroup view = activity.findViewById(id);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof EditText) ((EditText) view.getChildAt(i)).setText(code);
        }
    }

    /** How many shown texts in the tree read this. */
    private static int count(View view, String text) {
        if (!view.isShown()) return 0;
        int n = view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }
}
