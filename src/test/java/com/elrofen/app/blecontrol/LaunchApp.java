package com.elrofen.app.blecontrol;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app for a person to look at (not a *Test: plain `mvn test` skips it), with the API
 * stand-in running:
 *   mvn -q test -Dtest=LaunchApp                   the launcher
 *   mvn -q test -Dtest=LaunchApp -Dactivity=...    another screen, by class name
 * Prints the visible view tree with its texts and writes target/screenshots/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        String name = System.getProperty("activity", intent.getComponent().getClassName());
        intent.setClassName(app, name);
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
        File png = Screens.capture(activity, new File("target/screenshots/launch.png"));
        StringBuilder tree = new StringBuilder();
        Screens.printVisibleTexts(activity.getWindow().getDecorView(), "  ", tree);
        System.out.println("Started " + name + "\n" + tree + "Screenshot: " + png.getAbsolutePath());
    }
}
