/*
 * Drives the app's Retrofit API interface against a local ApiServer under Robolectric:
 * registration by SMS code, password reset and login, error mapping through ResultErrorCode, and
 * device binding between owners and authorised users. Every call goes through the client that
 * RetrofitManager builds, so the static MyApplication fields set before a call, above all token,
 * decide which account the server answers for. The register helper logs a new account in by
 * storing its token, and tests switch users by reassigning MyApplication.token between calls. The
 * helpers ok and fail yield a call's reply or its ApiException, as their uses here show.
 */
package com.elrofen.app.blecontrol.network;

import static com.elrofen.app.blecontrol.StandInCalls.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.backbean.LoginBack;
import com.elrofen.app.blecontrol.bean.backbean.RegisterBack;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;


/**
 * Account and device calls through RetrofitManager (with HeaderInterceptor's headers) against the
 * API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitManagerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
        // set by MyApplication.init() once the user agreed; HeaderInterceptor sends them
        MyApplication.appVersion = "1.0";
        MyApplication.imei = "test-imei";
        // Each test starts with an empty token; register below replaces it with the new account's.
        MyApplication.token = "";
        // MyApplication.onCreate built the client before the setting pointed at the stand-in
        RetrofitManager.getInstance().init();
    }

    @Test
    public void registerWithSmsCodeThenLogInWithPassword() {
        // Each test registers its own mobile numbers, so accounts made by other tests are not
        // reused here.
        String id = register("13800000001").getId();
        assertEquals("13800000001", ok(api().getUserInfo(id)).getMobile());

        // The "forget" code domain feeds the password reset, which takes the new password twice,
        // as password and passwordConfirm.
        String code = smsCode("forget", "13800000001");
        ok(api().updatePassword(json("mobile", "13800000001", "password", "secret1", "passwordConfirm", "secret1",
                "code", code, "region", "86")));
        // Clearing the token makes the login below depend on mobile and password alone, not on the
        // session left by register.
        MyApplication.token = "";
        LoginBack login = ok(api().accoundLogin(json("mobile", "13800000001", "password", "secret1")));
        assertEquals(id, login.getId());

        // A wrong password comes back as an ApiException, and analysisErrorCode maps it to the
        // app's tv_error_pwd text rather than to the server's message.
        ApiException wrong = fail(api().accoundLogin(json("mobile", "13800000001", "password", "secret2")));
        assertEquals(MyApplication.getContext().getString(R.string.tv_error_pwd),
                ResultErrorCode.analysisErrorCode(MyApplication.getContext(), wrong));
    }

    @Test
    public void wrongCodeIsRefusedWithTheServerMessage() {
        String code = smsCode("register", "13800000002");
        // Adds one modulo a million and pads to six digits, so the guess always differs from the
        // real code and keeps its length: 004711 becomes 004712, 999999 becomes 000000.
        String wrongCode = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);

        ApiException e = fail(api().registerLogin(json("mobile", "13800000002", "region", "86", "smsCode", wrongCode)));

        // Unlike the wrong password, this error reaches the screen as the server sent it:
        // analysisErrorCode returns getDisplayMessage unchanged.
        assertEquals(100201, e.getCode());
        assertEquals(e.getDisplayMessage(), ResultErrorCode.analysisErrorCode(MyApplication.getContext(), e));
        // not a session error: the screen shows the message itself
        assertTrue(ResultErrorCode.responseErrorCode(Robolectric.buildActivity(Activity.class).setup().get(), e));
    }

    @Test
    public void unknownTokenLogsTheUserOut() {
        // A token the server does not know makes getUserInfo fail.
        MyApplication.token = "expired";
        ApiException e = fail(api().getUserInfo("1"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // responseErrorCode returns false here and does the logout itself: it stores login_state
        // "logout" and starts LoginActivity from the given activity.
        assertFalse(ResultErrorCode.responseErrorCode(activity, e));
        assertEquals("logout", SharedPreferencesUtils.getInstance(activity).getValue("login_state", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceIsBoundListedThenUnbound() {
        register("13800000003");
        // The same JsonObject serves bind, binding check and unbind, so all three name the same
        // partsCode.
        JsonObject car = json("partsCode", "OK1234567890123", "type", "device");
        assertTrue(ok(api().bindUserDevice(car)));

        List<DeviceMessageBean> list = ok(api().getUserCarList());
        assertEquals(1, list.size());
        assertEquals("OK1234567890123", list.get(0).getPartsCode());
        // A freshly bound device is the only entry in the list and carries newest 1.
        assertEquals(1, list.get(0).getNewest());
        // checkUserBinding answers 1 for the user's own device and 0 once it is unbound; the next
        // test shows 2 for an authorised user.
        assertEquals(1, (int) ok(api().checkUserBinding(car)));

        ok(api().unBindUserParts(car));
        assertEquals(0, ok(api().getUserCarList()).size());
        assertEquals(0, (int) ok(api().checkUserBinding(car)));
    }

    @Test
    public void otherUserBindsOnlyWhenTheOwnerAuthorisedThem() {
        // Keeps the owner's token, since registering the rider overwrites MyApplication.token.
        String owner = register("13800000005").getToken();
        JsonObject car = json("partsCode", "OK5555555555555", "type", "device");
        ok(api().bindUserDevice(car));
        String rider = register("13800000006").getToken();
        // With no authorisation yet, the rider's check fails with code 100301 instead of returning
        // a number.
        assertEquals(100301, fail(api().checkUserBinding(car)).getCode());

        MyApplication.token = owner;
        // The owner names the rider by phone and the device by its partsCode under the key imei,
        // then switches the relation on with type Y; both calls need the owner's token.
        ok(api().addAuthRelation(json("authName", "Rider", "authPhone", "13800000006", "imei", "OK5555555555555")));
        ok(api().switchAuthRelation(json("type", "Y")));
        MyApplication.token = rider;
        assertEquals(2, (int) ok(api().checkUserBinding(car)));
        // The rider's check now answers 2, and after authBindDevice the device shows in the
        // rider's list with authUser "Y".
        ok(api().authBindDevice(json("imei", "OK5555555555555", "bindOption", "Y")));
        assertEquals("Y", ok(api().getUserCarList()).get(0).getAuthUser());

        // the owner's unbinding frees the vehicle for everyone
        MyApplication.token = owner;
        ok(api().unBindUserParts(car));
        MyApplication.token = rider;
        assertEquals(0, ok(api().getUserCarList()).size());
    }

    /**
     * The same SMS code is first checked through getRequestCheckCode and then used for
     * registerLogin, whose status must be "register".
     */
    private RegisterBack register(String mobile) {
        String code = smsCode("register", mobile);
        ok(api().getRequestCheckCode(json("domain", "register", "isVoice", "0", "mobile", mobile, "region", "86", "smsCode", code)));
        RegisterBack back = ok(api().registerLogin(json("mobile", mobile, "region", "86", "smsCode", code)));
        assertEquals("register", back.getStatus());
        // From here on, calls in the test run as this account until a test assigns another token.
        MyApplication.token = back.getToken();
        return back;
    }
}
