/*
 * Checks that MyApplication.onCreate takes up what SharedPreferencesUtils stored: theme 2 gives
 * MODE_NIGHT_YES and 1 gives MODE_NIGHT_NO, token and userId are copied into MyApplication's
 * static fields, and a current car object exists though none was set. The @After method stores a
 * theme of 0 and empty session values and starts the app again, so the next tests begin from that
 * state.
 */
package com.elrofen.app.blecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.appcompat.app.AppCompatDelegate;

import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Application start-up on what an earlier run stored. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void startTakesTheStoredThemeAndSessionAndEmptyDevices() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
        // Stored before onCreate is called by hand, because Robolectric already ran it when it
        // made the application.
        prefs.save("theme", 2);
        prefs.save("token", "token-1");
        prefs.save("userId", "7");
        // Cleared so the non-null check below shows that start-up provides a car object on its
        // own.
        OkDeviceManagerUtils.getInstance().currentCarDevice = null;
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("token-1", MyApplication.token);
        assertEquals("7", MyApplication.userId);
        assertNotNull(OkDeviceManagerUtils.getInstance().getCurrentCarObject());
        assertEquals(app, MyApplication.getContext());

        // A second start with only the theme changed shows onCreate sets the mode each time rather
        // than keeping the first.
        prefs.save("theme", 1);
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    /** SharedPreferencesUtils keeps this file for the next tests' apps: they start as on a new phone. */
    @After
    public void storedNothing() {
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.save("theme", 0);
        prefs.save("token", "");
        prefs.save("userId", "");
        // onCreate runs again so the static fields take the emptied values too, not just the
        // stored file.
        RuntimeEnvironment.getApplication().onCreate();
    }
}
