/*
 * Robolectric tests that drive the launcher, login, password-login, password-reset and profile
 * screens with taps and typed text, then check the intents they start, the preferences they write
 * and what ApiServer.shared() records or returns. setUp clears MyApplication.token and grants the
 * Bluetooth and location permissions; every test but the first then calls agreed() so app
 * initialisation has run before a screen is built. The helpers carry the steps: tap opens the
 * click guards and idles the main looper, next takes the latest started activity intent, and until
 * polls for results that arrive asynchronously. State is shared through MyApplication's static
 * fields, the preferences store and the server, so tests read back values such as
 * MyApplication.userId that the screens set.
 */
package com.elrofen.app.blecontrol.view.activity.login;

import static com.elrofen.app.blecontrol.Screens.toast;
import static com.elrofen.app.blecontrol.StandInCalls.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.StandInCalls;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.Screens;
import com.elrofen.app.blecontrol.VehicleBench;
import com.elrofen.app.blecontrol.bean.backbean.RegisterBack;
import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;
import com.elrofen.app.blecontrol.network.ApiAddress;
import com.elrofen.app.blecontrol.observer.AppObserable;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.service.BleService;
import com.elrofen.app.blecontrol.service.MyMessageIntentService;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.Supplier;


/**
 * The account jobs a new user meets, from the launcher or the screen as the app opens it,
 * against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Server the screens' requests reach; tests read from it the SMS codes and push ids it
     * recorded, and its base URL.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
        // Cleared so a token left by an earlier test, such as the one app().onCreate() restores in
        // the session test, cannot make a screen behave as logged in.
        MyApplication.token = "";
        // the user allows what the launcher asks for
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void firstStartAgreementStartsTheSdksThenLogin() throws Exception {
        // No agreement flag is saved yet, so the launcher shows the agreement dialog read on the
        // next line.
        KtxLogoActivity logo = Robolectric.buildActivity(KtxLogoActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.dialog_agreement);
        // Character offset of the policy link's text; getSpans over that single offset returns the
        // ClickableSpan covering it, and the first one is clicked.
        int policy = text.getText().toString().indexOf(logo.getString(R.string.service_agreement_policy));
        VehicleBench.openClickGuards(); // the links take part in SystemUtils.hasRepeatedClicks too
        ((Spanned) text.getText()).getSpans(policy, policy, ClickableSpan.class)[0].onClick(text);
        // Clicking the link must start a page whose url extra is the address ApiAddress.of builds
        // for the privacy-policy route.
        assertEquals(ApiAddress.of("https://h5.app.example/#/privacyPolicy"), next(logo).getStringExtra("url"));

        // cleared, as earlier tests' init() left them set; the push stand-in keeps the service class it is given
        Field service = PushServiceFactory.getCloudPushService().getClass().getDeclaredField("serviceClass");
        service.setAccessible(true);
        // Reset to null so the later assertion proves that this test's confirm tap, not an earlier
        // test, registered MyMessageIntentService.
        service.set(PushServiceFactory.getCloudPushService(), null);
        // Nulled for the same reason: only the init run by the confirm tap below can set it back
        // to "1.0".
        MyApplication.appVersion = null;
        tap(dialog.findViewById(R.id.dialog_btn_confirm));
        // This saved flag is what later starts read to skip the dialog, as the restored-session
        // test shows by asserting no dialog.
        assertEquals(true, prefs().getValue("agree_select_dialog", false));
        // MyApplication.init() ran to its end: version, push registration with the message service
        assertEquals("1.0", MyApplication.appVersion);
        assertEquals(MyMessageIntentService.class, service.get(PushServiceFactory.getCloudPushService()));

        // the user lets Bluetooth be switched on
        Intent enable = until(() -> next(logo));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Feeds RESULT_OK back to the launcher as if the user had accepted the system Bluetooth
        // prompt.
        shadowOf(logo).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), until(() -> next(logo)).getComponent().getClassName());
        // Accepting Bluetooth also starts BleService alongside the move to LoginActivity.
        assertEquals(BleService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }

    @Test
    public void loggedInSessionIsRestoredWithTheNewestVehicle() throws Exception {
        agreed();
        RegisterBack user = register("13900000002");
        // Binds a device to the new account and uploads its details through the API, so the
        // account has a vehicle for the restart to pick up.
        ok(api().bindUserDevice(json("partsCode", "OK2000000000002", "type", "device")));
        ok(api().uploadDeviceMessage(json("imei", "OK2000000000002", "deviceModel", "ES200B", "name", "Mine",
                "latitude", "22.5", "longitude", "113.9", "unit", "km")));
        // what an earlier run left behind; the app starts again
        prefs().save("agree_select_dialog", true);
        prefs().save("isFirstIn", false);
        prefs().save("login_state", "login");
        prefs().save("token", user.getToken());
        MyApplication.token = "";
        // Re-running onCreate makes the application read the saved token back into
        // MyApplication.token, checked next.
        app().onCreate();
        assertEquals(user.getToken(), MyApplication.token);
        // With Bluetooth already on, the launcher does not ask to enable it and goes straight to
        // the main screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        KtxLogoActivity logo = Robolectric.buildActivity(KtxLogoActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        Intent main = until(() -> next(logo));
        assertEquals(KtxFragmentMainActivity.class.getName(), main.getComponent().getClassName());
        // A restored session asks the main screen to connect automatically; the password-login
        // test expects false here instead.
        assertTrue(main.getBooleanExtra("autoConnect", false));
        assertEquals(1, MyApplication.DEVICE_PAGE);
        assertEquals("OK2000000000002", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
        assertEquals("S205T", OkDeviceManagerUtils.getInstance().getCurrentCarObject().type);
    }

    @Test
    public void newUserSignsUpWithAnSmsCodeAndGoesOnToTheProfile() throws Exception {
        agreed();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13900000003");
        tap(login.findViewById(R.id.tv_get_code));
        // until waits for the get-code request to reach the server, then the code it recorded for
        // this number is typed in.
        type(login, R.id.et_phone_code, until(() -> server.lastSms("13900000003")).get("code").getAsString());
        tap(login.findViewById(R.id.ll_agreement));
        tap(login.findViewById(R.id.tv_login));

        // A fresh account is sent to the profile screen, not the main screen.
        assertEquals(PersonalInfoActivity.class.getName(), until(() -> next(login)).getComponent().getClassName());
        assertEquals("login", prefs().getValue("login_state", ""));
        assertEquals(MyApplication.token, prefs().getValue("token", ""));
        assertEquals("13900000003", ok(api().getUserInfo(MyApplication.userId)).getMobile());
        // the phone's push id is registered for the account
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), until(() -> server.pushId(MyApplication.userId)));
    }

    @Test
    public void emptyPhoneNumberGetsNoCode() throws Exception {
        agreed();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "");
        tap(login.findViewById(R.id.tv_get_code));
        // With no number typed, the only effect is a toast whose text is the phone-field hint
        // string.
        assertEquals(login.getString(R.string.et_phone), toast());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndTheUserStays() throws Exception {
        agreed();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13900000009");
        tap(login.findViewById(R.id.tv_get_code));
        int code = Integer.parseInt(until(() -> server.lastSms("13900000009")).get("code").getAsString());
        // Adding one modulo 1000000 and padding to six digits always gives a different six-digit
        // code: 123456 becomes 123457, and 999999 wraps to 000000.
        type(login, R.id.et_phone_code, String.format("%06d", (code + 1) % 1000000));
        tap(login.findViewById(R.id.ll_agreement));
        tap(login.findViewById(R.id.tv_login));

        // The toast text comes from the server's reply, so it is polled for.
        assertEquals("Wrong or expired verification code", until(Screens::toast));
        // next returns null here: the refused login started no screen and saved no login state.
        assertNull(next(login));
        assertEquals("", prefs().getValue("login_state", ""));
    }

    @Test
    public void userLogsInWithPhoneAndPassword() throws Exception {
        agreed();
        register("13900000004");
        String code = smsCode("forget", "13900000004");
        // The password is set directly through the API with a reset code, so only the password
        // login itself goes through the screens.
        ok(api().updatePassword(json("mobile", "13900000004", "password", "abc12345", "passwordConfirm", "abc12345",
                "code", code, "region", "86")));
        // Cleared before the screens start so the login below has to obtain its own token.
        MyApplication.token = "";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13900000004");
        tap(login.findViewById(R.id.tv_login_password));
        // Built from the intent LoginActivity started, which carries the typed number into the
        // password screen, as the next line checks.
        LoginPasswordActivity password = Robolectric.buildActivity(LoginPasswordActivity.class, next(login)).setup().get();
        assertEquals("13900000004", ((EditText) password.findViewById(R.id.et_phone)).getText().toString());
        // On this screen the password goes into the field with id et_phone_code.
        type(password, R.id.et_phone_code, "abc12345");
        tap(password.findViewById(R.id.ll_agreement));
        tap(password.findViewById(R.id.tv_login));

        Intent main = until(() -> next(password));
        assertEquals(KtxFragmentMainActivity.class.getName(), main.getComponent().getClassName());
        // Default true is passed so the assertion proves the extra is present and false, not
        // merely missing.
        assertEquals(false, main.getBooleanExtra("autoConnect", true));
        assertEquals("login", prefs().getValue("login_state", ""));
        assertEquals("13900000004", ok(api().getUserInfo(MyApplication.userId)).getMobile());
    }

    @Test
    public void helpForAMissingCodeOpensItsPage() throws Exception {
        agreed();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_no_code));
        Intent page = until(() -> next(login));
        assertEquals(server.baseUrl() + "/h5/checkCode", page.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        String loaded = shadowOf((WebView) web.findViewById(R.id.wv_page)).getLastLoadedUrl();
        // WebViewActivity loads the url extra with a query appended, so only the start of the
        // loaded URL is fixed.
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/h5/checkCode?platformId=okai_c_app&"));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        agreed();
        register("13900000006");
        MyApplication.token = "";
        // Built without an intent, so the number is typed by hand rather than carried over.
        LoginPasswordActivity password = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        type(password, R.id.et_phone, "13900000006");
        tap(password.findViewById(R.id.tv_no_code));
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, next(password)).setup().get();
        tap(change.findViewById(R.id.tv_send_code));
        // Waits until the code-entry section becomes visible after the send-code reply.
        until(() -> change.findViewById(R.id.cl_code).isShown() ? true : null);
        String code = server.lastSms("13900000006").get("code").getAsString();
        int[] boxes = {R.id.et_code1, R.id.et_code2, R.id.et_code3, R.id.et_code4, R.id.et_code5, R.id.et_code6};
        // One digit per box, in order, across the six boxes.
        for (int i = 0; i < 6; i++) type(change, boxes[i], code.substring(i, i + 1));
        // Entering all six digits leads to the new-password section, which is waited for before
        // typing.
        until(() -> change.findViewById(R.id.cl_change_password).isShown() ? true : null);
        type(change, R.id.et_new_password, "newpass88");
        type(change, R.id.et_password_confirm, "newpass88");
        tap(change.findViewById(R.id.tv_confirm));

        until(() -> change.isFinishing() ? true : null);
        // ok() on a login with the new password passes only if the reset reached the server.
        ok(api().accoundLogin(json("mobile", "13900000006", "password", "newpass88")));
    }

    @Test
    public void newUserCompletesTheProfileWithAnUploadedAvatar() throws Exception {
        agreed();
        // The registered id is kept to fetch the saved profile at the end.
        String id = register("13900000007").getId();
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        tap(info.findViewById(R.id.ll_female));
        tap(info.findViewById(R.id.tv_next));
        tap(info.findViewById(R.id.ll_date));
        // The date dialog is confirmed without changes, so the picked birthday is today's date,
        // formatted the same way below.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ((TextView) info.findViewById(R.id.tv_date)).getText().toString());
        tap(info.findViewById(R.id.tv_next_date));

        // a picture from the gallery, cropped, is uploaded
        tap(info.findViewById(R.id.ll_head));
        // Chooses the gallery option in the popup that the avatar row opened.
        tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo));
        Intent pick = next(info);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 300 by 200 PNG written to the cache directory stands as the picked gallery image.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropping = next(info);
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropping).setup().get();
        // Walks from the content view to its first child, then to that child's first child; the
        // third child of this toolbar finishes the crop, after which the crop activity holds a
        // result.
        ViewGroup toolbar = (ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        tap(toolbar.getChildAt(2));
        // Hands the crop's result code and intent back to the profile screen, which then uploads
        // the image.
        shadowOf(info).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Dialog uploading = ShadowDialog.getLatestDialog();
        // Waits until the upload progress dialog is no longer showing.
        until(() -> uploading.isShowing() ? null : true);
        type(info, R.id.et_nick_name, "Rider7");
        tap(info.findViewById(R.id.tv_next_head));

        assertEquals(KtxFragmentMainActivity.class.getName(), until(() -> next(info)).getComponent().getClassName());
        UserInfoBack user = ok(api().getUserInfo(id));
        assertEquals("female", user.getSex());
        assertEquals(today, user.getBirthday());
        assertEquals("Rider7", user.getNickname());
        // The avatar URL must point at the server's file area, and the stream below proves the
        // upload is really served.
        assertTrue(user.getAvatar(), user.getAvatar().startsWith(server.baseUrl() + "/files/"));
        try (InputStream in = new URL(user.getAvatar()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /** The user agreed at an earlier start: MyApplication.init() has run. */
    private static void agreed() {
        AppObserable.getInstance().notifyInit();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferencesUtils prefs() {
        return SharedPreferencesUtils.getInstance(app());
    }

    private static Intent next(Activity activity) {
        // Robolectric removes and returns the next started activity intent, or null when none was
        // started, which the wrong-code test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A tap that the screens' click guards (SystemUtils.hasRepeatedClicks and others) let through. */
    private static void tap(View view) throws InterruptedException {
        // Opened before every click, and idle() afterwards runs what the click posted to the main
        // looper so the next step sees its effects.
        VehicleBench.openClickGuards();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper (and its clock) until the value is there. */
    private static <T> T until(Supplier<T> value) throws InterruptedException {
        // Up to 400 rounds: each sleeps 10 ms of real time so background network work can finish,
        // then advances the looper clock 25 ms to run delayed tasks, giving about 4 s real and 10
        // s simulated before timing out.
        for (int i = 0; i < 400; i++) {
            T t = value.get();
            // A null result means not yet; any other value ends the wait, which is why callers map
            // a false condition to null.
            if (t != null) return t;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        throw new AssertionError("timed out");
    }

    private RegisterBack register(String mobile) {
        RegisterBack back = StandInCalls.register(mobile);
        // Saving the id under "userId" lets the screens that read it find the account just
        // registered.
        prefs().save("userId", back.getId());
        return back;
    }
}
