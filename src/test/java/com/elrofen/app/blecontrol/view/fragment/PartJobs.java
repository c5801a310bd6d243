package com.elrofen.app.blecontrol.view.fragment;

import static com.elrofen.app.blecontrol.StandInCalls.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.RegisterBack;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.observer.AppObserable;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.service.BleService;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.login.KtxLogoActivity;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Test base for the helmet and knapsack jobs: a signed-in user on the API stand-in, BleService
 * running (as the launcher starts it) and the events on the bus recorded.
 */
public abstract class PartJobs {
    protected final List<Object> events = new CopyOnWriteArrayList<>();
    protected ServiceController<BleService> service;
    protected ApiServer server;

    @Before
    public void startApp() throws Exception {
        Field instance = SharedPreferencesUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        OkDeviceManagerUtils.getInstance().currentCarDevice = null;
        OkDeviceManagerUtils.getInstance().currentKnapsackDevice = null;
        OkDeviceManagerUtils.getInstance().currentHelemetDevice = null;
        OkDeviceManagerUtils.getInstance().initDeviceDate();
        server = ApiServer.shared();
        RetrofitManager.getInstance().init();
        // the user agreed at an earlier start: MyApplication.init() has run
        AppObserable.getInstance().notifyInit();
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(BleService.class).create();
    }

    @After
    public void stopApp() {
        service.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object e) {
        events.add(e);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected RegisterBack register(String mobile) {
        String code = smsCode("register", mobile);
        RegisterBack back = ok(api().registerLogin(json("mobile", mobile, "region", "86", "smsCode", code)));
        MyApplication.token = back.getToken();
        MyApplication.userId = back.getId();
        return back;
    }

    /** The launcher of a signed-in user, up to the main screen it opens, which is then started. */
    protected KtxFragmentMainActivity launch() {
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app());
        prefs.save("agree_select_dialog", true);
        prefs.save("isFirstIn", false);
        prefs.save("login_state", "login");
        prefs.save("token", MyApplication.token);
        KtxLogoActivity logo = Robolectric.buildActivity(KtxLogoActivity.class).setup().get();
        Intent main = until(() -> shadowOf(logo).getNextStartedActivity());
        return Robolectric.buildActivity(KtxFragmentMainActivity.class, main).setup().get();
    }

    /** Waits for an event on the bus, letting the phone's threads and the main looper run. */
    protected <T> T await(Class<T> type, Predicate<T> match) {
        return until(() -> {
            for (Object e : events) {
                if (type.isInstance(e) && match.test(type.cast(e))) return type.cast(e);
            }
            return null;
        });
    }

    protected static void waitFor(Supplier<Boolean> done) {
        until(() -> done.get() ? true : null);
    }

    protected static <T> T until(Supplier<T> value) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            T t = value.get();
            if (t != null) return t;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        fail("timed out");
        return null;
    }

    /** A tap after the 500 ms in which SystemUtils.hasRepeatedClicks drops a second one. */
    protected static void tap(View view) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** ToastUtils shows its text in a view of its own. */
    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_error_msg)).getText().toString();
    }
}
