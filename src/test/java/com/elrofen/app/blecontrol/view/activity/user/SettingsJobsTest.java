/*
 * Drives the signed-in user's settings and Me-tab screens under Robolectric, and checks each job
 * both on screen and on the test API server through api(). Each test signs in its own mobile
 * number with UserScreens.signIn, then walks the flow one screen at a time: next() takes the
 * Intent the current screen started, and the following activity is built from it. tap() lets the
 * click through the screens' guards and idles the main looper, and until() polls while moving the
 * clock, so server replies and toasts arrive before the assertions run. AppCompat statics and the
 * theme preference outlive a test, so tearDown resets them after every test.
 */
package com.elrofen.app.blecontrol.view.activity.user;

import static com.elrofen.app.blecontrol.StandInCalls.*;
import static com.elrofen.app.blecontrol.view.activity.user.UserScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;

import androidx.recyclerview.widget.RecyclerView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.Screens;
import com.elrofen.app.blecontrol.bean.DebugInfo;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.data.BindData;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.database.CacheManager;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.service.MyMessageIntentService;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.login.ChangePwdActivity;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.activity.login.LoginPasswordActivity;
import com.elrofen.app.blecontrol.view.activity.main.add.ScanHelpActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.AccountManagerActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.AppInfoActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.LangSetActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.LogoutActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.ModifyNicknameActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.ThemeModeActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.dialog.NfcKeyTipsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The settings screen's account jobs and the Me tab's (profile, messages, settings) against the API
 * stand-in, from AppSetActivity or the Me tab as the user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The one server for the whole run, so each test uses numbers no other test uses. Tests read
     * SMS codes from it with lastSms and build expected page URLs from baseUrl().
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
    }

    @After
    public void tearDown() throws Exception {
        // a chosen theme stays in AppCompat's statics: the next test starts in the system's mode
        forgetEarlierScreens();
        // The preference and AppCompat's default mode are reset together so they agree. Without
        // this, the theme test would leave 2 and MODE_NIGHT_YES behind for whichever test runs
        // next.
        prefs().save("theme", 0);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * AppCompat applies a night mode to every activity created and not destroyed; Robolectric
     * destroys none, so without this a theme change would rebuild earlier tests' screens here.
     */
    private static void forgetEarlierScreens() throws Exception {
        // Reads AppCompat's private static set of live delegates by name. Clearing it drops the
        // activities of earlier tests, so a later setDefaultNightMode recreates only screens built
        // after the call. If the field is not found, the test fails with NoSuchFieldException.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @Test
    public void phoneNumberIsChangedWithCodesForTheOldAndTheNewNumber() throws Exception {
        // The account whose number is changed. The second account, on ...302, is registered with
        // its own register SMS code only so that this number counts as taken later.
        String id = signIn("13900000301").getId();
        ok(api().registerLogin(json("mobile", "13900000302", "region", "86", "smsCode", smsCode("register", "13900000302"))));
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        tap(set.findViewById(R.id.ll_bind_account));
        // next() hands over each started intent once, so this call gets the AccountManagerActivity
        // intent and the next call gets whatever is started after it.
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class, next(set)).setup().get();
        // The current account is shown as the region code, one space, then the number.
        assertEquals("+86 13900000301", text(account.findViewById(android.R.id.content), R.id.tv_current_account));

        // The same btn_status button moves the flow forward. The first tap sends a code to the old
        // number and shows the first code box. After that code is entered, the next tap shows the
        // new-number input.
        tap(account.findViewById(R.id.btn_status));
        until(() -> account.findViewById(R.id.cl_first_verify).isShown());
        // The code comes from the last SMS the server recorded for the old number, as a user would
        // read it from the message.
        code(account, R.id.vc_first, server.lastSms("13900000301").get("code").getAsString());
        tap(account.findViewById(R.id.btn_status));
        until(() -> account.findViewById(R.id.cl_input_mobile).isShown());

        // a number that has an account of its own is refused, and the step stays
        ((EditText) account.findViewById(R.id.et_phone)).setText("13900000302");
        tap(account.findViewById(R.id.btn_status));
        // until() waits for the asynchronous refusal, and the toast must match this text exactly.
        // The input step must still be visible afterwards, so a refused number does not move the
        // flow forward.
        assertEquals("This number is already registered", until(Screens::toast));
        assertTrue(account.findViewById(R.id.cl_input_mobile).isShown());

        ((EditText) account.findViewById(R.id.et_phone)).setText("13900000303");
        tap(account.findViewById(R.id.btn_status));
        // A free number moves the flow on to the second code box, which is filled with the code
        // sent to the new number, ...303.
        until(() -> account.findViewById(R.id.cl_sencond_verify).isShown());
        code(account, R.id.vc_second, server.lastSms("13900000303").get("code").getAsString());
        tap(account.findViewById(R.id.btn_status));

        // The screen finishing marks the change as done. Both the saved userName preference and
        // the server's profile must now hold the new number, not ...301.
        until(account::isFinishing);
        assertEquals("13900000303", prefs().getValue("userName", ""));
        assertEquals("13900000303", ok(api().getUserInfo(id)).getMobile());
    }

    @Test
    public void signOutEndsTheSessionAndTheLoginScreenLinksItsTerms() throws Exception {
        signIn("13900000304");
        // The token is kept so that, after sign-out, it can be put back to show the server refuses
        // it, not only that the app forgot it.
        String token = MyApplication.token;
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        tap(set.findViewById(R.id.tv_exit));

        Intent login = until(() -> next(set));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("logout", prefs().getValue("login_state", ""));
        // The default "x" lets this assertion tell an emptied token ("") from a key that was
        // removed, which would return "x".
        assertEquals("", prefs().getValue("token", "x"));
        MyApplication.token = token;
        // Put back into MyApplication.token, the old token is refused by the server with code
        // 100010.
        assertEquals(100010, fail(api().getUserInfo("1")).getCode());

        // the login screen it opens names its agreement and privacy links, and "+86" once
        MyApplication.token = "";
        // The token is cleared first, so the login screen is built from the sign-out intent with
        // no session.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(screen.getString(R.string.service_agreement_policy), text(screen.findViewById(android.R.id.content), R.id.tv_agreement1));
        tap(screen.findViewById(R.id.tv_agreement));
        // The agreement link starts a screen whose "url" extra ends in the "/#/userAgreement"
        // route.
        assertTrue(until(() -> next(screen)).getStringExtra("url").endsWith("/#/userAgreement"));
        // count() counts only visible TextViews whose whole text is "+86". A result of 1 means the
        // region code is shown once and not repeated.
        assertEquals(1, count(screen.findViewById(android.R.id.content), "+86"));
        // and so does the password login it leads to, and the reset from there
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13900000304");
        tap(screen.findViewById(R.id.tv_login_password));
        LoginPasswordActivity password = Robolectric.buildActivity(LoginPasswordActivity.class, next(screen)).setup().get();
        View form = password.findViewById(android.R.id.content);
        assertEquals(password.getString(R.string.lb_forget), text(form, R.id.tv_no_code));
        // The password screen keeps the code field's id (et_phone_code) and shows the password
        // label as its hint. The switch link reads as a return to code login.
        assertEquals(password.getString(R.string.lb_password), ((EditText) form.findViewById(R.id.et_phone_code)).getHint().toString());
        assertEquals(password.getString(R.string.tv_login_code), text(form, R.id.tv_login_password));
        tap(form.findViewById(R.id.tv_no_code));
        ChangePwdActivity reset = Robolectric.buildActivity(ChangePwdActivity.class, next(password)).setup().get();
        tap(reset.findViewById(R.id.tv_send_code));
        // The send reply arrives asynchronously. Matching only the prefix keeps the check
        // independent of how the rest of the number is shown.
        until(() -> text(reset.findViewById(android.R.id.content), R.id.tv_info).startsWith("Code sent to +86139"));
    }

    @Test
    public void accountIsDeletedWithACodeOnceNoDeviceIsBound() throws Exception {
        signIn("13900000305");
        // Binding a device first is what blocks the deletion on the first tap.
        ok(api().bindUserDevice(json("partsCode", "OK3000000000305", "type", "device")));
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        tap(set.findViewById(R.id.tv_logout));
        // a bound device stops it: the tip says to remove it first
        until(() -> shown(NfcKeyTipsDialog.class));
        // With a device bound, the tip dialog is shown instead of a navigation, so no activity was
        // started.
        assertNull(next(set));

        // Unbinding with the same parts code and type clears the block, and the second tap opens
        // LogoutActivity. until() is needed because that check is asynchronous.
        ok(api().unBindUserParts(json("partsCode", "OK3000000000305", "type", "device")));
        tap(set.findViewById(R.id.tv_logout));
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, until(() -> next(set))).setup().get();
        tap(logout.findViewById(R.id.btn_logout));
        until(() -> logout.findViewById(R.id.rl_input_code).isShown());
        String code = server.lastSms("13900000305").get("code").getAsString();
        // The code is split across six one-character boxes with substring(i, i + 1). For a code of
        // 482913, the third box gets "2". This assumes the SMS code has six characters.
        int[] boxes = {R.id.et_code1, R.id.et_code2, R.id.et_code3, R.id.et_code4, R.id.et_code5, R.id.et_code6};
        for (int i = 0; i < 6; i++) ((EditText) logout.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        tap(logout.findViewById(R.id.btn_confirm));
        until(() -> logout.findViewById(R.id.rl_logout_result).isShown());
        // After deletion, the server refuses a password login for the number with code 100111.
        assertEquals(100111, fail(api().accoundLogin(json("mobile", "13900000305", "password", "x"))).getCode());

        // Retrying from the result screen marks the session logged out and starts the login
        // screen.
        tap(logout.findViewById(R.id.btn_retry_login));
        assertEquals("logout", prefs().getValue("login_state", ""));
        assertEquals(LoginActivity.class.getName(), next(logout).getComponent().getClassName());
    }

    @Test
    public void meTabShowsTheProfileAndDevicesAndTheProfileIsEdited() throws Exception {
        String id = signIn("13900000306").getId();
        ok(api().bindUserDevice(json("partsCode", "OK3000000000306", "type", "device")));
        // The device's message (model, name, position and unit) is on the server before the Me tab
        // loads, so its list has one row to show.
        ok(api().uploadDeviceMessage(json("imei", "OK3000000000306", "deviceModel", "ES200B", "name", "Mine",
                "latitude", "22.5", "longitude", "113.9", "unit", "km")));
        KtxFragmentMainActivity main = meTab();
        View me = main.findViewById(R.id.fl_content);
        RecyclerView devices = me.findViewById(R.id.rv_person_device);
        until(() -> devices.getAdapter().getItemCount() == 1);
        // Loading the Me tab's device list also makes that device the current car in
        // OkDeviceManagerUtils.
        assertEquals("OK3000000000306", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);

        tap(me.findViewById(R.id.ll_person));
        PersonPageActivity page = Robolectric.buildActivity(PersonPageActivity.class, next(main)).setup().get();
        tap(page.findViewById(R.id.rl_nickname));
        ModifyNicknameActivity nickname = Robolectric.buildActivity(ModifyNicknameActivity.class, next(page)).setup().get();
        ((EditText) nickname.findViewById(R.id.et_user_info)).setText("Rider6");
        tap(nickname.findViewById(R.id.tv_complete));
        // The nickname screen finishes only after the save, so the server profile can be read
        // straight away.
        until(nickname::isFinishing);
        assertEquals("Rider6", ok(api().getUserInfo(id)).getNickname());
        // the change reaches the open screens
        assertEquals("Rider6", text(page.findViewById(android.R.id.content), R.id.tv_nickname));
        assertEquals("Rider6", text(me, R.id.tv_nickname));

        tap(page.findViewById(R.id.rl_sex));
        // The sex picker is a popup window. The latest one registered with the application holds
        // the female option.
        tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_female));
        // The screen shows the localized "female" string, while the server stores the literal
        // "female".
        until(() -> text(page.findViewById(android.R.id.content), R.id.tv_sex).equals(page.getString(R.string.female)));
        assertEquals("female", ok(api().getUserInfo(id)).getSex());
    }

    @Test
    public void pushShowsANotificationAndABadgeThatTheMessageBoxClears() throws Exception {
        signIn("13900000307");
        KtxFragmentMainActivity main = meTab();
        View me = main.findViewById(R.id.fl_content);
        Bundle extra = new Bundle();
        extra.putString("orderId", "7");
        // The service is created and given an intent with the "notification" action, title,
        // summary and an extraMap bundle, as a push would deliver. startCommand(0, 1) runs it
        // directly.
        Robolectric.buildService(MyMessageIntentService.class, new Intent("notification").putExtra("title", "Service")
                .putExtra("summary", "Your scooter is ready").putExtra("extraMap", extra)).create().startCommand(0, 1);
        // Idling lets the work the service posted to the main thread update the notification and
        // the Me tab's badge.
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Your scooter is ready", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent leads back to the main activity, read from the
        // PendingIntent's saved intent.
        assertEquals(KtxFragmentMainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        ImageView news = me.findViewById(R.id.iv_news);
        // The badge is told apart by the resource the drawable was created from: icon_news_have
        // while a message is unread, icon_news once cleared.
        assertEquals(R.mipmap.icon_news_have, shadowOf(news.getDrawable()).getCreatedFromResId());

        tap(news);
        // Opening the message box loads its page under the server's base URL, resets the icon and
        // clears DebugInfo.isNotification.
        assertEquals(server.baseUrl() + "/h5/messageBox", until(() -> next(main)).getStringExtra("url"));
        assertEquals(R.mipmap.icon_news, shadowOf(news.getDrawable()).getCreatedFromResId());
        assertEquals(false, DebugInfo.isNotification);
        // the help centre is found the same way
        tap(me.findViewById(R.id.ll_help));
        assertEquals(server.baseUrl() + "/h5/serviceHelp", until(() -> next(main)).getStringExtra("url"));
    }

    @Test
    public void languageChoiceReachesTheSettingsAndTheMainScreen() throws Exception {
        signIn("13900000308");
        KtxFragmentMainActivity main = meTab();
        // The settings screen is kept open so its language label can be read after the choice.
        ActivityController<AppSetActivity> set = Robolectric.buildActivity(AppSetActivity.class).setup();
        tap(set.get().findViewById(R.id.ll_language));
        LangSetActivity lang = Robolectric.buildActivity(LangSetActivity.class, next(set.get())).setup().get();
        tap(lang.findViewById(R.id.rb_german));

        // One tap saves "de", changes the running main screen's locale and relabels the still-open
        // settings screen as "Deutsche", with no rebuild by the test.
        assertEquals("de", prefs().getValue("language_select", ""));
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Deutsche", text(set.get().findViewById(android.R.id.content), R.id.tv_language));
        // the dashboard follows the app's language once the switch is on (sent on the next connection)
        lang.findViewById(R.id.sv_language_sync).performClick();
        assertEquals(true, prefs().getValue("languageSync", false));
    }

    @Test
    public void themeChoiceIsKeptAndAppliedToTheOpenScreens() throws Exception {
        signIn("13900000309");
        // Done before any screen is built, so the mode change recreates only the three screens of
        // this test.
        forgetEarlierScreens();
        ActivityController<KtxFragmentMainActivity> main = Robolectric.buildActivity(KtxFragmentMainActivity.class).setup();
        // The main and settings screens are paused and stopped, as they would be behind the theme
        // screen, so they pick up the mode when restarted.
        main.pause().stop();
        ActivityController<AppSetActivity> set = Robolectric.buildActivity(AppSetActivity.class).setup();
        set.pause().stop();
        ActivityController<ThemeModeActivity> theme = Robolectric.buildActivity(ThemeModeActivity.class).setup();
        tap(theme.get().findViewById(R.id.tv_night));

        // The night choice is saved as 2 and sets AppCompat's default mode to MODE_NIGHT_YES. The
        // theme screen's own configuration already carries the night flag.
        assertEquals(2, prefs().getValue("theme", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, theme.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // Restarting the settings screen shows the night-mode label, so the label is read from the
        // saved choice when the screen comes back.
        set.restart().start().resume();
        assertEquals(set.get().getString(R.string.color_night_mode), text(set.get().findViewById(android.R.id.content), R.id.tv_color_pattern));
        // The main screen comes back with a night configuration, and its current fragment is still
        // the Me tab (4).
        main.restart().start().resume();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // the main screen rebuilt its Me tab for the new mode
        assertEquals(4, main.get().getMCurrentFragment());
    }

    @Test
    public void cacheIsMeasuredAndCleared() throws Exception {
        signIn("13900000310");
        // 2 * 1024 * 1024 zero bytes under cache/glide. The settings screen must show this as
        // "2.0M", so the size is counted in units of 1024 * 1024 with one decimal place.
        File cached = new File(app().getCacheDir(), "glide/page.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2 * 1024 * 1024]);
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        assertEquals("2.0M", text(set.findViewById(android.R.id.content), R.id.tv_cache));
        // Clearing deletes the file itself and refreshes the label to "0.0M" in the same tap.
        tap(set.findViewById(R.id.ll_cache));
        assertFalse(cached.exists());
        assertEquals("0.0M", text(set.findViewById(android.R.id.content), R.id.tv_cache));
    }

    @Test
    public void settingsOpenTheTermsAndTheFeedbackForm() throws Exception {
        signIn("13900000311");
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        tap(set.findViewById(R.id.ll_feedback));
        // Each entry starts a web screen whose "url" extra is an /h5 page under the server's base
        // URL. The about screen's links are read from its own started intents.
        assertEquals(server.baseUrl() + "/h5/feedbackForm", until(() -> next(set)).getStringExtra("url"));
        tap(set.findViewById(R.id.ll_about));
        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class, next(set)).setup().get();
        tap(about.findViewById(R.id.ll_privacy_policy));
        assertEquals(server.baseUrl() + "/h5/privacyPolicy", until(() -> next(about)).getStringExtra("url"));
        tap(about.findViewById(R.id.ll_user_agreement));
        assertEquals(server.baseUrl() + "/h5/userAgreement", until(() -> next(about)).getStringExtra("url"));
    }

    @Test
    public void guideVideoIsDownloadedPlayedAndMarkedWatched() throws Exception {
        String id = signIn("13900000312").getId();
        // 50000 bytes from a seeded Random, published under the name the guide asks for, so the
        // downloaded file can be compared byte for byte.
        byte[] video = new byte[50000];
        new java.util.Random(12).nextBytes(video);
        server.publishFile("okaiNewBoyEn.mp4", video);
        KtxFragmentMainActivity main = meTab();
        tap(main.findViewById(R.id.fl_content).findViewById(R.id.ll_guide));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, next(main)).setup().get();
        SurfaceView surface = player.findViewById(R.id.sv_video_guide);
        // The surface becomes visible once the guide has its file.
        until(surface::isShown);
        // downloaded, kept by its key, and played once the system has made the view's surface
        File file = new File(FileManager.GUIDE_VIDEO_DIR, "okaiNewBoyEn.mp4");
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        // The cache entry's key is the file name without ".mp4", and its localUrl is the
        // downloaded file's absolute path.
        assertEquals(file.getAbsolutePath(), CacheManager.getInstance(player).getLoadFileInfo("okaiNewBoyEn").localUrl);
        // ShadowMediaPlayer needs media info registered for the exact data source before the
        // player prepares it. Here that is 2000 ms of video ready after 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 100));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Surface creation is delivered by hand. Iterating over a copy keeps a callback that adds
        // or removes callbacks from breaking the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        // Three seconds covers the 100 ms preparation plus the 2000 ms of play, so playback
        // completes. The server's course flag then becomes "Y".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> "Y".equals(ok(api().getUserInfo(id)).getCourse()));
    }

    @Test
    public void bluetoothHelpOpensFromTheHomeTab() throws Exception {
        signIn("13900000313");
        // Set as meTab() does, so the update check counts as done earlier in this process.
        BindData.IsSendUpdataInformation = true;
        KtxFragmentMainActivity main = mainScreen();
        tap(main.findViewById(R.id.fl_content).findViewById(R.id.tv_search_help));
        ScanHelpActivity help = Robolectric.buildActivity(ScanHelpActivity.class, next(main)).setup().get();
        WebView page = help.findViewById(R.id.wv_search_help);
        // until() returns the first URL loaded into the help WebView. Matching its prefix allows
        // anything appended after the blueToothHelp path.
        String loaded = until(() -> shadowOf(page).getLastLoadedUrl());
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/h5/blueToothHelp"));
    }

    @Test
    public void sessionEndedElsewhereSendsTheMeTabToLogin() throws Exception {
        signIn("13900000314");
        // The session is ended on the server before the Me tab loads, so the tab's first request
        // meets an ended session.
        ok(api().requestLogout());
        KtxFragmentMainActivity main = meTab();
        // The Me tab reacts by opening login, marking the state logged out, clearing
        // AccountData.info and finishing the main screen.
        Intent login = until(() -> next(main));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("logout", prefs().getValue("login_state", ""));
        assertNull(AccountData.info);
        assertTrue(main.isFinishing());
    }

    /** The main screen on its Me tab, the update check done earlier in this process. */
    private static KtxFragmentMainActivity meTab() throws InterruptedException {
        BindData.IsSendUpdataInformation = true;
        KtxFragmentMainActivity main = mainScreen();
        // The Me tab is chosen with the bottom bar's ll_person entry, and tap() idles until it is
        // shown.
        tap(main.findViewById(R.id.ll_person));
        return main;
    }

    /** Types a code into a VerifyCodeView (its one EditText). */
    private static void code(AccountManagerActivity activity, int id, String code) {
        // The code is set on every EditText child, and the view must be a ViewGroup.
        ViewGroup view = activity.findViewById(id);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof EditText) ((EditText) view.getChildAt(i)).setText(code);
        }
    }

    /** How many shown texts in the tree read this. */
    private static int count(View view, String text) {
        // A hidden view adds 0 for its whole subtree, even where a hidden child holds the text.
        if (!view.isShown()) return 0;
        // Only an exact full-text match counts, so "+86 139..." adds nothing when counting "+86".
        int n = view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text) ? 1 : 0;
        if (view instanceof ViewGroup) {
            // Children are added depth first, so the total covers the whole visible tree under the
            // given view.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }
}
