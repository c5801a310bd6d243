/*
 * Drives helmet features under Robolectric, from the tab's buttons and screens through the app's
 * Bluetooth path to a HelmetStandIn whose fields the tests read back. A helmet is bound on the
 * server and recorded as found through SearchConnectDeviceModel, then the launcher opens its tab.
 * Most tests start from connectedHelmetTab, which waits for the helmet's battery report, then open
 * a screen with fromMenu and confirm choices with choose. Results are checked in three places: the
 * helmet's own fields, the current helmet in OkDeviceManagerUtils, and the server's car list.
 * Vehicle tests add a CarStandIn that carries the helmet and reach it from the device list.
 */
package com.elrofen.app.blecontrol.view.fragment;

import static com.elrofen.app.blecontrol.Screens.toast;
import static com.elrofen.app.blecontrol.StandInCalls.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.VehicleBench;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdResultEvent;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.mvp.model.activity.SearchConnectDeviceModel;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.policy.stble.FwUpgradeService;
import com.elrofen.app.blecontrol.standin.CarStandIn;
import com.elrofen.app.blecontrol.standin.HelmetStandIn;
import com.elrofen.app.blecontrol.util.AudioUtil;
import com.elrofen.app.blecontrol.util.ColorUtils;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.main.add.SearchConnectDevicieActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.HelmetConfigActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.HelmetHeadSetActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.HelmetLightActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.HelmetRideAcitivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.HelmetUserDefinedActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.UnBindHelmetActivity;
import com.elrofen.app.blecontrol.view.custom.LedDIYView;
import com.elrofen.app.blecontrol.view.dialog.helmetUpdateDialog;
import com.elrofen.downloadlib.server.DownloadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The helmet jobs (its tab, and pairing and renaming for the helmet) from the launcher and the
 * helmet tab or the device list, through BleService to the helmet stand-in and to the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HelmetJobsTest extends PartJobs {

    /** The API stand-in lives through the run: each test has a helmet of its own. */
    private static int count;
    /**
     * count is static, so it keeps rising over the run. The helmet id's last byte is ++count, so
     * each test instance gets its own helmet: the first gets 1, the next 2. The cast to byte
     * repeats values after 256 instances.
     */
    private final HelmetStandIn helmet = new HelmetStandIn("C0:00:00:00:10:01", new byte[]{0x10, 0, 0, 0, 0, (byte) ++count});

    /** A helmet bound through the search screen is the newest device; the launcher opens its tab. */
    private KtxFragmentMainActivity helmetTab(String mobile) {
        // Binding comes first, so the helmet is the newest device when the launcher runs.
        bindHelmet(mobile);
        return launch();
    }

    private void bindHelmet(String mobile) {
        // The account is registered, the helmet's serial is bound on the server, and then
        // setHelmetInfo records the HelemetDevice filled by found() from the helmet. This is the
        // same record the search screen leaves.
        register(mobile);
        ok(api().bindUserDevice(json("partsCode", helmet.sn, "type", "helmet")));
        ok(new SearchConnectDeviceModel().setHelmetInfo(found(new HelemetDevice(), helmet)));
    }

    /** The helmet tab after the user connected the helmet and its state came in. */
    private KtxFragmentMainActivity connectedHelmetTab(String mobile) {
        KtxFragmentMainActivity main = helmetTab(mobile);
        // The status icon starts the connection. The battery text reading "76" shows the helmet's
        // report has arrived and been shown, so later steps find it connected.
        tap(main.findViewById(R.id.iv_hc_status));
        waitFor(() -> text(main, R.id.tv_power_number).equals("76"));
        return main;
    }

    /** An entry of the helmet tab's menu, and the screen it opens. */
    private <T extends Activity> T fromMenu(KtxFragmentMainActivity main, int entry, Class<T> screen) {
        // The menu is a popup window, so the entry is looked up in the latest popup registered
        // with the application, not in the activity.
        tap(main.findViewById(R.id.iv_pop_right));
        tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(entry));
        return opened(screen);
    }

    /** Checks a choice and taps the confirm icon of the page it is on. */
    private static void choose(Activity screen, int choice, int confirm) {
        // The confirm icon is looked up in the radio button's grandparent, the page holding both.
        // This assumes the nesting button, then group, then page, and an extra layer would make
        // findViewById return null.
        View option = screen.findViewById(choice);
        ((RadioButton) option).setChecked(true);
        tap(((View) option.getParent().getParent()).findViewById(confirm));
    }

    @Test
    public void launcherOpensTheHelmetTabWhichConnectsAndReports() {
        KtxFragmentMainActivity main = helmetTab("13700000001");
        assertEquals(6, MyApplication.DEVICE_PAGE);
        HelemetDevice current = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
        // The launcher makes the bound helmet the current helmet and shows its status icon for
        // connecting.
        assertEquals(helmet.sn, current.sn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_hc_status).getVisibility());

        tap(main.findViewById(R.id.iv_hc_status));
        // The connect attempt posts a BleDevConResultEvent, and the test waits for one with code 1
        // before reading the tab.
        await(BleDevConResultEvent.class, e -> e.code == 1);
        // the helmet's report and the config and state polls: the tab shows battery and hours
        waitFor(() -> text(main, R.id.tv_power_number).equals("76"));
        assertEquals("7.6", text(main, R.id.tv_head_time));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_hc_power).getVisibility());
        // and the state goes to the server
        waitFor(() -> {
            // The server's first car entry carries the helmet's state. The hours are compared
            // exactly with 7.6f, and the main software version is "3".
            DeviceMessageBean.HelmetBean h = ok(api().getUserCarList()).get(0).getHelmet();
            return h.getBatteryCapacity() == 76 && h.getDurationHour() == 7.6f && "3".equals(h.getMainSoftVersion());
        });
    }

    @Test
    public void helmetIsSwitchedOffFromItsTab() {
        KtxFragmentMainActivity main = connectedHelmetTab("13700000002");
        // Power-off is confirmed by a successful CmdResultEvent for command 49.
        tap(main.findViewById(R.id.iv_hc_power));
        // the send is reported under the power command's own number
        await(CmdResultEvent.class, e -> e.cmd == 49 && e.isSuccess);
        // The status icon comes back and the power icon is hidden, and the helmet's poweredOn flag
        // is false. A BleDevConResultEvent with code 3 follows.
        waitFor(() -> main.findViewById(R.id.iv_hc_status).getVisibility() == View.VISIBLE);
        assertFalse(helmet.poweredOn);
        assertEquals(View.GONE, main.findViewById(R.id.iv_hc_power).getVisibility());
        await(BleDevConResultEvent.class, e -> e.code == 3);
    }

    @Test
    public void headlightModeAndBrightnessReachTheHelmet() {
        KtxFragmentMainActivity main = connectedHelmetTab("13700000003");
        HelmetLightActivity light = fromMenu(main, R.id.ll_headlight, HelmetLightActivity.class);
        // the helmet flashes both sides (1); the user picks breathing
        assertTrue(((RadioButton) light.findViewById(R.id.rb_double_mode)).isChecked());
        // back on the mode page from another page, the preview shows that mode again
        ViewPager pages = light.findViewById(R.id.mViewPager);
        // Moving to page 1 and back to page 0 must restore the preview's mMode to the helmet's
        // mode (1). It is read by reflection because the field is private.
        pages.setCurrentItem(1);
        pages.setCurrentItem(0);
        assertEquals(1, (int) ReflectionHelpers.getField(light.findViewById(R.id.flv), "mMode"));
        choose(light, R.id.rb_breathe_mode, R.id.iv_mode_status);
        // Each choice is checked twice: first that the helmet took it (frontDriveState 0), then
        // that the app's stored report was updated from the helmet.
        waitFor(() -> helmet.frontDriveState == 0);
        waitFor(() -> OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveState == 0);

        ((SeekBar) light.findViewById(R.id.sb_real_light)).setProgress(40);
        tap(light.findViewById(R.id.iv_luminance_status));
        waitFor(() -> helmet.frontLight == 40);
        waitFor(() -> OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontLight == 40);
        assertNull(toast());
    }

    @Test
    public void rearLightPictureAndBrakePictureReachTheHelmet() {
        KtxFragmentMainActivity main = connectedHelmetTab("13700000004");
        HelmetLightActivity light = fromMenu(main, R.id.ll_headlight, HelmetLightActivity.class);
        // The rear-light page is shown by index, and its views exist only once its fragment is
        // attached, hence the wait for rb_after_firework.
        light.showFragment(1);
        waitFor(() -> light.findViewById(R.id.rb_after_firework) != null);
        choose(light, R.id.rb_after_firework, R.id.iv_after_ride_status);
        waitFor(() -> helmet.rearDriveState == 2);
        // The brake picture is confirmed on its own page, and the rear choice (2) is still held
        // afterwards.
        choose(light, R.id.rb_filled_mode, R.id.iv_brake_status);
        waitFor(() -> helmet.warningState == 1);
        waitFor(() -> OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.warningState == 1);
        assertEquals(2, OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveState);

        // a DIY pattern, flashing: the helmet holds its four pages and the mode
        tap(light.findViewById(R.id.tv_user_defined));
        HelmetUserDefinedActivity diy = opened(HelmetUserDefinedActivity.class);
        ((LedDIYView) diy.findViewById(R.id.led_diy_view)).setPositionColor(0, 0, Color.RED);
        tap(diy.findViewById(R.id.tv_mode_flicker));
        waitFor(() -> helmet.diyMode == 1);
        tap(diy.findViewById(R.id.btn_save));
        // Saving writes four pages to the helmet. The wait also needs the success toast, so the
        // pages are complete before they are read.
        waitFor(() -> helmet.diyPages.size() == 4 && diy.getString(R.string.modify_success).equals(toast()));
        // An unpainted page is 24 LEDs of "000000", so 144 hex characters.
        String unpainted = String.join("", Collections.nCopies(24, "000000"));
        // Page key 1 starts with red, converted to GRB and scaled by the helmet's rearLight
        // brightness, followed by the other 23 unpainted LEDs (substring(6) drops one LED). Page
        // key 4 stays fully unpainted.
        assertEquals(ColorUtils.changeDIYColorLight(helmet.rearLight, ColorUtils.rgbToGrb(Color.RED)) + unpainted.substring(6), helmet.diyPages.get(1));
        assertEquals(unpainted, helmet.diyPages.get(4));
        assertEquals(1, helmet.diyMode);
    }

    @Test
    public void ridingAndReturnModesReachTheHelmet() {
        KtxFragmentMainActivity main = connectedHelmetTab("13700000005");
        HelmetRideAcitivity ride = fromMenu(main, R.id.ll_riding_set, HelmetRideAcitivity.class);
        choose(ride, R.id.rb_ride_night, R.id.iv_mode_status);
        // Night ride mode sets showMode to 1. The manual return choice then sets turnOnMode to 1
        // and leaves showMode at 1, so each confirm sends only its own setting.
        waitFor(() -> helmet.showMode == 1);
        choose(ride, R.id.rb_rf_manual, R.id.iv_mode_status);
        waitFor(() -> helmet.turnOnMode == 1);
        assertEquals(1, helmet.showMode);
        // the tab shows the modes the helmet reports
        waitFor(() -> text(main, R.id.tv_ride_mode).equals(main.getString(R.string.night_time)));
        assertEquals(main.getString(R.string.helemet_rf_manual), text(main, R.id.tv_rf_mode));
    }

    @Test
    public void connectedHeadsetTakesTheVolumeSetOnItsScreen() {
        // the helmet's headset, known to the server, is bonded and connected to the phone
        bindHelmet("13700000006");
        // The headset is a separate address, made bonded and connected. The server records it as
        // the helmet's voiceMacAddress, so the app can match the two.
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:00:00:00:10:99");
        shadowOf(headset).setConnected(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(headset));
        ok(api().updateHelmetInfo(json("helmetCode", helmet.sn, "voiceMacAddress", headset.getAddress())));
        KtxFragmentMainActivity main = launch();
        tap(main.findViewById(R.id.iv_hc_status));
        waitFor(() -> text(main, R.id.tv_power_number).equals("76"));

        HelmetHeadSetActivity headsetScreen = fromMenu(main, R.id.ll_head_set, HelmetHeadSetActivity.class);
        SeekBar volume = headsetScreen.findViewById(R.id.sb_voice_setting);
        // The volume bar is enabled only here, with the headset connected.
        assertTrue(volume.isEnabled());
        volume.setProgress(3);
        // setProgress does not end a drag, so the release is delivered to the listener by hand,
        // and that sets the media volume.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(3, AudioUtil.getInstance(app()).getMediaVolume());
    }

    @Test
    public void helmetFirmwareIsDownloadedAndUploadedToItsBootLoader() throws Exception {
        byte[] image = new byte[100];
        // A repeatable image of 7 * i cut to a byte. For example, i = 40 gives 280, stored as 24.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (7 * i);
        // Firmware is published for two parts of the helmet type, each with version 4 and the same
        // image.
        server.publishFirmware(helmet.type, "0", "4", "4", "lights", false, image);
        server.publishFirmware(helmet.type, "1", "4", "4", "sound", false, image);
        KtxFragmentMainActivity main = connectedHelmetTab("13700000007");
        tap(main.findViewById(R.id.iv_ota_update));
        // Only one update prompt is shown for both parts, and it shows "v4".
        Dialog update = until(() -> ShadowDialog.getLatestDialog() instanceof helmetUpdateDialog ? ShadowDialog.getLatestDialog() : null);
        // both parts have an update: one prompt
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof helmetUpdateDialog).count());
        assertEquals("v4", ((TextView) update.findViewById(R.id.tv_content_version)).getText().toString());
        tap(update.findViewById(R.id.hp_progress));
        // Robolectric does not run started services by itself. The download service and then the
        // upgrade service are built from the intents the app started and run by hand, in that
        // order.
        Robolectric.buildService(DownloadServer.class, started(DownloadServer.class)).create().startCommand(0, 1);
        // downloaded: HELM 0x66 sends the helmet into its boot loader, which the ST update finds
        Robolectric.buildService(FwUpgradeService.class, started(FwUpgradeService.class)).create().startCommand(0, 2);
        // The helmet ends up holding the exact image. The dialog's title then switches to the
        // up-to-date text.
        waitFor(() -> helmet.firmware != null);
        assertArrayEquals(image, helmet.firmware);
        waitFor(() -> ((TextView) update.findViewById(R.id.tv_title)).getText().toString()
                .equals(main.getString(R.string.helmet_current_new_version)));
    }

    @Test
    public void helmetIsPairedWithTheVehicleFromTheDeviceList() {
        bindHelmet("13700000008");
        // The vehicle's id ends in the current count without incrementing, so it matches this
        // test's helmet number.
        CarStandIn car = new CarStandIn("S010T", "C0:00:00:00:20:01", new byte[]{0x20, 0, 0, 0, 0, (byte) count});
        // The helmet is in the vehicle's reach and advertising, which is what lets the part search
        // list it.
        car.inReach.add(helmet);
        helmet.advertise();
        KtxFragmentMainActivity main = vehicleList(car);
        // the vehicle's row offers to add a part: the search lists the parts nearby
        tap(inRow(main, "MyCar", R.id.cl_add_view));
        Intent search = started(SearchConnectDevicieActivity.class);
        // Adding from a vehicle row opens the search with fromType 2.
        assertEquals(2, search.getIntExtra("fromType", 0));
        SearchConnectDevicieActivity page = Robolectric.buildActivity(SearchConnectDevicieActivity.class, search).setup().get();
        // The helmet's search item is picked by its serial, shown in tv_mac.
        tap(find(page.getWindow().getDecorView(), R.id.cl_item, v -> helmet.sn.equals(text(v, R.id.tv_mac))));

        // Picking the helmet pairs it on the vehicle and on the server, then closes the search.
        // The server's "device" entry is marked paired and names the helmet.
        waitFor(page::isFinishing);
        assertEquals(helmet, car.helmet);
        DeviceMessageBean vehicle = ok(api().getUserCarList()).stream().filter(b -> b.getType().equals("device")).findFirst().get();
        assertTrue(vehicle.isPair());
        assertEquals(helmet.sn, vehicle.getHelmet().getHelmetCode());
        // the vehicle reports the helmet with it
        waitFor(() -> OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect);
        assertTrue(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected);
        // and relays its report: the helmet's settings, from its item in the refreshed row, show its battery
        tap(find(main.getWindow().getDecorView(), R.id.cl_item, v -> helmet.sn.equals(text(v, R.id.tv_mac))));
        HelmetConfigActivity config = opened(HelmetConfigActivity.class);
        waitFor(() -> text(config, R.id.tv_helmet_power).equals("76"));
    }

    @Test
    public void connectedHelmetKeepsItsRenameInTheDeviceListAfterTheRowBeforeItIsRemoved() {
        register("13700000011");
        // The vehicle is bound before the helmet, so the helmet is the newest device and the
        // launcher opens its tab.
        CarStandIn car = VehicleBench.newCar("S200T");
        VehicleBench.bind(car);
        ok(api().bindUserDevice(json("partsCode", helmet.sn, "type", "helmet")));
        ok(new SearchConnectDeviceModel().setHelmetInfo(found(new HelemetDevice(), helmet)));
        KtxFragmentMainActivity main = launch();
        tap(main.findViewById(R.id.iv_hc_status));
        waitFor(() -> text(main, R.id.tv_power_number).equals("76"));
        tap(main.findViewById(R.id.tv_car_name));
        // the user removes the vehicle in the first row, then renames the helmet, which reloads the list
        View first = inRow(main, car.name, R.id.cl_background);
        tap(first.findViewById(R.id.iv_three_point));
        tap(first.findViewById(R.id.iv_remove_binding));
        RecyclerView list = main.findViewById(R.id.rv_vehicle_message);
        // Removing the vehicle leaves a single row in the list.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        tap(inRow(main, helmet.name, R.id.iv_edit_dev_name));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.et_device_name)).setText("MyHelmet");
        // Confirming the rename reloads the list.
        tap(rename.findViewById(R.id.btn_confirm));
        // the renamed helmet is still the current device: its row offers the rename again
        assertEquals(View.VISIBLE, inRow(main, "MyHelmet", R.id.cl_background).findViewById(R.id.iv_edit_dev_name).getVisibility());
    }

    @Test
    public void helmetReachedThroughTheVehicleShowsItsStateAndIsUnpaired() {
        bindHelmet("13700000009");
        CarStandIn car = new CarStandIn("S010T", "C0:00:00:00:20:01", new byte[]{0x20, 0, 0, 0, 0, (byte) count});
        // The pair exists on the vehicle and, through userPairDevice, on the server before the
        // list loads.
        car.pair(helmet, null);
        ok(api().bindUserDevice(json("partsCode", car.sn, "type", "device")));
        ok(api().userPairDevice(json("deviceImei", car.sn, "partsCode", helmet.sn, "type", "helmet")));
        KtxFragmentMainActivity main = vehicleList(car);
        // the vehicle's row lists its helmet, which opens the helmet's settings
        tap(inRow(main, "MyCar", R.id.cl_item));
        HelmetConfigActivity config = opened(HelmetConfigActivity.class);
        waitFor(() -> text(config, R.id.tv_helmet_power).equals("76"));
        // The helmet's settings show its battery through the vehicle, and the lock icon is shown.
        assertEquals(View.VISIBLE, config.findViewById(R.id.iv_lock).getVisibility());

        tap(config.findViewById(R.id.ll_unbind));
        UnBindHelmetActivity unbind = opened(UnBindHelmetActivity.class);
        tap(unbind.findViewById(R.id.btn_remove));
        // The remove button disappears once the unpairing is done. After that, the vehicle holds
        // no helmet and no server entry is paired.
        waitFor(() -> unbind.findViewById(R.id.btn_remove).getVisibility() == View.GONE);
        assertNull(car.helmet);
        assertFalse(ok(api().getUserCarList()).stream().anyMatch(DeviceMessageBean::isPair));
    }

    @Test
    public void helmetTabRefusesItsScreensAndUpdateWhileTheHelmetIsAway() {
        KtxFragmentMainActivity main = helmetTab("13700000010");
        tap(main.findViewById(R.id.iv_ota_update));
        // With the helmet not connected, both the update icon and the menu entry show the
        // connect_dis toast.
        assertEquals(main.getString(R.string.connect_dis), toast());
        tap(main.findViewById(R.id.iv_pop_right));
        tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_headlight));
        assertEquals(main.getString(R.string.connect_dis), toast());
        // Nothing was started on the application, so no helmet screen opened.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
