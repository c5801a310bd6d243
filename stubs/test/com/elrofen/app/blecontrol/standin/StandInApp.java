package com.elrofen.app.blecontrol.standin;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.policy.load.LoadManager;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;

/**
 * Test and run side: the app's own MyApplication, started after the API stand-in, so that the
 * server setting points every address the app names at this machine from the first request on
 * (robolectric.properties names it). Each start is a new process, as on a phone: Robolectric keeps
 * the statics from test to test, so the singletons a start fills are emptied first (the event bus
 * with the screens of an earlier start, and those that keep the first Application they are given).
 */
public class StandInApp extends MyApplication {
    @Override
    public void onCreate() {
        try {
            ApiServer.shared();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        clear(EventBus.class, "defaultInstance");
        clear(SharedPreferencesUtils.class, "instance");
        clear(LoadManager.class, "loadManager");
        clear(OkDeviceManagerUtils.class, "managerUtils");
        super.onCreate();
    }

    private static void clear(Class<?> singleton, String field) {
        try {
            Field f = singleton.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
