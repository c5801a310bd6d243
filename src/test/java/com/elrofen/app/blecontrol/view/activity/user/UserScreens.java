package com.elrofen.app.blecontrol.view.activity.user;

import static com.elrofen.app.blecontrol.StandInCalls.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.VehicleBench;
import com.elrofen.app.blecontrol.bean.backbean.RegisterBack;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.observer.AppObserable;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

/** Test helpers for the Me tab's screens: a signed-in user, taps, waits, toasts. */
final class UserScreens {
    private UserScreens() {
    }

    /** A new account signed in as the login screens leave it (token, id, preferences, profile). */
    static RegisterBack signIn(String mobile) throws Exception {
        // agreed at an earlier start: MyApplication.init() has run
        AppObserable.getInstance().notifyInit();
        RegisterBack back = register(mobile);
        MyApplication.userId = back.getId();
        prefs().save("token", back.getToken());
        prefs().save("userId", back.getId());
        prefs().save("login_state", "login");
        prefs().save("userName", mobile);
        AccountData.phone = "";
        AccountData.info = ok(api().getUserInfo(back.getId()));
        return back;
    }

    /**
     * FileManager's paths are fixed in the first test that loads it, and FileProvider's roots in the
     * first that shares a file, while each test's app has a files directory of its own: FileProvider
     * is given FileManager's, as the two share one directory in the app.
     */
    static void fileProviderAtFileManagerRoot() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File root = new File(FileManager.ROOT_FILE).getParentFile().getParentFile();
        FileProvider.getUriForFile(new ContextWrapper(app()) {
            @Override
            public File getFilesDir() {
                return root;
            }
        }, app().getPackageName() + ".fileprovider", new File(FileManager.ROOT_FILE));
    }

    /** The main screen, opened with what it asks for allowed and Bluetooth on. */
    static KtxFragmentMainActivity mainScreen() {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return Robolectric.buildActivity(KtxFragmentMainActivity.class).setup().get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferencesUtils prefs() {
        return SharedPreferencesUtils.getInstance(app());
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A tap that the screens' click guards (SystemUtils.hasRepeatedClicks and others) let through. */
    static void tap(View view) throws InterruptedException {
        VehicleBench.openClickGuards();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The last dialog of this kind that was shown and still shows, or null. */
    static <D extends Dialog> D shown(Class<D> kind) {
        D last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (kind.isInstance(d) && d.isShowing()) last = kind.cast(d);
        }
        return last;
    }

    /** Runs the main looper (and its clock) until the value is there. */
    static <T> T until(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T t = value.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        throw new AssertionError("timed out");
    }
}
