/*
 * Exercises ride features end to end under Robolectric with native graphics: the vehicle tab's go
 * button and map, and the address page's share and navigation popups. It also covers recording a
 * ride through TrackServices and LocationService, uploading it through UploadServices, and the
 * ride history and details pages. Each test first binds a vehicle serial to a newly registered
 * user on the API server and fills in the current CarDevice, which setUp recreates through
 * OkDeviceManagerUtils. GPS positions are pushed through the shadow LocationManager and the main
 * looper is advanced after each. until polls for results that arrive on other threads, and started
 * and startedActivity pick the app's own intents out of the queues.
 */
package com.elrofen.app.blecontrol.view.activity.car;

import static com.elrofen.app.blecontrol.Screens.toast;
import static com.elrofen.app.blecontrol.StandInCalls.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.bean.backbean.CarMessage;
import com.elrofen.app.blecontrol.bean.backbean.TrackRecordList;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.database.CacheManager;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.policy.TrackManager;
import com.elrofen.app.blecontrol.service.LocationService;
import com.elrofen.app.blecontrol.service.TrackServices;
import com.elrofen.app.blecontrol.service.UploadServices;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.app.blecontrol.util.RecordFileUtils;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.login.KtxLogoActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.RidingActivity;
import com.elrofen.baseapp.utils.MySystemUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Rides, tracks and maps (with their background services) from the vehicle tab and its screens as
 * the app reaches them, with AMap location fed through Android's LocationManager and the API
 * stand-in as the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RideJobsTest {
    private MyApplication app;
    private LocationManager locations;
    /**
     * The app's current CarDevice; tests write its fields directly, and the screens and services
     * read them.
     */
    private CarDevice car;

    @Before
    public void setUp() throws Exception {
        ApiServer.shared();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // what MyApplication.init() sets after the user's consent (its SDKs are left out)
        MyApplication.appVersion = MySystemUtils.getAppVersionName(app);
        MyApplication.imei = MySystemUtils.getIMEI(app);
        RetrofitManager.getInstance().init();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled; one test turns it off to reach the location prompt.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        OkDeviceManagerUtils.getInstance().currentCarDevice = null;
        OkDeviceManagerUtils.getInstance().initDeviceDate();
        // setUp clears the current car and calls initDeviceDate, then keeps the current CarDevice
        // that results; bind and the tests edit this object.
        car = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
    }

    @Test
    public void goWithLocationOffAsksForLocationThenOpensTheRide() throws Exception {
        bind("13800000101", "OK1000000000101", true);
        // With GPS off, the go button shows the location hint toast and opens none of the app's
        // screens.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        KtxFragmentMainActivity main = vehicleTab();
        // Clears any toasts from building the tab, so toast() returns the one from the click.
        ShadowToast.reset();
        main.findViewById(R.id.iv_go).performClick();
        assertEquals(main.getString(R.string.gps_location_hint), toast());
        // startedActivity skips permission requests and other packages' intents, so null means no
        // app screen was opened.
        assertNull(startedActivity(main));

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.iv_go).performClick();
        assertEquals(RidingActivity.class.getName(), startedActivity(main).getComponent().getClassName());
    }

    @Test
    public void vehicleTabMapFollowsThePhoneAndReportsThePosition() throws Exception {
        bind("13800000102", "OK1000000000102", true);
        KtxFragmentMainActivity main = vehicleTab();
        // One position at 22.54, 113.95; the tab's address text fills in once the position is
        // handled.
        fix(22.54, 113.95, 0);
        TextView address = main.findViewById(R.id.tv_loaction_name);
        until(() -> address.getText().length() > 0 ? address : null);
        // the device took the phone's (AMap) position, and so did the server
        assertEquals(22.54, car.latitude, 0.01);
        // The server copy is polled until its latitude is set, and that latitude must then equal
        // the device's to within 0.0001.
        CarMessage kept = until(() -> {
            CarMessage m = ok(api().getCarMessageByImei(car.sn));
            return m.getLatitude() == null ? null : m;
        });
        assertEquals(car.latitude, kept.getLatitude(), 0.0001);
    }

    @Test
    public void vehicleTabShowsTheLastPlaceAndRideFromTheServer() throws Exception {
        bind("13800000103", "OK1000000000103", false);
        // Set before the tab opens; per the history helper's comment code 1 means km, which
        // matches the 1.50km text below.
        car.reportInfo.carConfig.ybShowMode = 1;
        ok(api().uploadDeviceLocation(json("imei", car.sn, "latitude", "22.5", "longitude", "113.9")));
        // A 1500 m ride on the server reads as 1.50km on the tab.
        ride(1500, "22.5,113.9,0.0,0.0,1\n");
        KtxFragmentMainActivity main = vehicleTab();
        TextView history = main.findViewById(R.id.tv_hisory_track);
        until(() -> history.getText().length() > 0 ? history : null);
        assertTrue(history.getText().toString(), history.getText().toString().startsWith("1.50km "));
        TextView address = main.findViewById(R.id.tv_loaction_name);
        until(() -> address.getText().length() > 0 ? address : null);
        // With the vehicle bound but not connected, the address line starts with the last-location
        // label.
        assertTrue(address.getText().toString().startsWith(main.getString(R.string.last_location)));
    }

    @Test
    public void addressPageCopiesTheShareLinkAndNavigates() throws Exception {
        bind("13800000104", "OK1000000000104", false);
        // Coordinates are set directly on the device. The share link carries them as
        // [longitude,latitude], here [113.9,22.5], and the route intent as dlat and dlon with six
        // decimals.
        car.latitude = 22.5;
        car.longitude = 113.9;
        VechiceAddressActivity page = Robolectric.buildActivity(VechiceAddressActivity.class).setup().get();
        page.findViewById(R.id.iv_share).performClick();
        // latestPopup idles first, so the popup opened by the click exists before it is fetched.
        latestPopup().getContentView().findViewById(R.id.iv_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = until(() -> clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null);
        assertTrue(link, link.contains("/h5/locationMap?") && link.endsWith("&bluetooth=Mine&location=[113.9,22.5]"));

        page.findViewById(R.id.rl_go_here).performClick();
        latestPopup().getContentView().findViewById(R.id.map_gaode).performClick();
        Intent route = shadowOf(page).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().contains("dlat=22.500000&dlon=113.900000"));
    }

    @Test
    public void rideIsRecordedThenUploadedWithItsMap() throws Exception {
        bind("13800000105", "OK1000000000105", true);
        RidingActivity riding = Robolectric.buildActivity(RidingActivity.class).setup().get();
        // the map's location layer started both services
        ServiceController<TrackServices> recorder = Robolectric.buildService(TrackServices.class, started(TrackServices.class)).create().startCommand(0, 1);
        ServiceController<LocationService> locator = Robolectric.buildService(LocationService.class, started(LocationService.class)).create().startCommand(0, 1);
        // riding north until 300 m are counted (the AMap SDK passes on most fixes, not all)
        for (int i = 0; i < 40 && TrackManager.getInstance().mCurrentMile < 300; i++) {
            fix(22.5 + i * 0.0005, 113.9, i);
        }
        TrackBean track = TrackManager.getInstance().getCurTrack();
        // mile is kept so the paused stretch can be shown to add nothing.
        int mile = TrackManager.getInstance().mCurrentMile;
        assertTrue(mile >= 300);
        // live figures from the vehicle's report
        car.reportInfo.carConfig.ybShowMode = 1;
        car.carRunState.power = 80;
        car.carRunState.speed = 25;
        // The event carries no result; the screen shows power 80 and speed 25 from the CarDevice
        // fields set just above.
        EventBus.getDefault().post(new CmdReportEvent("", null));
        assertEquals("80%", text(riding, R.id.tv_battery_capacity));
        assertEquals("25 km/h", text(riding, R.id.tv_current_speed) + " " + text(riding, R.id.tv_speed_unit));
        // a pause keeps the way ridden meanwhile out of the track
        riding.findViewById(R.id.tv_riding_status).performClick();
        assertEquals(riding.getString(R.string.recover_riding), text(riding, R.id.tv_riding_status));
        // A jump to latitude 22.6 while paused must leave mCurrentMile unchanged.
        fix(22.6, 113.9, 40);
        assertEquals(mile, TrackManager.getInstance().mCurrentMile);
        ShadowLooper.idleMainLooper();
        riding.findViewById(R.id.tv_riding_status).performClick();
        assertEquals(riding.getString(R.string.pause_riding), text(riding, R.id.tv_riding_status));

        ShadowLooper.idleMainLooper();
        riding.findViewById(R.id.tv_stop_riding).performClick();
        // what the system does on the screen's stopService calls
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        locator.destroy();
        recorder.destroy();
        // The upload service's intent lists the route image first in its path extra.
        Intent upload = until(() -> started(UploadServices.class));
        assertEquals(track.routeImagePath, upload.getStringArrayListExtra("path").get(0));
        Bitmap shot = png(Files.readAllBytes(Paths.get(track.routeImagePath)));
        View map = riding.findViewById(R.id.mMapView);
        // The saved route image matches the map view's height, showing it was captured from that
        // view.
        assertEquals(map.getHeight(), shot.getHeight());
        // every point kept (AMap passes on most of the fixes), the last batch too
        List<String> route = RecordFileUtils.readData(track.routePath);
        // At least three points, with the last starting at the track's end latitude, show the
        // final batch was written on stop.
        assertTrue(route.toString(), route.size() >= 3 && route.get(route.size() - 1).startsWith(track.endLat + ","));

        Robolectric.buildService(UploadServices.class, upload).create().startCommand(0, 1);
        // Polls the server's track list until the first track has both an image URL and a file
        // URL.
        TrackRecordList.DayDeviceTrackInfosBean.DeviceTracksBean kept = until(() -> {
            TrackRecordList list = ok(api().queryTrackPageList(json("imei", car.sn, "pageNo", "1", "pageSize", "10")));
            if (list.getDayDeviceTrackInfos().isEmpty()) return null;
            TrackRecordList.DayDeviceTrackInfosBean.DeviceTracksBean t = list.getDayDeviceTrackInfos().get(0).getDeviceTracks().get(0);
            return t.getTrackImg().isEmpty() || t.getTrackFile().isEmpty() ? null : t;
        });
        assertEquals(String.valueOf(track.startTime), kept.getBeginTime());
        assertEquals(String.valueOf(track.mile), kept.getMileage());
        assertEquals(shot.getWidth(), png(readAll(new URL(kept.getTrackImg()))).getWidth());
        // The local route cache's first entry points at the uploaded track file.
        assertEquals(kept.getTrackFile(), CacheManager.getInstance(app).readRouteInfoList(1, 10).get(0).url);
    }

    @Test
    public void historyListsServerRidesInTheVehicleUnitAndOpensOneOnTheMap() throws Exception {
        // the vehicle in km as the app reports it (unit code 1)
        RouteHistroyActivity history = history("13800000106", "OK1000000000106", "1", 2500,
                "22.50000,113.90000,0.0,0.0,1\n22.50500,113.90000,0.0,0.0,2\n22.51000,113.90500,0.0,0.0,3\n");
        // until returns the first history row once the list has bound it.
        View row = until(() -> history.findViewById(R.id.rcy_history_route).findViewById(R.id.cl_history_item));
        assertEquals(View.GONE, history.findViewById(R.id.cl_default_no_net).getVisibility());
        assertEquals("2.50 km", ((TextView) row.findViewById(R.id.tv_millage_mile)).getText().toString());
        assertEquals("14 km/h", ((TextView) row.findViewById(R.id.tv_millage_speed)).getText().toString());

        row.performClick();
        Intent details = until(() -> shadowOf(history).getNextStartedActivity());
        TrackBean opened = details.getParcelableExtra("route_info");
        // The route file for the opened ride has the three lines ride() uploaded.
        assertEquals(3, RecordFileUtils.readData(opened.routePath).size());
        RouteDetailsActivity page = Robolectric.buildActivity(RouteDetailsActivity.class, details).setup().get();
        assertEquals("2.50 km", ((TextView) page.findViewById(R.id.tv_detail_millage)).getText().toString());
        // the track drawn in its colour on the map
        View map = page.findViewById(R.id.detail_mapView);
        // Waits until more than 100 pixels of the map exactly match the track colour.
        until(() -> countColour(map, Color.argb(255, 130, 195, 160)) > 100 ? map : null);
    }

    @Test
    public void shortRideOfAVehicleInMilesIsShownInYards() throws Exception {
        RouteHistroyActivity history = history("13800000107", "OK1000000000107", "0", 1000,
                "22.50000,113.90000,0.0,0.0,1\n22.50900,113.90000,0.0,0.0,2\n");
        View row = until(() -> history.findViewById(R.id.rcy_history_route).findViewById(R.id.cl_history_item));
        // 1000 m are 0.621 miles, 1094 yards
        assertEquals("1094 yar", ((TextView) row.findViewById(R.id.tv_millage_mile)).getText().toString());
    }

    /**
     * The ride history of a user whose vehicle reports this unit code (0 miles, 1 km), read back at
     * the next start, with one ride of these metres.
     */
    private RouteHistroyActivity history(String mobile, String sn, String unit, int metres, String file) throws Exception {
        // Binds the vehicle without a connection, so the unit comes from the server's device
        // message, which restoreSession loads into ybShowMode at the next start.
        String user = bind(mobile, sn, false);
        ok(api().uploadDeviceMessage(json("imei", car.sn, "deviceModel", "ES200B", "name", "Mine",
                "latitude", "22.5", "longitude", "113.9", "unit", unit)));
        restoreSession(user);
        assertEquals(Integer.parseInt(unit), car.reportInfo.carConfig.ybShowMode);
        ride(metres, file);
        return Robolectric.buildActivity(RouteHistroyActivity.class).setup().get();
    }

    /** A user with the vehicle bound; connected: as the vehicle tab finds it after connecting. */
    private String bind(String mobile, String sn, boolean connected) {
        // The returned token is what restoreSession saves for a later start; the vehicle fields
        // are written straight onto the current CarDevice.
        com.elrofen.app.blecontrol.bean.backbean.RegisterBack user = register(mobile);
        MyApplication.userId = user.getId();
        ok(api().bindUserDevice(json("partsCode", sn, "type", "device")));
        car.sn = sn;
        car.name = "Mine";
        car.type = "S205T";
        car.isConnected = connected;
        return user.getToken();
    }

    /** A ride of this many metres, 10 minutes long, on the server with its map and route file. */
    private void ride(int metres, String file) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG serves as the ride's map image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The ride starts an hour ago and ends 600,000 ms, ten minutes, after it begins.
        long begin = System.currentTimeMillis() - 3_600_000L;
        ok(api().addCarTrackRecord(json("deviceImei", car.sn, "beginTime", String.valueOf(begin),
                "endTime", String.valueOf(begin + 600_000L), "beginAddress", "A", "endAddress", "B", "mileage", String.valueOf(metres),
                "trackImg", upload("ride.png", png.toByteArray()), "trackFile", upload("ride.txt", file.getBytes(StandardCharsets.UTF_8)),
                "beginTrackCoord", "22.5,113.9", "endTrackCoord", "22.51,113.905", "beginPower", "80", "endPower", "70")));
    }

    private static String upload(String name, byte[] data) {
        // The content is Base64 without line breaks, and the string the server returns becomes the
        // track record's image or file URL.
        return ok(api().ossUploadFile(json("fileType", "file", "fileName", name, "content", Base64.encodeToString(data, Base64.NO_WRAP))));
    }

    /** The launcher as on the next start of a logged-in user. */
    private void restoreSession(String token) throws Exception {
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
        // With consent given, the first run done, a logged-in state and the token, the launcher
        // opens the app's next screen, which until waits for.
        prefs.save("agree_select_dialog", true);
        prefs.save("isFirstIn", false);
        prefs.save("login_state", "login");
        prefs.save("token", token);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        KtxLogoActivity logo = Robolectric.buildActivity(KtxLogoActivity.class).setup().get();
        until(() -> startedActivity(logo));
        // SharedPreferencesUtils keeps this file for the next tests' apps: they start without consent
        prefs.save("agree_select_dialog", false);
        prefs.save("login_state", "logout");
    }

    private KtxFragmentMainActivity vehicleTab() {
        MyApplication.DEVICE_PAGE = 1;
        // Page 1 with autoConnect set; the looper is then idled so the tab's fragments are created
        // before the caller uses them.
        KtxFragmentMainActivity main = Robolectric.buildActivity(KtxFragmentMainActivity.class,
                new Intent().putExtra("autoConnect", true)).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** A position from the phone's GPS, 2.1 s after the last one. */
    private void fix(double lat, double lng, int i) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Each position's time is i × 2.1 s ahead, and the looper is advanced 2.1 s, so
        // consecutive positions are 2.1 s apart.
        location.setTime(System.currentTimeMillis() + i * 2100L);
        location.setAccuracy(5);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // A real 300 ms pause lets background work started by the position run, and the final idle
        // runs whatever it posted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap png(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static byte[] readAll(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    private static int countColour(View view, int colour) {
        // Draws the view into a new bitmap the size of its layout and counts pixels equal to the
        // colour, alpha included.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) n++;
            }
        }
        return n;
    }

    private static PopupWindow latestPopup() {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The next service the app started of this class (the AMap SDK starts its own too). */
    private Intent started(Class<?> service) {
        Intent intent;
        // Drains the started-service queue and drops intents of other classes; skipped intents are
        // consumed, so a later call cannot see them.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        return null;
    }

    /** The next screen started, past the permission requests. */
    private static Intent startedActivity(Activity activity) {
        Intent intent;
        // Skips intents with no component, such as permission requests, and intents of other
        // packages, consuming both.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity.getPackageName())) return intent;
        }
        return null;
    }

    /**
     * Polls up to 400 times, advancing the looper 25 ms of fake time after each 25 ms sleep, about
     * 10 s in all, and returns the first non-null value. The assert fails the test if none
     * arrives.
     */
    private static <T> T until(Supplier<T> value) throws InterruptedException {
        T t = null;
        for (int i = 0; i < 400 && (t = value.get()) == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(t != null);
        return t;
    }
}
