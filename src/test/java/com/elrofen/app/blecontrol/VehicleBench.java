package com.elrofen.app.blecontrol;

import static com.elrofen.app.blecontrol.StandInCalls.*;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrofen.app.blecontrol.bean.backbean.RegisterBack;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.observer.AppObserable;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.service.BleService;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.app.blecontrol.standin.CarStandIn;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.login.KtxLogoActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.ModifyKnapsackNameActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.AppInfoActivity;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;
import com.elrofen.baseapp.view.activity.BaseMvpFragment;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Test helpers for the vehicle jobs: a signed-in user, the app's BleService, a vehicle stand-in of
 * a chosen model, screens started as the app starts them, and the bus traffic in between.
 */
public final class VehicleBench {
    private static int nextCar = 1;

    public final CarStandIn car;
    public final RegisterBack user;
    public final List<Object> events = new CopyOnWriteArrayList<>();
    private final ServiceController<BleService> service;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** A new user and a car stand-in of this model ("S010T", "S200T", "S800T", ...). */
    public VehicleBench(String model) throws Exception {
        ApiServer.shared();
        // the user agreed at an earlier start: MyApplication.init() has run
        AppObserable.getInstance().notifyInit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BluetoothAdapter.getDefaultAdapter().enable();
        // frames only as the clock moves, so the charging animation (repeating forever) ends a step
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        int n = nextCar;
        car = newCar(model);
        // numbers of their own: the API stand-in keeps every user of the run (135, apart from the part tests')
        String mobile = String.format("1350000%04d", n);
        user = register(mobile);
        MyApplication.userId = user.getId();
        SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).save("token", user.getToken());
        SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).save("userId", user.getId());
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(BleService.class).create();
    }

    /** The next start of this service that the app asked for. */
    public Intent started(Class<? extends Service> type) {
        return until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return next != null && next.getComponent().getClassName().equals(type.getName()) ? next : null;
        });
    }

    /** Runs the service the app started, as the system would. */
    public <S extends Service> void run(Class<S> type) {
        Robolectric.buildService(type, started(type)).create().startCommand(0, 1);
    }

    /** Everything posted on the bus. */
    @Subscribe
    public void onEvent(Object e) {
        events.add(e);
    }

    /** Another vehicle stand-in of this model, with an address and SN of its own. */
    public static CarStandIn newCar(String model) {
        int n = nextCar++;
        return new CarStandIn(model, String.format("C8:00:00:00:%02X:%02X", n >> 8, n & 0xFF),
                new byte[]{0x10, 0x20, 0x30, 0x40, (byte) (n >> 8), (byte) n});
    }

    /** The vehicle bound to the user and activated, as the search screen leaves it. */
    public static void bind(CarStandIn car) {
        ok(api().bindUserDevice(json("partsCode", car.sn, "type", "device")));
        ok(api().uploadDeviceMessage(json("imei", car.sn, "name", car.name, "deviceModel", car.type,
                "macAddress", car.device.getAddress(), "latitude", "22.5", "longitude", "113.9", "unit", "km")));
        ok(api().changeActivateState(json("imei", car.sn, "activeStatus", "Y", "activeCity", "", "localCountryCode", "CN")));
    }

    /**
     * The car bound, the app started from the launcher as a returning user: the vehicle tab
     * connects and reads the settings (ALC).
     */
    public KtxFragmentMainActivity startBound() {
        bind(car);
        car.advertise();
        KtxFragmentMainActivity main = launch();
        await(CmdRevEvent.class, e -> e.object.cmd == 10);
        return main;
    }

    /** The launcher of a signed-in user opens the main screen, which connects to the newest device. */
    public KtxFragmentMainActivity launch() {
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.save("agree_select_dialog", true);
        prefs.save("isFirstIn", false);
        prefs.save("login_state", "login");
        KtxLogoActivity logo = open(KtxLogoActivity.class, new Intent());
        return (KtxFragmentMainActivity) open(until(() -> shadowOf(logo).getNextStartedActivity()));
    }

    /** The vehicle frames the app posted for BleService, e.g. "AT+OKALC=OKAIYLBT,0012$". */
    public List<String> frames() {
        List<String> out = new ArrayList<>();
        for (Object e : events) {
            if (e instanceof CmdSendEvent && ((CmdSendEvent) e).object instanceof CarPackage) {
                out.add(new String(((CarPackage) ((CmdSendEvent) e).object).packageData()).trim());
            }
        }
        return out;
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Taps the view and opens the screen that the tap started. */
    public Activity tapOpen(Activity from, int id) {
        tap(from.findViewById(id));
        return follow(from);
    }

    /** Opens what this screen last started, as the system would. */
    public Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("nothing started from " + from);
        return open(next);
    }

    public Activity open(Intent next) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return open(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        service.destroy();
        car.dropLink();
        EventBus.getDefault().unregister(this);
    }

    /** What the system does to the screens the app finished: pauses, stops and destroys them. */
    public void closeFinished() {
        for (ActivityController<?> c : screens) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** A tap that the screens' click guards let through, as they do a second after the last. */
    public void tap(View view) {
        openClickGuards();
        view.performClick();
        step();
    }

    public <T> T await(Class<T> type, Predicate<T> match) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (Object e : events) {
                if (type.isInstance(e) && match.test(type.cast(e))) return type.cast(e);
            }
            step();
        }
        fail("no matching " + type.getSimpleName() + " in " + events);
        return null;
    }

    public void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met; events " + events);
            step();
        }
    }

    public <T> T until(Supplier<T> value) {
        long end = System.currentTimeMillis() + 30000;
        T t;
        while ((t = value.get()) == null) {
            if (System.currentTimeMillis() > end) fail("nothing came; events " + events);
            step();
        }
        return t;
    }

    /**
     * Opens the screens' click guards, which drop a tap within 0.5 s or 1 s (real time) of the last:
     * the times of the last tap that they keep, and ButterKnife's, which it re-opens through a
     * handler of the first test's main looper that later tests do not run.
     */
    public static void openClickGuards() {
        try {
            Field guard = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            guard.setAccessible(true);
            guard.set(null, true);
            for (Class<?> screens : new Class<?>[]{BaseMvpActivity.class, BaseMvpFragment.class, SystemUtils.class, AppInfoActivity.class, ModifyKnapsackNameActivity.class}) {
                Field last = screens.getDeclaredField("lastClickTime");
                last.setAccessible(true);
                last.set(null, 0L);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the phone's threads, the device and the server work a little, with the clock moving. */
    public void step() {
        sleep(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of this id in the newest window that has one (a pop-up window or a dialog). */
    @SuppressWarnings("unchecked")
    public <V extends View> V inWindows(int id) {
        // a frame lays the new window out and attaches it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
            for (int i = roots.size() - 1; i >= 0; i--) {
                View v = roots.get(i).findViewById(id);
                if (v != null && roots.get(i).isAttachedToWindow()) return (V) v;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /** A finger lifted from the slider at its first (0) or last section. */
    public void slide(View slider, boolean toEnd) {
        slider.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toEnd ? 899 : 0, 10, 0));
        step();
    }

    /** The app's current vehicle. */
    public static CarDevice car() {
        return OkDeviceManagerUtils.getInstance().getCurrentCarObject();
    }

    /** Confirms the dialog on top. */
    public void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        step();
    }

    /** A row of a list, scrolled to and laid out as a screen of 1000 x 1000 px would show it. */
    public View row(RecyclerView list, int position) {
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The resource an ImageView shows. */
    public static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
