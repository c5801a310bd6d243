/*
 * Drives the vehicle tab of KtxFragmentMainActivity under Robolectric through a VehicleBench, one
 * bench per test: the test builds it for a model, sets fields on bench.car, starts the app, then
 * taps views and waits. Each job is checked on up to three sides: on bench.car's own fields and
 * recorded frames, on the state read through car(), and on the server through api(). Waits go
 * through bench.until, and through bench.await for CmdRevEvent answers filtered by command number
 * and result. Values the app must read at start, such as preferences, server records and published
 * firmware, are put in place before startBound or launch is called.
 */
package com.elrofen.app.blecontrol.view.fragment;

import static com.elrofen.app.blecontrol.Screens.toast;
import static com.elrofen.app.blecontrol.VehicleBench.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import static com.elrofen.app.blecontrol.StandInCalls.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.VehicleBench;
import com.elrofen.app.blecontrol.bean.backbean.CheckRecordList;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.bean.device.carbean.BluetoothConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.ReportInfo;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.view.activity.BanRideActivity;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.DeviceUpdateActivity;
import com.elrofen.app.blecontrol.view.dialog.STdialog;
import com.elrofen.app.blecontrol.view.dialog.UpdataDialog;
import com.elrofen.downloadlib.bean.FileInfo;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.app.blecontrol.standin.CarStandIn;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import java.io.File;
import java.util.List;

/**
 * The vehicle tab's jobs as a returning user reaches them from the launcher,
 * against the vehicle and API stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {
    /**
     * The bench of the running test; JUnit builds a fresh instance per test, so it stays null if a
     * test fails before creating one.
     */
    private VehicleBench bench;

    @After
    public void tearDown() {
        // The null check keeps a test that threw before building its bench from failing a second
        // time in tearDown.
        if (bench != null) bench.close();
    }

    /**
     * Common start for tests that begin connected and unlocked; tests that need another start
     * state, or that must seed preferences or the server first, build their bench themselves.
     */
    private KtxFragmentMainActivity start(String model) throws Exception {
        bench = new VehicleBench(model);
        // Set before startBound, so the bound tab starts from lock 0 rather than from whatever
        // bench.car holds by default.
        bench.car.lock = 0;
        return bench.startBound();
    }



    @Test
    public void lockIsConfirmedReachesTheVehicleAndShows() throws Exception {
        KtxFragmentMainActivity main = start("S010T");
        bench.tap(main.findViewById(R.id.iv_control_lock));
        bench.confirm();
        // The wait is on car().carRunState, while the next line checks the switch bench.car
        // recorded, so the command is seen both as sent and as reported back.
        bench.until(() -> car().carRunState.carLock == 1);
        assertEquals("1", bench.car.switches.get("SCM"));
        assertEquals(R.mipmap.icon_black_control_lock, image(main.findViewById(R.id.iv_control_lock)));

        // unlocking needs no confirmation
        bench.tap(main.findViewById(R.id.iv_control_lock));
        bench.until(() -> car().carRunState.carLock == 0);
        assertEquals(R.mipmap.icon_control_lock, image(main.findViewById(R.id.iv_control_lock)));
    }

    @Test
    public void lockIsRefusedWhileRidingOrCharging() throws Exception {
        KtxFragmentMainActivity main = start("S010T");
        bench.car.speed = 12;
        bench.car.sendStatus();
        bench.tap(main.findViewById(R.id.iv_control_lock));
        bench.confirm();
        // While speed is above 0, the refusal comes only after the confirmation, as a toast.
        assertEquals(main.getString(R.string.riddint_status_open), toast());
        bench.car.speed = 0;
        bench.car.chargeFlag = 1;
        bench.car.sendStatus();
        // The tap must wait for the charge flag to arrive; tapped earlier, it would run against
        // the old, not charging state.
        bench.until(() -> car().carRunState.chargeFlag == 1);
        // No confirm call here: while charging, the refusal toast follows the tap itself.
        bench.tap(main.findViewById(R.id.iv_control_lock));
        assertEquals(main.getString(R.string.charging_disconnect), toast());
        // Neither refused attempt may have sent anything carrying SCM, in any frame.
        assertFalse(bench.frames().stream().anyMatch(f -> f.contains("SCM")));
        assertNull(bench.car.switches.get("SCM"));
    }

    @Test
    public void powerTypeModelIsSwitchedOnAndOff() throws Exception {
        // Built without start, so bench.car.lock keeps its default, and the first tap below is an
        // unlock.
        bench = new VehicleBench("S200T");
        KtxFragmentMainActivity main = bench.startBound();
        TextView status = main.findViewById(R.id.tv_lock_status);
        bench.tap(main.findViewById(R.id.iv_control_lock));
        // Both sides must reach lock 0 before the toast and label are checked.
        bench.until(() -> bench.car.lock == 0 && car().carRunState.lock == 0);
        assertEquals(main.getString(R.string.car_unlock), toast());
        // the label names the action the button takes
        assertEquals("Power off", status.getText().toString());

        // switching off is confirmed first
        bench.tap(main.findViewById(R.id.iv_control_lock));
        bench.confirm();
        bench.until(() -> bench.car.lock == 1 && car().carRunState.lock == 1);
        assertEquals("Power on", status.getText().toString());
    }

    @Test
    public void findingTheVehicleReachesIt() throws Exception {
        KtxFragmentMainActivity main = start("S010T");
        bench.tap(main.findViewById(R.id.iv_find_car));
        // Only an answer to command 5 with result 0 ends the wait; the beep count must then be
        // exactly 1, not 0 and not 2.
        bench.await(CmdRevEvent.class, e -> e.object.cmd == 5 && e.object.result == 0);
        assertEquals(1, bench.car.beeps);
    }

    @Test
    public void es800HeadlightIsSwitched() throws Exception {
        KtxFragmentMainActivity main = start("S800T");
        bench.tap(main.findViewById(R.id.ll_head_light));
        bench.until(() -> car().carRunState.ledState == 1);
        assertEquals(1, bench.car.ledState);
        // The icon switches to its black variant once the light reports on.
        assertEquals(R.mipmap.icon_head_light_black, image(main.findViewById(R.id.iv_head_light)));
    }

    @Test
    public void es800DriveModeIsSetUnlessCharging() throws Exception {
        KtxFragmentMainActivity main = start("S800T");
        bench.tap(main.findViewById(R.id.iv_drive_mode));
        // The seekbar is found through bench.inWindows, not through main.findViewById, as it opens
        // over the tab after the tap.
        bench.slide(bench.inWindows(R.id.seekbar), true);
        bench.until(() -> car().carRunState.driveingMode == 2);
        assertEquals("2", bench.car.switches.get("DCF"));

        bench.car.chargeFlag = 1;
        bench.car.sendStatus();
        bench.until(() -> car().carRunState.chargeFlag == 1);
        // The same seekbar is slid back while charging; DCF staying at "2" below shows nothing was
        // written.
        bench.slide(bench.inWindows(R.id.seekbar), false);
        assertEquals(main.getString(R.string.charging_disconnect), toast());
        assertEquals("2", bench.car.switches.get("DCF"));
    }

    @Test
    public void es800BatteryLatchOpens() throws Exception {
        KtxFragmentMainActivity main = start("S800T");
        bench.tap(main.findViewById(R.id.iv_battry_lock));
        bench.await(CmdRevEvent.class, e -> e.object.cmd == 6 && e.object.result == 0);
        // The latch is checked on bench.car after the command 6 answer, not on the app's state.
        assertTrue(bench.car.latchOpen);
    }

    @Test
    public void gearChangeKeepsTheSettingsReadAtConnect() throws Exception {
        KtxFragmentMainActivity main = start("S010T");
        bench.tap(main.findViewById(R.id.iv_mode_cut));
        bench.slide(bench.inWindows(R.id.seekbar), true);
        bench.until(() -> car().carRunState.accMode == 2);
        // The new gear is checked on bench.car itself, not only in the app's view of it.
        assertEquals(2, bench.car.accMode);
        // report interval and standby go back as read at connect, not as 0
        assertEquals(30, bench.car.reportInterval);
        assertEquals(10, bench.car.standbyTime);
        // The success toast is checked last, after the vehicle has the new mode.
        assertEquals(main.getString(R.string.modify_successed), toast());
    }

    @Test
    public void liveStatusShowsOnTheTab() throws Exception {
        KtxFragmentMainActivity main = start("S010T");
        bench.car.power = 420;
        bench.car.totalMileage = 5678;
        bench.car.sendStatus();
        // A reported power of 420 reaches the app as 42, a tenth of it; the tab then shows "42%".
        bench.until(() -> car().carRunState.power == 42);
        assertEquals("42%", ((TextView) main.findViewById(R.id.tv_battery_message)).getText().toString());
        // the car shows miles (unit 0): 567.8 km are 340 mi as the tab rounds them
        assertEquals("340", ((TextView) main.findViewById(R.id.tv_total_mile)).getText().toString());
    }

    @Test
    public void ridingLocksThePhoneUntilTheVehicleStops() throws Exception {
        KtxFragmentMainActivity main = start("S010T");
        bench.car.speed = 15;
        bench.car.sendStatus();
        // peekNextStartedActivity leaves the queued intent in place, so bench.follow can still
        // take it; the lambda returns null until an activity start is queued.
        BanRideActivity ban = (BanRideActivity) bench.until(() -> shadowOf(main).peekNextStartedActivity() != null ? bench.follow(main) : null);
        bench.car.speed = 0;
        bench.car.sendStatus();
        // With speed back at 0 the lock screen must finish by itself.
        bench.until(ban::isFinishing);
        bench.closeFinished();

        // the next ride, more than 2 s after the last report (the screen reads the wall clock)
        Thread.sleep(2100);
        bench.car.speed = 15;
        bench.car.sendStatus();
        BanRideActivity next = (BanRideActivity) bench.until(() -> shadowOf(main).peekNextStartedActivity() != null ? bench.follow(main) : null);
        // The second lock screen must stay up while the vehicle still moves at 15.
        assertFalse(next.isFinishing());
    }

    @Test
    public void languageSyncSetsTheDialOnConnect() throws Exception {
        bench = new VehicleBench("S010T");
        // Both preferences are saved before startBound, so they are in place when the vehicle
        // first connects.
        SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).save("languageSync", true);
        SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).save("language_select", "en");
        // A dial style other than the default; it must come back unchanged after the language is
        // written.
        bench.car.dialStyle = 2;
        bench.startBound();
        bench.await(CmdRevEvent.class, e -> e.object.cmd == 24 && e.object.result == 0);
        // Language "en" arrives at the vehicle as dial language 1.
        assertEquals(1, bench.car.dialLanguage);
        assertEquals(2, bench.car.dialStyle);
    }

    @Test
    public void batteryPageReadsTheVehicleAndKeepsItOnTheServer() throws Exception {
        KtxFragmentMainActivity main = start("S010T");
        Activity battery = bench.tapOpen(main, R.id.rl_battery_msg);
        TextView cycles = battery.findViewById(R.id.tv_cycles);
        bench.until(() -> cycles.getText().toString().equals("12"));
        // The character U+2103 is the degree Celsius sign, so 31 reads as 31 degrees Celsius.
        assertEquals("31\u2103", ((TextView) battery.findViewById(R.id.tv_temperature)).getText().toString());
        bench.until(() -> {
            try {
                return ok(api().getBatteryInfo(bench.car.sn)).getCycleNum() == 12;
            } catch (AssertionError e) {
                return false;
            }
        });
        // The cycle count read from the vehicle travels on to the score screen as the string extra
        // "cycles".
        assertEquals("12", bench.tapOpen(battery, R.id.iv_battery_score).getIntent().getStringExtra("cycles"));
    }

    @Test
    public void es800BatteryPageReadsCapacityToo() throws Exception {
        KtxFragmentMainActivity main = start("S800T");
        Activity battery = bench.tapOpen(main, R.id.rl_battery_msg);
        TextView capacity = battery.findViewById(R.id.tv_battery_capacity);
        // Only model S800T shows capacity and rated power; cycles come from the same read as on
        // S010T.
        bench.until(() -> capacity.getText().toString().equals("10400"));
        assertEquals("350", ((TextView) battery.findViewById(R.id.tv_rated_power)).getText().toString());
        assertEquals("12", ((TextView) battery.findViewById(R.id.tv_cycles)).getText().toString());
    }

    @Test
    public void scoreOfTheLastCheckIsShown() throws Exception {
        bench = new VehicleBench("S010T");
        // The binding and the check record are both made on the server before the app starts, so
        // the tab has to fetch the score itself.
        ok(api().bindUserDevice(json("partsCode", bench.car.sn, "type", "device")));
        ok(api().addCarCheckRecord(json("imei", bench.car.sn, "score", "85", "totalNum", "20", "panicNum", "3", "result", "{}", "remark", "")));
        KtxFragmentMainActivity main = bench.startBound();
        TextView score = main.findViewById(R.id.tv_intellect_check);
        // The score text is the number followed by the localized score string.
        bench.until(() -> score.getText().toString().equals("85" + main.getString(R.string.score)));
    }

    @Test
    public void pictureColourIsChosenAndKept() throws Exception {
        KtxFragmentMainActivity main = start("S010T");
        bench.tap(main.findViewById(R.id.iv_car_type));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the third tile of this model is pink, colour 2
        dialog.findViewById(R.id.iv_device_black).performClick();
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        // The chosen colour is kept in two places: locally through ShareUtils and on the server,
        // checked next.
        bench.until(() -> ShareUtils.getDeviceColor(main).equals("2"));
        assertEquals(2, ok(api().getCarMessageByImei(bench.car.sn)).getColor());
        assertEquals(R.mipmap.icon_car_es10_pink, image(main.findViewById(R.id.iv_car_type)));
    }

    @Test
    public void newerFirmwareIsOfferedAfterConnecting() throws Exception {
        bench = new VehicleBench("S010T");
        bench.car.lock = 0;
        // Firmware is published for model S010T, type "0", before the app starts.
        ApiServer.shared().publishFirmware("S010T", "0", "1.0.9", "1.0.9", "faster", false, new byte[64]);
        KtxFragmentMainActivity main = bench.startBound();
        // Other dialogs may be latest first, so the wait goes on until the latest one is an
        // UpdataDialog.
        Dialog offer = bench.until(() -> ShadowDialog.getLatestDialog() instanceof UpdataDialog ? ShadowDialog.getLatestDialog() : null);
        bench.tap(offer.findViewById(R.id.tv_confirm));
        // getNextStartedActivity takes the intent off the queue.
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceUpdateActivity.class.getName(), update.getComponent().getClassName());
        // The update screen gets the same type "0" the firmware was published under.
        assertEquals("0", update.getStringExtra("type"));
    }

    @Test
    public void droppedVehicleIsReconnectedFromTheTab() throws Exception {
        KtxFragmentMainActivity main = start("S010T");
        View logo = main.findViewById(R.id.iv_disconnect_logo);
        bench.car.dropLink();
        bench.until(() -> logo.getVisibility() == View.VISIBLE);
        // Cleared so the await below can only match a command 10 answer from the reconnect, not
        // the one from the first connect.
        bench.events.clear();
        bench.tap(logo);
        // Both must hold together: connected again, and the disconnect logo hidden.
        bench.until(() -> car().isConnected && logo.getVisibility() == View.GONE);
        bench.await(CmdRevEvent.class, e -> e.object.cmd == 10);
    }

    /** The user opens the search screen from the home tab and taps the vehicle it lists. */
    private KtxFragmentMainActivity bindFromSearch() {
        // The vehicle advertises before the home tab opens, so the search screen can list it.
        bench.car.advertise();
        KtxFragmentMainActivity main = bench.open(KtxFragmentMainActivity.class, new Intent());
        Activity search = bench.tapOpen(main, R.id.tv_search_device);
        RecyclerView found = search.findViewById(R.id.rv_device);
        // The first row appears only once the list has items; its cl_item view is what gets
        // tapped.
        bench.tap(bench.until(() -> found.getLayoutManager().findViewByPosition(0)).findViewById(R.id.cl_item));
        // Binding is done once the control fragment exists and is resumed.
        bench.until(() -> main.getControlFragment() != null && main.getControlFragment().isResumed());
        return main;
    }

    @Test
    public void searchScreenBindsTheVehicle() throws Exception {
        bench = new VehicleBench("S010T");
        bench.car.lock = 0;
        // The server marks the vehicle active before binding, so no activation pop-up stands in
        // the way; the next test leaves this out.
        ok(api().changeActivateState(json("imei", bench.car.sn, "activeStatus", "Y", "activeCity", "", "localCountryCode", "CN")));
        KtxFragmentMainActivity main = bindFromSearch();
        // the settings read keeps the broadcast duration and the two connection intervals apart
        BluetoothConfig ble = ((ReportInfo) bench.await(CmdRevEvent.class, e -> e.object.cmd == 10).object.object).bluetoothConfig;
        assertEquals(0, ble.broadDuration);
        assertEquals(20, ble.minConInterval);
        assertEquals(40, ble.maxConInterval);
        assertEquals(bench.car.name, ((TextView) main.findViewById(R.id.tv_car_name)).getText().toString());
        // The server's car list must hold the bound vehicle first, with its serial, model and
        // Bluetooth address.
        DeviceMessageBean bound = ok(api().getUserCarList()).get(0);
        assertEquals(bench.car.sn, bound.getPartsCode());
        assertEquals("S010T", bound.getUserDeviceInfoDto().getDeviceModel());
        assertEquals(bench.car.device.getAddress(), bound.getUserDeviceInfoDto().getMacAddress());
    }

    @Test
    public void newVehicleIsActivatedThenItsSettingsAreRead() throws Exception {
        bench = new VehicleBench("S010T");
        bench.car.lock = 0;
        KtxFragmentMainActivity main = bindFromSearch();
        VechicleControlFragment tab = main.getControlFragment();
        bench.until(tab::isShowPop);
        // The pop-up alone must not activate the vehicle: no frame beginning with AT+OKALC is sent
        // before the user taps.
        assertFalse(bench.frames().stream().anyMatch(f -> f.startsWith("AT+OKALC")));
        View popup = tab.activatePopWindow.getContentView();
        bench.tap(popup.findViewById(R.id.btn_activate));
        bench.until(() -> popup.findViewById(R.id.tv_skip).getVisibility() == View.VISIBLE);
        // After the tap the vehicle, the server and the car list all show the vehicle activated
        // and bound.
        assertEquals(2, bench.car.activate);
        assertEquals("Y", ok(api().forcedActivateState(bench.car.sn)).getActiveStatus());
        assertEquals(bench.car.sn, ok(api().getUserCarList()).get(0).getPartsCode());
        // The settings read, command 10, comes only after activation.
        bench.await(CmdRevEvent.class, e -> e.object.cmd == 10);
        bench.tap(popup.findViewById(R.id.tv_skip));
        assertFalse(tab.isShowPop());

        // later reports leave the vehicle activated: no pop-up again
        bench.car.power = 600;
        bench.car.sendStatus();
        // A reported power of 600 reaches the app as 60; it proves a later report arrived without
        // bringing the pop-up back.
        bench.until(() -> car().carRunState.power == 60);
        assertFalse(tab.isShowPop());
    }

    @Test
    public void deviceListSwitchesToTheOtherVehicle() throws Exception {
        KtxFragmentMainActivity main = start("S010T");
        // A second vehicle of another model, bound to the same user and advertising, to switch to.
        CarStandIn other = VehicleBench.newCar("S020T");
        other.lock = 0;
        VehicleBench.bind(other);
        other.advertise();
        bench.tap(main.findViewById(R.id.tv_car_name));
        RecyclerView cars = bench.until(() -> main.findViewById(R.id.rv_vehicle_message));
        // Row 1 of the list holds the second vehicle, which is switched to.
        bench.tap(bench.row(cars, 1).findViewById(R.id.ll_switch_car));
        bench.until(() -> other.sn.equals(car().sn) && car().isConnected && main.getControlFragment().isResumed());
        // The model check keeps a command 10 answer from the first vehicle from ending the wait.
        bench.await(CmdRevEvent.class, e -> e.object.cmd == 10 && "S020T".equals(car().type));
        assertEquals(other.name, ((TextView) main.findViewById(R.id.tv_car_name)).getText().toString());
    }

    @Test
    public void deviceListReloadedShowsThePartsOfTheVehicleNowInTheFirstRow() throws Exception {
        bench = new VehicleBench("S010T");
        bench.car.lock = 0;
        VehicleBench.bind(VehicleBench.newCar("S200T"));
        KtxFragmentMainActivity main = bench.startBound();
        bench.tap(main.findViewById(R.id.tv_car_name));
        RecyclerView cars = bench.until(() -> main.findViewById(R.id.rv_vehicle_message));
        View first = bench.row(cars, 0);
        // At first the parts list of the first row is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.rv_recycler_part).getVisibility());
        // the user removes the first vehicle, then renames the other, which reloads the list
        bench.tap(first.findViewById(R.id.iv_three_point));
        bench.tap(first.findViewById(R.id.iv_remove_binding));
        // Removing the binding leaves exactly one row.
        bench.until(() -> cars.getAdapter().getItemCount() == 1);
        bench.tap(bench.row(cars, 0).findViewById(R.id.iv_edit_dev_name));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.et_device_name)).setText("Mine");
        bench.tap(rename.findViewById(R.id.btn_confirm));
        bench.until(() -> "Mine".equals(((TextView) bench.row(cars, 0).findViewById(R.id.tv_car_name)).getText().toString()));
        // After the reload, the vehicle now in row 0 shows its parts list.
        assertEquals(View.VISIBLE, bench.row(cars, 0).findViewById(R.id.rv_recycler_part).getVisibility());
    }

    @Test
    public void bleModuleLeftInItsBootLoaderIsOfferedItsFirmware() throws Exception {
        bench = new VehicleBench("S010T");
        ApiServer.shared().publishFirmware("S010T", "0", "1.0.9", "1.0.9", "repair", false, new byte[64]);
        // Bound on the server before start, so launch alone, without startBound, reaches the
        // vehicle.
        VehicleBench.bind(bench.car);
        // an update stopped halfway: only the boot loader answers, as ES010
        bench.car.restartIntoBootLoader();
        KtxFragmentMainActivity main = bench.launch();
        // In the boot loader the offer comes as an STdialog, not as the UpdataDialog of a normal
        // update.
        Dialog offer = bench.until(() -> ShadowDialog.getLatestDialog() instanceof STdialog ? ShadowDialog.getLatestDialog() : null);
        bench.tap(offer.findViewById(R.id.btn_confirm));
        // getNextStartedActivity gives null until the update screen is started.
        Intent update = bench.until(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(DeviceUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("0", update.getStringExtra("type"));
        // The file URL carries the model and type the firmware was published under.
        assertTrue(((FileInfo) update.getParcelableExtra("fileinfo")).url.contains("/files/fw-S010T-0-"));
    }

    @Test
    public void checkFindsTheReportedFaultAndKeepsItsReport() throws Exception {
        KtxFragmentMainActivity main = start("S010T");
        // The file named ES20 is the check video the check screen plays from CHECK_VIDEO_DIR.
        ApiServer.shared().publishFile("ES20", new byte[2048]);
        // a fault of the main controller (fault byte 4, bit 4), meter code 5
        bench.car.faults[4] = 0x10;
        bench.car.faultCode = 5;
        bench.car.sendFaults();
        // The check opens only once the fault codes have reached the app, so the check run sees
        // the fault.
        bench.until(() -> car().reportInfo.info.errCodes != null);
        Activity check = bench.tapOpen(main, R.id.rl_vechicle_check);
        // Media info is registered for the video's path, with a 20000 ms duration, so the player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(FileManager.CHECK_VIDEO_DIR, "ES20").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(20000, 10));
        FakeSurfaceHolder surface = shadowOf((SurfaceView) check.findViewById(R.id.sv_video_player)).getFakeSurfaceHolder();
        // no earlier check: the video plays while the check runs
        bench.until(() -> !surface.getCallbacks().isEmpty());
        // surfaceCreated is called by hand on each registered callback, so the player gets its
        // surface.
        for (SurfaceHolder.Callback c : surface.getCallbacks()) c.surfaceCreated(surface);
        TextView grade = check.findViewById(R.id.tv_result_grade);
        // With this single fault the check grades the vehicle 95.
        bench.until(() -> grade.getText().toString().equals("95"));
        bench.until(() -> {
            // The newest record on the server must carry the same score.
            List<CheckRecordList.RecordsBean> records = ok(api().getCarCheckRecord(json("imei", bench.car.sn, "isNew", "Y"))).getRecords();
            return !records.isEmpty() && records.get(0).getScore() == 95;
        });
        // checked again: the fault counts once, not once per check
        bench.tap(check.findViewById(R.id.tv_retry_check));
        List<CheckRecordList.RecordsBean> both = bench.until(() -> {
            List<CheckRecordList.RecordsBean> records = ok(api().getCarCheckRecord(json("imei", bench.car.sn, "isNew", "N"))).getRecords();
            return records.size() == 2 ? records : null;
        });
        // Both records score 95: the second check did not count the fault a second time.
        assertEquals(95, both.get(0).getScore());
        assertEquals(95, both.get(1).getScore());

        Activity report = bench.tapOpen(check, R.id.tv_look_report);
        // getIntExtra defaults to 0 here, so a missing score extra fails the assertion.
        assertEquals(95, report.getIntent().getIntExtra("score", 0));
        File shots = new File(FileManager.SHOT_PATH);
        // The count is taken before the tap, whether or not the folder exists yet, so the wait
        // checks for exactly one new screenshot.
        int before = shots.exists() ? shots.list().length : 0;
        bench.tap(report.findViewById(R.id.iv_shot));
        bench.until(() -> shots.exists() && shots.list().length == before + 1);
    }
}
