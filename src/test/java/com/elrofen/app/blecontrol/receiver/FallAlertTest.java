/*
 * Runs the fall alert end to end: a ShowDumpDialogEvent(1) reaching the created BleService leads
 * to the countdown screen, or to a notification that opens it when the app process is in the
 * background. The countdown posts DumpTimingEvent ticks that onTiming collects, and at zero the
 * local ApiServer records an SMS to the logged-in user's emergency contact; pressing stop finishes
 * the screen and no SMS follows. The car fields set in setUp are what the SMS text must contain,
 * and until polls for results that arrive from other threads while running the main looper.
 */
package com.elrofen.app.blecontrol.receiver;

import static com.elrofen.app.blecontrol.StandInCalls.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DumpTimingEvent;
import com.elrofen.app.blecontrol.bean.event.ShowDumpDialogEvent;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.service.BleService;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.baseapp.utils.MySystemUtils;
import com.elrofen.app.blecontrol.view.activity.user.config.DumpTimingContactsActivity;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * The fall alert from ShowDumpDialogEvent(1): BleService's "show" broadcast reaches
 * CheckDumpReceiver, the countdown screen or notification comes up, and at zero the emergency
 * contact gets the SMS through the API stand-in; cancel stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class FallAlertTest {
    private ServiceController<BleService> service;
    private ApiServer server;
    private CarDevice car;
    private final List<Integer> counted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
        // what MyApplication.init() sets after the user's consent (its SDKs are left out)
        MyApplication.appVersion = MySystemUtils.getAppVersionName(RuntimeEnvironment.getApplication());
        MyApplication.imei = MySystemUtils.getIMEI(RuntimeEnvironment.getApplication());
        // Rebuilds the client after appVersion and imei are set, as the network tests do.
        RetrofitManager.getInstance().init();
        // create only runs onCreate; the tests rely on that alone for BleService to react to
        // ShowDumpDialogEvent.
        service = Robolectric.buildService(BleService.class).create();
        EventBus.getDefault().register(this);
        car = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
        // The SMS text is checked for "S205T Mine at 22.5,113.9", built from these type, name,
        // latitude and longitude values.
        car.name = "Mine";
        car.type = "S205T";
        car.latitude = 22.5;
        car.longitude = 113.9;
        car.helemetStatusConnect = true;
    }

    @After
    public void tearDown() {
        // Destroys the service built in setUp; each test builds its own.
        service.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onTiming(DumpTimingEvent event) {
        // The first tick carries 10 and the eleventh 0, one per second.
        counted.add(event.showPercent);
    }

    @Test
    public void fallCountsDownOnItsScreenThenTextsTheContact() throws Exception {
        // Each test uses its own user and contact number, so lastSms for the contact sees only
        // this test's message.
        contact("13800001202", "13800001212");
        EventBus.getDefault().post(new ShowDumpDialogEvent(1));
        // In the foreground the service starts DumpTimingContactsActivity; Robolectric only
        // records the intent, so the test builds the activity from it.
        Intent screen = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(DumpTimingContactsActivity.class.getName(), screen.getComponent().getClassName());
        ActivityController<DumpTimingContactsActivity> controller = Robolectric.buildActivity(DumpTimingContactsActivity.class, screen).setup();
        DumpTimingContactsActivity activity = controller.get();
        TextView timing = activity.findViewById(R.id.tv_timing);

        // Waiting for the SMS also waits out the whole countdown, so the ticks are complete
        // afterwards.
        JsonObject sms = until(() -> server.lastSms("13800001212"));
        // one tick a second from 10 down to 0 (the figure is read on the main thread, so a busy
        // main thread may show one value twice)
        assertEquals(11, counted.size());
        assertEquals(Arrays.asList(10, 0), Arrays.asList(counted.get(0), counted.get(10)));
        assertTrue(sms.get("text").getAsString(), sms.get("text").getAsString().contains("S205T Mine at 22.5,113.9"));
        // At zero the screen shows "0s" and finishes itself.
        assertEquals("0s", timing.getText().toString());
        assertTrue(activity.isFinishing());
        controller.pause();
    }

    @Test
    public void inTheBackgroundANotificationOpensTheScreenWhereStopCancelsTheSms() throws Exception {
        contact("13800001203", "13800001213");
        // Reporting the app's own process as IMPORTANCE_CACHED makes the alert come as
        // notification 1 instead of a started screen.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(app));
        EventBus.getDefault().post(new ShowDumpDialogEvent(1));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = until(() -> shadowOf(notifications).getNotification(1));
        // The notification's contentIntent holds the screen intent, which the test opens as a tap
        // would.
        Intent screen = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DumpTimingContactsActivity.class.getName(), screen.getComponent().getClassName());

        ActivityController<DumpTimingContactsActivity> controller = Robolectric.buildActivity(DumpTimingContactsActivity.class, screen).setup();
        // Stop finishes the screen before the countdown reaches zero.
        controller.get().findViewById(R.id.btn_stop).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause();
        // past the end of the countdown
        for (int i = 0; i < 460; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertNull(server.lastSms("13800001213"));
    }

    /** A user whose emergency contact is switched on, as PersonContactActivity leaves it. */
    private void contact(String mobile, String contact) {
        // register logs this user in, so both modifyUserInfo calls change this user: urgentOption
        // Y switches the contact on and phone sets its number.
        register(mobile);
        ok(api().modifyUserInfo(json("urgentOption", "Y")));
        ok(api().modifyUserInfo(json("phone", contact)));
    }

    /**
     * Polls at most 600 times 25 ms, about 15 seconds, running the main looper between tries, and
     * fails the test if the value is still null.
     */
    private static <T> T until(Supplier<T> value) throws InterruptedException {
        T t = null;
        for (int i = 0; i < 600 && (t = value.get()) == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(t != null);
        return t;
    }
}
