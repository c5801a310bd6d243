/*
 * Covers the app's own update: the main screen and the About page ask the API server for releases,
 * offer the newest in an AppUpdateDialog, download it through DownloadServer with a progress
 * dialog and a notification, and hand the APK to the installer through the FileProvider.
 * DownloadServer is never started by itself: runDownload() takes the intents the app starts it
 * with and delivers them. The server keeps its releases across tests, so the tests run in name
 * order and each publishes a higher code (901, 902, 903), which makes every test's own release the
 * newest one offered.
 */
package com.elrofen.app.blecontrol.view.activity.user;

import static com.elrofen.app.blecontrol.view.activity.user.UserScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.Screens;
import com.elrofen.app.blecontrol.data.BindData;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.network.ApiAddress;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.AppInfoActivity;
import com.elrofen.app.blecontrol.view.dialog.AppUpdateDialog;
import com.elrofen.app.blecontrol.view.dialog.UpdateLoadDialog;
import com.elrofen.downloadlib.server.DownloadServer;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * App update against the API stand-in's releases, and the download notification's
 * actions.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the stand-in keeps its releases: the check with none comes first
public class AppUpdateJobsTest {

    /**
     * The shared server instance, so releases published here stay for the later tests.
     */
    private ApiServer server;
    /**
     * Created on the first runDownload() of a test and reused for every later start intent in that
     * test.
     */
    private ServiceController<DownloadServer> download;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
        fileProviderAtFileManagerRoot();
        // Reset before each test, since the main-screen test checks that finishing the download
        // sets it to true.
        BindData.IsSendUpdataInformation = false;
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void mainScreenOffersTheNewAppThenDownloadsAndInstallsIt() throws Exception {
        // Each test signs in with its own number.
        signIn("13900000201");
        byte[] apk = release(903);
        KtxFragmentMainActivity main = mainScreen();
        Dialog offer = until(() -> shown(AppUpdateDialog.class));
        assertTrue(text(offer, R.id.tv_title).contains("V9.0.0"));
        assertEquals("Faster rides", text(offer, R.id.tv_content));
        tap(offer.findViewById(R.id.tv_update));

        UpdateLoadDialog progress = shown(UpdateLoadDialog.class);
        // The first started DownloadServer intent is delivered here. Only after that does the
        // dialog's button change to install.
        runDownload();
        until(() -> text(progress, R.id.tv_cancel).equals(main.getString(R.string.install)));
        assertEquals("100.0%", text(progress, R.id.tv_load_progress));
        // the download is on disk and handed to the installer through the FileProvider
        Intent install = next(main);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, installed(install));
        assertTrue(BindData.IsSendUpdataInformation);

        // the finished download's notification installs it too, and goes
        tapNotification(R.id.cl_noti);
        // The notification's install action starts an intent with the same content URI, and the
        // notification is then removed.
        assertEquals(install.getData(), next(main).getData());
        assertEquals(0, notifications().size());
    }

    @Test
    public void downloadIsCancelledFromItsNotification() throws Exception {
        signIn("13900000203");
        release(902);
        KtxFragmentMainActivity main = mainScreen();
        tap(until(() -> shown(AppUpdateDialog.class)).findViewById(R.id.tv_update));
        UpdateLoadDialog progress = shown(UpdateLoadDialog.class);
        assertEquals(1, notifications().size());
        // Discards the start intent so the next runDownload() delivers the cancel intent that the
        // notification tap sends.
        nextDownload(); // the start, not run yet
        // A partial file with the name the download would use, so the test can check that
        // cancelling deletes it.
        File partial = new File(FileManager.ROOT_FILE, "app-902.apk");
        partial.getParentFile().mkdirs();
        partial.createNewFile();

        tapNotification(R.id.tv_opera);
        runDownload();
        until(() -> !progress.isShowing());
        assertEquals(0, notifications().size());
        assertFalse(partial.exists());
    }

    @Test
    public void aboutPageChecksByHandAndShowsTheDownloadProgress() throws Exception {
        signIn("13900000202");
        BindData.IsSendUpdataInformation = true;
        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        // This test runs first by name, so no release is on the server yet and the server's own
        // message is shown as a toast.
        tap(about.findViewById(R.id.ll_update));
        // nothing newer than this build: the server's answer is shown and no offer
        assertEquals("Already the latest version", until(Screens::toast));
        assertNull(shown(AppUpdateDialog.class));

        release(901);
        tap(about.findViewById(R.id.ll_update));
        Dialog offer = until(() -> shown(AppUpdateDialog.class));
        // "more" with no app market: the download page on the server the setting names
        tap(offer.findViewById(R.id.tv_more));
        assertEquals(System.getProperty(ApiAddress.SERVER_SETTING) + "/#/download", next(about).getStringExtra("url"));
        tap(offer.findViewById(R.id.tv_update));
        UpdateLoadDialog progress = shown(UpdateLoadDialog.class);
        runDownload();
        until(() -> text(progress, R.id.tv_load_progress).equals("100.0%"));
        assertEquals(about.getString(R.string.install), text(progress, R.id.tv_cancel));
    }

    private static List<Notification> notifications() {
        // Every notification the app has posted that is still shown.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps a view of the download notification as the system shows it. */
    private static void tapNotification(int id) {
        RemoteViews views = notifications().get(0).bigContentView;
        // Inflates the expanded RemoteViews into a throwaway parent and clicks the view there,
        // then idles the main looper so the work posted by the click runs before the caller checks
        // anything.
        views.apply(app(), new FrameLayout(app())).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Publishes a release newer than this build (versionCode 1). */
    private byte[] release(int code) {
        byte[] apk = new byte[400000];
        // Fills the array with i*7+code truncated to a byte, so releases differ in content: for
        // code 903, byte 1 holds 910, stored as 142.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 7 + code);
        server.publishApp(code, "V9.0.0", "Faster rides", false, apk);
        return apk;
    }

    /** The next intent the app starts DownloadServer with (BleService starts too). */
    private static Intent nextDownload() {
        Intent start;
        // Skips other started services, BleService among them, until the next DownloadServer
        // intent.
        do {
            start = shadowOf(app()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(DownloadServer.class.getName()));
        return start;
    }

    /** Runs DownloadServer on the intents the app starts it with. */
    private void runDownload() {
        Intent start = nextDownload();
        // The service is created once from the first intent. Every call then delivers its intent
        // through startCommand, so a start and a cancel reach the same instance.
        if (download == null) download = Robolectric.buildService(DownloadServer.class, start).create();
        download.withIntent(start).startCommand(0, 1);
    }

    /** The file behind the installer's content URI (files-path "files" of file_paths.xml). */
    private static byte[] installed(Intent install) throws Exception {
        // Two levels above FileManager.ROOT_FILE is the directory that the "/files/" segment of
        // the URI maps to. Dropping that prefix from the path gives the file's location below it.
        File root = new File(FileManager.ROOT_FILE).getParentFile().getParentFile();
        return Files.readAllBytes(new File(root, install.getData().getPath().substring("/files/".length())).toPath());
    }
}
