package com.elrofen.app.blecontrol.standin;

import com.elrofen.app.blecontrol.MyApplication;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Test and run side: the app's own MyApplication, started after the API stand-in, so that the
 * server setting points every address the app names at this machine from the first request on
 * (robolectric.properties names it).
 */
public class StandInApp extends MyApplication {
    @Override
    public void onCreate() {
        try {
            ApiServer.shared();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
