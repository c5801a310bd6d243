/*
 * Drives the vehicle settings screen, the Me tab's device entry, firmware updates and rider
 * authorisation end to end, with a VehicleBench that holds a scripted vehicle, the app's view of
 * it (car()) and the API server (api()). Each screen test builds its bench and starts the bound
 * main screen through settings(), information() or updateScreen(), then taps views and polls with
 * bench.until until the vehicle, the app's device model or the server shows the change.
 * bench.frames() lists the frames the app sent, and its last entry is the newest. The final test
 * calls CarAnalysis directly on reply strings, with no bench.
 */
package com.elrofen.app.blecontrol.view.activity.main.device;

import static com.elrofen.app.blecontrol.Screens.toast;
import static com.elrofen.app.blecontrol.StandInCalls.*;
import static com.elrofen.app.blecontrol.VehicleBench.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.VehicleBench;
import com.elrofen.app.blecontrol.bean.device.carbean.AtmosphereConfig;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.analysis.car.CarAnalysis;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.custom.SwitchView;
import com.elrofen.app.blecontrol.view.dialog.UpdataDialog;
import com.elrofen.app.blecontrol.policy.stble.FwUpgradeService;
import com.elrofen.app.blecontrol.service.DfuService;
import com.elrofen.downloadlib.server.DownloadServer;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The vehicle settings screen's jobs reached from the vehicle tab, against the
 * vehicle and API stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleSettingsJobsTest {
    /**
     * Built by each test or helper; it stays null in the parsing test, which never starts one.
     */
    private VehicleBench bench;
    private KtxFragmentMainActivity main;

    /**
     * Closes the bench after each test; the null check covers the parsing test and any test that
     * failed before building one.
     */
    @After
    public void tearDown() {
        if (bench != null) bench.close();
    }

    /** The settings screen of a powered-on vehicle of this model, opened from its tab. */
    private Activity settings(String model) throws Exception {
        // settings() must create the bench, set the lock and start the app in this order: the
        // vehicle's lock has to be 0 before the app connects, because a locked vehicle makes the
        // screen refuse changes (see settingsAreRefusedWhileLocked).
        bench = new VehicleBench(model);
        bench.car.lock = 0;
        main = bench.startBound();
        return bench.tapOpen(main, R.id.rl_device_set);
    }



    @Test
    public void sportModeIsConfirmedAndShown() throws Exception {
        Activity screen = settings("S010T");
        bench.tap(screen.findViewById(R.id.ll_mode));
        bench.confirm();
        // The app's device model is polled first, so the vehicle's own speedMode is read only
        // after the reply has come back.
        bench.until(() -> car().carRunState.sMode == 1);
        assertEquals(1, bench.car.speedMode);
        assertEquals(screen.getColor(R.color.text_show), ((TextView) screen.findViewById(R.id.tv_sport)).getCurrentTextColor());
    }

    @Test
    public void gearIsSetWithTheSlider() throws Exception {
        Activity screen = settings("S010T");
        // Sliding the gear control with false ends with the vehicle at accMode 0 and a report
        // interval of 30.
        bench.slide(screen.findViewById(R.id.cs_gear), false);
        bench.until(() -> car().carRunState.accMode == 0);
        assertEquals(0, bench.car.accMode);
        assertEquals(30, bench.car.reportInterval);
    }

    @Test
    public void unitIsSwitchedOnVehicleAndServer() throws Exception {
        Activity screen = settings("S010T");
        // the app sends the unit's code (0 / 1) and reads it back by name: the vehicle's miles first
        bench.until(() -> "mile".equals(ok(api().getUserCarList()).get(0).getUserDeviceInfoDto().getUnit()));
        // After the first wait the server holds "mile". The tap flips the vehicle to unit 1, and
        // the server then reads "km".
        bench.tap(screen.findViewById(R.id.ll_unit));
        bench.until(() -> bench.car.unit == 1);
        bench.until(() -> "km".equals(ok(api().getUserCarList()).get(0).getUserDeviceInfoDto().getUnit()));
        assertEquals(screen.getColor(R.color.text_show), ((TextView) screen.findViewById(R.id.tv_metric)).getCurrentTextColor());
    }

    @Test
    public void cruiseControlIsConfirmedButNotInTheEcoGear() throws Exception {
        Activity screen = settings("S010T");
        SwitchView cruise = screen.findViewById(R.id.sv_cruise);
        bench.tap(cruise);
        bench.confirm();
        bench.until(cruise::isOpened);
        assertEquals("1", bench.car.switches.get("DSX"));
        assertEquals(1, car().carRunState.dlccMode);

        // Pushes a status with accMode 0 from the vehicle and waits until the app has taken it, so
        // the second tap meets the new gear.
        bench.car.accMode = 0;
        bench.car.sendStatus();
        bench.until(() -> car().carRunState.accMode == 0);
        // In this gear the tap shows only a warning: no dialog comes up and the vehicle's "DSX"
        // switch keeps its value of "1".
        bench.tap(cruise);
        assertEquals(screen.getString(R.string.gear_e_cruise_warn), toast());
        assertEquals("1", bench.car.switches.get("DSX"));
    }

    @Test
    public void zeroStartIsConfirmedAndSwitched() throws Exception {
        Activity screen = settings("S010T");
        SwitchView start = screen.findViewById(R.id.sv_start);
        bench.tap(start);
        bench.confirm();
        bench.until(start::isOpened);
        assertEquals("1", bench.car.switches.get("SUM"));
        assertEquals(1, car().carRunState.driveMode);
    }

    @Test
    public void brakeLightWarningIsSwitched() throws Exception {
        Activity screen = settings("A010T");
        SwitchView warn = screen.findViewById(R.id.sv_warn);
        bench.tap(warn);
        bench.until(warn::isOpened);
        assertEquals("1", bench.car.switches.get("ALS"));
        assertEquals(1, car().devStateInfo.brakeState);
    }

    @Test
    public void es800DriveModeAndHeadlightLevel() throws Exception {
        Activity screen = settings("S800T");
        bench.slide(screen.findViewById(R.id.cs_drive), true);
        bench.until(() -> car().carRunState.driveingMode == 2);
        assertEquals("2", bench.car.switches.get("DCF"));
        bench.tap(screen.findViewById(R.id.ll_headlight_level));
        bench.until(() -> car().carRunState.lightMode == 1);
        assertEquals(1, bench.car.lightMode);
    }

    @Test
    public void factoryResetRenamesTheVehicleAndRereadsIt() throws Exception {
        Activity screen = settings("S010T");
        // The switch is set beforehand, so its absence after the reset shows that the reset
        // cleared the vehicle's switches.
        bench.car.switches.put("DSX", "1");
        bench.tap(screen.findViewById(R.id.ll_reset));
        bench.confirm();
        // After the reset the app rereads the vehicle, and its name comes back as the serial with
        // "00" appended.
        bench.until(() -> (bench.car.sn + "00").equals(car().name));
        assertEquals(screen.getString(R.string.reset_success), toast());
        assertNull(bench.car.switches.get("DSX"));
        // Passes the newest frame as the assertion message, so a failure prints what was actually
        // sent last.
        assertTrue(bench.frames().get(bench.frames().size() - 1), bench.frames().get(bench.frames().size() - 1).startsWith("AT+OKALC"));
    }

    @Test
    public void settingsAreRefusedWhileLocked() throws Exception {
        Activity screen = settings("S010T");
        // The lock changes after the screen is open, so the refusal comes from the status the
        // vehicle pushes and not from the state it had at connection.
        bench.car.lock = 1;
        bench.car.sendStatus();
        bench.until(() -> car().carRunState.lock == 1);
        bench.tap(screen.findViewById(R.id.ll_mode));
        assertEquals(screen.getString(R.string.lock_tips), toast());
        bench.tap(screen.findViewById(R.id.ll_unit));
        assertEquals(screen.getString(R.string.lock_tips), toast());
        // Neither refused tap may send a frame beginning "AT+OKECP" to the vehicle.
        assertFalse(bench.frames().stream().anyMatch(f -> f.startsWith("AT+OKECP")));
    }

    @Test
    public void dialStyleIsReadThenChanged() throws Exception {
        // Built by hand rather than through settings(), because dialStyle has to be set before the
        // app connects and reads it. Style 2 is shown as "classic".
        bench = new VehicleBench("S010T");
        bench.car.lock = 0;
        bench.car.dialStyle = 2;
        main = bench.startBound();
        Activity screen = bench.tapOpen(main, R.id.rl_device_set);
        TextView style = screen.findViewById(R.id.tv_dial_style);
        bench.until(() -> style.getText().toString().equals(screen.getString(R.string.classic)));
        bench.tap(screen.findViewById(R.id.rl_dial_style));
        // The request is peeked rather than taken, so follow() can still open the dial screen
        // while the intent stays available for receiveResult below.
        Intent request = shadowOf(screen).peekNextStartedActivity();
        Activity dial = bench.follow(screen);
        bench.tap(dial.findViewById(R.id.ll_science));
        bench.tap(dial.findViewById(R.id.btn_set));
        bench.until(() -> bench.car.dialStyle == 1);
        bench.tap(dial.findViewById(R.id.iv_back));
        // Passes the dial screen's result code and intent back to the settings screen by hand,
        // which then shows "science" for style 1.
        shadowOf(screen).receiveResult(request, shadowOf(dial).getResultCode(), shadowOf(dial).getResultIntent());
        assertEquals(screen.getString(R.string.science), style.getText().toString());
    }

    @Test
    public void dialLanguageIsSet() throws Exception {
        Activity screen = settings("S010T");
        Activity language = bench.tapOpen(screen, R.id.ll_dial_language);
        bench.tap(language.findViewById(R.id.rb_german));
        bench.until(() -> bench.car.dialLanguage == 2);
        // Waits on both the vehicle and the app's model, so the reopened screen has a language to
        // show.
        bench.until(() -> car().dialStyleInfo.language == 2);
        // opened again, the screen shows the language the dial has
        Activity again = bench.tapOpen(screen, R.id.ll_dial_language);
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_german)).isChecked());
    }

    @Test
    public void ambientLightIsReadThenSet() throws Exception {
        Activity screen = settings("S010T");
        Activity light = bench.tapOpen(screen, R.id.rl_ambient_light);
        // The standby colour arriving in the app's model shows that the light screen has read the
        // vehicle before the tap.
        bench.until(() -> "0000ff".equals(car().atmosphereInfo.colorStandby));
        // the ride light flashes (2); a tap makes it cycle (3)
        bench.tap(light.findViewById(R.id.ll_ride_light_mode));
        bench.until(() -> car().atmosphereInfo.modeRide == 3);
        // The ride mode is held in row 1, column 0 of the vehicle's atmosphere table.
        assertEquals("3", bench.car.atmosphere[1][0]);
        assertEquals(light.getString(R.string.set_success), toast());
    }

    @Test
    public void nfcKeysAreListedAndRenamed() throws Exception {
        Activity screen = settings("S010T");
        // The key is put on the server before the list opens, so it is row 0 of the list the
        // screen loads.
        ok(api().addDeviceNfc(json("deviceImei", bench.car.sn, "name", "Key 1", "nfcNo", "1")));
        Activity keys = bench.tapOpen(screen, R.id.ll_nfc);
        bench.tap(bench.row(keys.findViewById(R.id.rv_nfc_key), 0).findViewById(R.id.ll_nfc_key));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_name)).setText("Front door");
        bench.tap(name.findViewById(R.id.btn_confirm));
        // Polls the server's list until its first key carries the new name.
        bench.until(() -> "Front door".equals(ok(api().getDeviceNfcList(json("deviceImei", bench.car.sn))).get(0).getAsJsonObject().get("name").getAsString()));
    }

    @Test
    public void nfcCardIsLearntAndKept() throws Exception {
        Activity screen = settings("S010T");
        Activity keys = bench.tapOpen(screen, R.id.ll_nfc);
        Activity add = bench.tapOpen(keys, R.id.iv_nfc_add);
        bench.tap(add.findViewById(R.id.btn_start_check));
        // Waits for the vehicle's reply to command 35 before the card is tapped, so the card is
        // presented while the app is waiting for one.
        bench.await(CmdRevEvent.class, e -> e.object.cmd == 35);
        bench.car.tapNfcCard("04A1B2C3");
        bench.until(() -> !ok(api().getDeviceNfcList(json("deviceImei", bench.car.sn))).isEmpty());
        // The learnt card is stored under key 1 on the vehicle and is also saved to the server.
        assertEquals("04A1B2C3", bench.car.nfcKeys.get(1));
        // The app's last frame has to start with "AT+OKLNM=OKAIYLBT,0,".
        bench.until(() -> bench.frames().get(bench.frames().size() - 1).startsWith("AT+OKLNM=OKAIYLBT,0,"));
    }

    @Test
    public void firmwareIsCheckedByHand() throws Exception {
        Activity screen = settings("S020T");
        TextView version = screen.findViewById(R.id.tv_version);
        // The firmware is published after the screen has opened, so only the tap below can find
        // it. Its type "1" is the type the update intent has to carry.
        ApiServer.shared().publishFirmware("S020T", "1", "2.2.0", "2.2.0", "smoother", false, new byte[64]);
        // Clears earlier events, so the await only matches a report for command 87 that the tap
        // caused.
        bench.events.clear();
        bench.tap(screen.findViewById(R.id.ll_version));
        bench.await(CmdReportEvent.class, e -> e.revResult.cmd == 87);
        bench.until(() -> version.getText().toString().equals(screen.getString(R.string.has_version)));
        // Once a newer version is shown, the second tap on the same row opens the confirm dialog
        // instead of checking again.
        bench.tap(screen.findViewById(R.id.ll_version));
        bench.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        Intent update = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("1", update.getStringExtra("type"));
    }

    @Test
    public void powerModelIsSwitchedOffBeforeItsUpdate() throws Exception {
        // Published before the screen opens, so the screen finds the update without a tap.
        ApiServer.shared().publishFirmware("S200T", "0", "1.1.0", "1.1.0", "fixes", false, new byte[64]);
        Activity screen = settings("S200T");
        TextView version = screen.findViewById(R.id.tv_version);
        bench.until(() -> version.getText().toString().equals(screen.getString(R.string.has_version)));
        bench.tap(screen.findViewById(R.id.ll_version));
        bench.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        bench.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Confirming the update of this model leaves the vehicle locked (lock 1) by the time the
        // update screen starts.
        assertEquals(1, bench.car.lock);
        assertEquals(DeviceUpdateActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vehicleIsUnboundAndTheAppGoesHome() throws Exception {
        Activity screen = settings("S010T");
        bench.tap(screen.findViewById(R.id.ll_unbind));
        // bench.until returns the first non-null intent. It must be the main screen, started with
        // autoConnect false.
        Intent home = bench.until(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(KtxFragmentMainActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("autoConnect", true));
        assertTrue(ok(api().getUserCarList()).isEmpty());
        // Unbinding also empties the user's car list on the server and drops the connection to the
        // vehicle.
        bench.until(() -> !car().isConnected);
    }

    /** The vehicle's entry in the device list of the Me tab. */
    private Activity information(String model) throws Exception {
        bench = new VehicleBench(model);
        bench.car.lock = 0;
        main = bench.startBound();
        bench.tap(main.findViewById(R.id.ll_person));
        // Waits until the Me tab has inflated its device list, and receives that list from
        // bench.until.
        RecyclerView devices = bench.until(() -> main.findViewById(R.id.rv_person_device));
        bench.tap(bench.row(devices, 0).findViewById(R.id.cl_item));
        return bench.follow(main);
    }

    @Test
    public void deviceInformationIsShown() throws Exception {
        Activity info = information("S010T");
        assertEquals(bench.car.sn, ((TextView) info.findViewById(R.id.tv_car_vin)).getText().toString());
        assertEquals(bench.car.name, ((TextView) info.findViewById(R.id.tv_car_name)).getText().toString());
        // The first entry of the vehicle's versions is the one shown as the meter version.
        assertEquals(bench.car.versions[0], ((TextView) info.findViewById(R.id.tv_meter_version)).getText().toString());
    }

    @Test
    public void vehicleIsRenamedOnItAndOnTheServerButNotEmpty() throws Exception {
        Activity info = information("S010T");
        Intent request = shadowOf(info).peekNextStartedActivity();
        Activity rename = bench.tapOpen(info, R.id.rl_name_change);
        EditText name = rename.findViewById(R.id.et_name_show);
        name.setText("");
        // With an empty name, saving only shows the name_empty toast and the screen stays open.
        bench.tap(rename.findViewById(R.id.btn_save));
        assertEquals(rename.getString(R.string.name_empty), toast());
        name.setText("Scoot1");
        bench.tap(rename.findViewById(R.id.btn_save));
        // A valid name finishes the screen. The name reaches the vehicle's "NAM" switch, the
        // server's partsName, the info screen and the app's model.
        bench.until(rename::isFinishing);
        assertEquals("Scoot1", bench.car.switches.get("NAM"));
        assertEquals("Scoot1", ok(api().getUserCarList()).get(0).getPartsName());
        assertEquals("Scoot1", ((TextView) info.findViewById(R.id.tv_car_name)).getText().toString());
        assertEquals("Scoot1", car().name);
    }

    /** The firmware the server offers after connecting, taken from the offer to the update screen. */
    private Activity updateScreen(String model, String type, byte[] image) throws Exception {
        bench = new VehicleBench(model);
        bench.car.lock = 0;
        // Version 9.9.9 is published before the app connects, so the check after connecting offers
        // it in an UpdataDialog.
        ApiServer.shared().publishFirmware(model, type, "9.9.9", "9.9.9", "new", false, image);
        main = bench.startBound();
        // Polls until the newest dialog is the update offer, since other dialogs may be shown
        // first.
        Dialog offer = bench.until(() -> ShadowDialog.getLatestDialog() instanceof UpdataDialog ? ShadowDialog.getLatestDialog() : null);
        bench.tap(offer.findViewById(R.id.tv_confirm));
        Activity update = bench.follow(main);
        // Runs the download service, so the image is fetched before the helper returns the update
        // screen.
        bench.run(DownloadServer.class);
        return update;
    }

    /**
     * Fills the array with i*7 truncated to a byte: for example i=37 gives 259, stored as 3. Equal
     * sizes give equal content, so the Nordic test can rebuild the expected image.
     */
    private static byte[] image(int size) {
        byte[] image = new byte[size];
        for (int i = 0; i < size; i++) image[i] = (byte) (i * 7);
        return image;
    }

    @Test
    public void bleModuleIsFlashedThroughItsStBootLoader() throws Exception {
        byte[] image = image(1000);
        Activity update = updateScreen("S030T", "0", image);
        // The flashing service for this model is run by hand, and the test then waits for the
        // success screen.
        bench.run(FwUpgradeService.class);
        bench.until(() -> shadowOf(update).peekNextStartedActivity() != null);
        assertArrayEquals(image, bench.car.firmware);
        assertEquals(UpdataSuccessfulActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodixModuleIsFlashedAfterItsRestart() throws Exception {
        Activity update = updateScreen("S010H", "0", image(9000));
        TextView progress = update.findViewById(R.id.tv_load_progress);
        bench.until(() -> shadowOf(update).peekNextStartedActivity() != null);
        assertEquals("100%", progress.getText().toString());
        // A frame starting "AT+OKCCC=OKAIYLBT,10,11,11," must have been sent during the update,
        // and progress reads "100%" before success.
        assertTrue(bench.frames().stream().anyMatch(f -> f.startsWith("AT+OKCCC=OKAIYLBT,10,11,11,")));
        assertEquals(UpdataSuccessfulActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nordicUpdateStartsItsServiceAndFollowsItsProgress() throws Exception {
        Activity update = updateScreen("S205T", "0", image(500));
        Intent dfu = bench.started(DfuService.class);
        assertEquals(bench.car.device.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The library's service is given the vehicle's address and a path to a file holding
        // exactly the downloaded image.
        assertArrayEquals(image(500), Files.readAllBytes(new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));
        // what the library's service reports while it works
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(update);
        // These broadcasts carry the same device address as the DFU start, and 40 is shown as
        // "40%". PROGRESS_COMPLETED then leads to the success screen.
        broadcasts.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, 40)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, bench.car.device.getAddress()));
        TextView progress = update.findViewById(R.id.tv_load_progress);
        bench.until(() -> progress.getText().toString().equals("40%"));
        broadcasts.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, bench.car.device.getAddress()));
        bench.until(() -> shadowOf(update).peekNextStartedActivity() != null);
        assertEquals(UpdataSuccessfulActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void controllerIsFlashedOverTheVehicleLink() throws Exception {
        // a length package: header byte 5 gives the size in KB
        byte[] image = new byte[128 + 2048];
        // A size of 2 KB matches the 2048 bytes that follow the 128-byte header.
        image[5] = 2;
        // a model of its own: the server offers every newer firmware of the model, and another
        // test's BLE release for the S030T would come first
        Activity update = updateScreen("S020H", "1", image);
        bench.until(() -> shadowOf(update).peekNextStartedActivity() != null);
        assertTrue(bench.car.upgradeDone);
        // After this image the vehicle reports the upgrade done and a packet count of 16.
        assertEquals(16, bench.car.upgradePacket);
        assertEquals(UpdataSuccessfulActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }

    /** The address book: contact 7, "Ann", with one number. */
    public static class AddressBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The phone query of the Contacts API uses a /data/phones path, while the picked
            // contact URI /contacts/7 takes the other branch.
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(phones ? new Object[]{"+86 139-0000-7777"} : new Object[]{"7", "Ann"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void otherRidersAreAuthorisedFromTheAddressBook() throws Exception {
        bench = new VehicleBench("S010T");
        main = bench.startBound();
        bench.tap(main.findViewById(R.id.ll_person));
        // Waits for both the authorization row and the first device row, so the riders screen
        // opens with a vehicle to authorise.
        bench.until(() -> main.findViewById(R.id.ll_authorization) != null);
        bench.until(() -> bench.row(main.findViewById(R.id.rv_person_device), 0) != null);
        Activity riders = bench.tapOpen(main, R.id.ll_authorization);
        bench.tap(riders.findViewById(R.id.sv_device_change));
        bench.until(() -> riders.findViewById(R.id.cl_user_device_opera).getVisibility() == View.VISIBLE);
        // Turning the switch on is stored on the server as authOption "Y".
        assertEquals("Y", ok(api().getUserInfo(bench.user.getId())).getAuthOption());

        // The provider and the READ_CONTACTS permission are set up before the add tap, so the app
        // can read the contact when the pick result comes back.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(riders.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        bench.tap(riders.findViewById(R.id.ll_device_add));
        Intent pick = shadowOf(riders).getNextStartedActivity();
        // Answers the contact picker with contact 7. The app then queries the provider for the
        // name and the number.
        shadowOf(riders).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + ContactsContract.AUTHORITY + "/contacts/7")));
        RecyclerView list = riders.findViewById(R.id.rv_user_device);
        bench.until(() -> list.getAdapter().getItemCount() == 1);
        // "+86 139-0000-7777" is shown as "13900007777", with the country prefix and the
        // separators removed, and the contact's name is sent to the server.
        assertEquals("13900007777", ((TextView) bench.row(list, 0).findViewById(R.id.tv_user_phone)).getText().toString());
        assertEquals("Ann", ok(api().authRelationList(bench.car.sn)).get(0).getAuthName());

        bench.tap(bench.row(list, 0).findViewById(R.id.tv_cancel));
        // Cancelling removes the row and the authorisation on the server.
        bench.until(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(ok(api().authRelationList(bench.car.sn)).isEmpty());
    }

    @Test
    public void readRepliesFillTheVehicleAndShortOrMismatchedOnesAreRefused() {
        CarDevice vehicle = new CarDevice();
        vehicle.type = "S010T";
        // CarAnalysis writes parsed values into the current device, so the vehicle is registered
        // before any reply is parsed.
        OkDeviceManagerUtils.getInstance().setCurrentCarDevice(vehicle);
        String channel = "00002c01-0000-1000-8000-00805f9b34fb";
        // A full dial-style reply has eleven fields. It parses as command 32 with style 2 and
        // language 1.
        RevResult style = new CarAnalysis(channel, "+RESP:OKSTY=2,classic,minimal,science,classic,0,0,0,0,1,1$").analysis();
        assertEquals(32, style.cmd);
        assertEquals(2, vehicle.dialStyleInfo.curStyle);
        assertEquals(1, vehicle.dialStyleInfo.language);
        // A result of 1 marks a refused reply: here a dial-style reply with too few fields, and
        // the two read replies below.
        assertEquals(1, new CarAnalysis(channel, "+RESP:OKSTY=2,classic,minimal$").analysis().result);
        assertEquals(1, new CarAnalysis(channel, "+RESP:OKCPA=87,10400$").analysis().result);
        assertEquals(1, new CarAnalysis(channel, "+RESP:OKATL=1,ffffff,50$").analysis().result);

        // a light setting is taken only when the reply echoes what was sent
        AtmosphereConfig sent = vehicle.reportInfo.atmosphereConfig;
        sent.mode = 1;
        sent.style = 3;
        sent.color = "00FF00";
        sent.speed = 30;
        // The reply matches the sent mode 1, style 3, colour and speed 30, and its colour matches
        // in lower case too. It is accepted with result 0 and ride mode 3.
        assertEquals(0, new CarAnalysis(channel, "+ACK:OKATL=1,1,3,00ff00,30,0007$").analysis().result);
        assertEquals(3, vehicle.atmosphereInfo.modeRide);
        // A style of 2 differs from the 3 that was sent, so the reply is refused with result 4 and
        // ride mode stays 3.
        assertEquals(4, new CarAnalysis(channel, "+ACK:OKATL=1,1,2,00ff00,30,0008$").analysis().result);
        assertEquals(3, vehicle.atmosphereInfo.modeRide);
    }
}
