package com.elrofen.app.blecontrol.view.fragment;

import static com.elrofen.app.blecontrol.StandInCalls.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.StandInCalls;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.VehicleBench;
import com.elrofen.app.blecontrol.bean.backbean.RegisterBack;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.observer.AppObserable;
import com.elrofen.app.blecontrol.service.BleService;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.app.blecontrol.standin.CarStandIn;
import com.elrofen.app.blecontrol.standin.StandInDevice;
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
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        server = ApiServer.shared();
        RetrofitManager.getInstance().init();
        // the user agreed at an earlier start: MyApplication.init() has run
        AppObserable.getInstance().notifyInit();
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(BleService.class).create();
    }

    @After
    public void stopApp() throws Exception {
        service.destroy();
    }

    @Subscribe
    public void onEvent(Object e) {
        events.add(e);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected RegisterBack register(String mobile) {
        RegisterBack back = StandInCalls.register(mobile);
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

    /**
     * The user's vehicle, bound on the server and connected by the app (as its tab does), and the
     * main screen on the device list that the vehicle's name opens.
     */
    protected KtxFragmentMainActivity vehicleList(CarStandIn car) {
        ok(api().bindUserDevice(json("partsCode", car.sn, "type", "device")));
        ok(api().uploadDeviceMessage(json("imei", car.sn, "deviceModel", car.type, "name", "MyCar",
                "macAddress", car.device.getAddress(), "unit", "km")));
        car.advertise();
        EventBus.getDefault().post(new BleDevScanEvent(1, null));
        CarDevice found = (CarDevice) await(BleDevScanEvent.class, e -> e.code == 5 && ((OKAIDevice) e.obj).sn.equals(car.sn)).obj;
        EventBus.getDefault().post(new BleDevScanEvent(2, null));
        EventBus.getDefault().post(new BleDevConActionEvent(0, found));
        await(BleDevConResultEvent.class, e -> e.code == 1 && e.obj == found);
        // the user unlocks it (the parts it reaches are used only then)
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 6, new CarPackage(6, 0, CarCmdFlag.getCmdNo())));
        waitFor(() -> found.carRunState.lock == 0);
        KtxFragmentMainActivity main = Robolectric.buildActivity(KtxFragmentMainActivity.class,
                new Intent(app(), KtxFragmentMainActivity.class).putExtra("autoConnect", false)).setup().get();
        // the vehicle's tab is the device page the list was opened from
        MyApplication.DEVICE_PAGE = 1;
        main.showFragment(3);
        return main;
    }

    /** The first view with this id under root that is shown and passes the test, once there is one. */
    protected static View find(View root, int id, Predicate<View> test) {
        return until(() -> search(root, id, test));
    }

    /** A view of the device list's row for this name, swiping through the list to it. */
    protected static View inRow(Activity activity, String name, int id) {
        int[] page = {0};
        View row = until(() -> {
            RecyclerView list = activity.findViewById(R.id.rv_vehicle_message);
            View found = list == null ? null : search(list, R.id.cl_background, r -> name.equals(text(r, R.id.tv_car_name)));
            if (found == null && list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(page[0]++ % list.getAdapter().getItemCount());
            }
            return found;
        });
        return find(row, id, v -> true);
    }

    private static View search(View view, int id, Predicate<View> test) {
        if (view.getId() == id && view.isShown() && test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), id, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen the app started next, as the system opens it. */
    protected static <T extends Activity> T opened(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The device the search screen reports for this stand-in. */
    protected static <T extends OKAIDevice> T found(T device, StandInDevice part) {
        device.name = part.name;
        device.sn = part.sn;
        device.type = part.type;
        device.macAddress = part.device.getAddress();
        return device;
    }

    /** The next activity or service of this class that the app started. */
    protected static Intent started(Class<?> component) {
        return until(() -> {
            Intent next = Service.class.isAssignableFrom(component) ? shadowOf(app()).getNextStartedService()
                    : shadowOf(app()).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(component.getName()) ? next : null;
        });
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

    /** A tap that the screens' click guards let through. */
    protected static void tap(View view) {
        act(() -> assertTrue(view.performClick()));
    }

    /** A touch of the user's (a tap, a switch flipped), let through as a second after the last. */
    protected static void act(Runnable touch) {
        VehicleBench.openClickGuards();
        touch.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
