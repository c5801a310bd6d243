package com.elrofen.app.blecontrol.view.fragment;

import static com.elrofen.app.blecontrol.Screens.toast;
import static com.elrofen.app.blecontrol.StandInCalls.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.mvp.model.activity.SearchConnectDeviceModel;
import com.elrofen.app.blecontrol.standin.CarStandIn;
import com.elrofen.app.blecontrol.standin.KnapsackStandIn;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.ColorWheelActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.FingerprintAddActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.FingerprintConfigActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.KnapsackConfigActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.KnapsackInfoActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.LightTimingActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.ModifyKnapsackNameActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.ModifyLedTimingActivity;
import com.elrofen.app.blecontrol.view.custom.ColorPicker;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The knapsack jobs (its tab, and pairing and renaming for the knapsack) from the launcher and the
 * knapsack tab or the device list, through BleService to the knapsack stand-in and to the API
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KnapsackJobsTest extends PartJobs {

    /** The API stand-in lives through the run: each test has a knapsack of its own. */
    private static int count;
    /**
     * JUnit makes a new instance for each test, so ++count gives each knapsack its own last byte:
     * the first instance gets 1, the second 2. The cast keeps only the low 8 bits.
     */
    private final KnapsackStandIn knapsack = new KnapsackStandIn("C0:00:00:00:30:01", new byte[]{0x30, 0, 0, 0, 0, (byte) ++count});

    /** A knapsack bound through the search screen, the user's newest device. */
    private void bindKnapsack(String mobile) {
        // register also sets MyApplication.userId, which the app's calls after it rely on.
        register(mobile);
        // The server-side binding comes first, so the user's device list already holds the
        // knapsack before the app stores it.
        ok(api().bindUserDevice(json("partsCode", knapsack.sn, "type", "backpack")));
        ok(new SearchConnectDeviceModel().setBackpackInfo(found(new KnapDevice(), knapsack)));
    }

    /** The launcher opens the knapsack's tab, which finds and connects the knapsack by itself. */
    private KtxFragmentMainActivity knapsackTab(String mobile) {
        bindKnapsack(mobile);
        // The knapsack must be advertising before launch, or the tab's own scan gives up, as
        // commandsWaitForTheKnapsackToBeConnected shows.
        knapsack.advertise();
        KtxFragmentMainActivity main = launch();
        // The event is read from those PartJobs recorded on the bus; code 1 is the result this
        // helper waits for.
        await(BleDevConResultEvent.class, e -> e.code == 1);
        // The disinfection time on the tab appears only once the knapsack's state has been read,
        // so later taps act on a synced screen.
        waitFor(() -> text(main, R.id.tv_disinfection_min).equals("15 min"));
        return main;
    }


    /**
     * Reads from the latest pop-up window the app showed, so it must be called after the tap that
     * opens that pop-up.
     */
    private static View popup(int id) {
        return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void launcherConnectsTheKnapsackByItselfAndSyncsIt() {
        KtxFragmentMainActivity main = knapsackTab("13600000001");
        assertEquals(5, MyApplication.DEVICE_PAGE);
        assertEquals(View.GONE, main.findViewById(R.id.iv_disconnect_logo).getVisibility());
        // the clock is set and the fingerprints read (none yet)
        waitFor(() -> knapsack.clock != null);
        // The formatted count of 0 matches a new knapsack with no fingerprints stored.
        waitFor(() -> text(main, R.id.tv_fingerprint_info).equals(String.format(main.getString(R.string.add_fingerprint), 0)));
        // and its state reaches the server
        waitFor(() -> {
            // get(0) is the knapsack because this user has bound no other device.
            DeviceMessageBean.BackpackBean b = ok(api().getUserCarList()).get(0).getBackpack();
            return b.getDisinfectionTime() == 15 && b.getPowerBankBattery() == 64;
        });
    }

    @Test
    public void commandsWaitForTheKnapsackToBeConnected() {
        // Bound but never advertised, so the tab's scan finds nothing.
        bindKnapsack("13600000002");
        KtxFragmentMainActivity main = launch();
        // the knapsack is not about: the tab's search gives up
        waitFor(() -> main.getString(R.string.connect_failed).equals(toast()));
        tap(main.findViewById(R.id.ll_knapsack_lock));
        // The tap is refused with a toast instead of sending a command.
        assertEquals(main.getString(R.string.connect_dis), toast());
        tap(main.findViewById(R.id.rl_fingerprint));
        // The buckle state stays 0, so neither tap reached the knapsack.
        assertEquals(0, knapsack.openState);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_disconnect_logo).getVisibility());
    }

    @Test
    public void buckleIsUnlockedFromTheTab() {
        KtxFragmentMainActivity main = knapsackTab("13600000003");
        tap(main.findViewById(R.id.ll_knapsack_lock));
        // The success toast follows the knapsack's reply, so waitFor polls for it instead of
        // asserting at once.
        waitFor(() -> main.getString(R.string.lock_success).equals(toast()));
        assertEquals(1, knapsack.openState);
    }

    @Test
    public void atmosphereLightIsSwitchedOnThenGivenItsModeAndColour() {
        KtxFragmentMainActivity main = knapsackTab("13600000004");
        tap(main.findViewById(R.id.ll_atmosphere_switch));
        waitFor(() -> knapsack.outLedConfig == 2);
        waitFor(() -> main.findViewById(R.id.iv_atmosphere_switch).isSelected());

        tap(main.findViewById(R.id.rl_light_set));
        tap(popup(R.id.ll_light_color));
        // started takes the next activity intent for this class off the app's queue; the same
        // intent is used to route the result back.
        Intent pick = started(ColorWheelActivity.class);
        ColorWheelActivity wheel = Robolectric.buildActivity(ColorWheelActivity.class, pick).setup().get();
        ((ColorPicker) wheel.findViewById(R.id.cp_picker)).setColor(Color.BLUE);
        tap(wheel.findViewById(R.id.btn_color_complete));
        // Hands the wheel's result to the main screen, which reopens the light pop-up with that
        // colour.
        shadowOf(main).receiveResult(pick, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
        // the pop-up opens again with the colour picked; the user picks breathing and is done
        tap(popup(R.id.ll_led_mode));
        tap(popup(R.id.tv_complete));
        // The colour and config are asserted only after the state changes, when the whole setting
        // has been written.
        waitFor(() -> knapsack.outLedState == 2);
        assertEquals("0000FF", knapsack.outLedColor);
        assertEquals(2, knapsack.outLedConfig);
        waitFor(() -> text(main, R.id.tv_light_set).equals(main.getString(R.string.breathe)));
    }

    @Test
    public void disinfectionIsSwitchedOnForThirtyMinutes() {
        KtxFragmentMainActivity main = knapsackTab("13600000005");
        // This pop-up has a switch and a timing option, set before the complete button sends them
        // together.
        tap(main.findViewById(R.id.rl_disinfection));
        ((SwitchButton) popup(R.id.sb_dis_open)).setChecked(true);
        tap(popup(R.id.ll_dis_timing));
        tap(popup(R.id.tv_complete));
        waitFor(() -> text(main, R.id.tv_disinfection_min).equals("30 min"));
        assertEquals(1, knapsack.disinfectState);
        assertTrue(main.findViewById(R.id.iv_disinfection_cut).isSelected());
    }

    /**
     * One timer goes through three stages: added, switched off and deleted.
     */
    @Test
    public void lightTimerIsAddedSwitchedOffAndDeleted() {
        KtxFragmentMainActivity main = knapsackTab("13600000006");
        tap(main.findViewById(R.id.rl_light_set));
        tap(popup(R.id.ll_light_timing));
        LightTimingActivity timers = opened(LightTimingActivity.class);
        // Starts from the empty view, so the timer added below is the only one.
        waitFor(() -> timers.findViewById(R.id.cl_timing_no_data).isShown());

        tap(timers.findViewById(R.id.ll_add));
        Intent add = started(ModifyLedTimingActivity.class);
        ModifyLedTimingActivity edit = Robolectric.buildActivity(ModifyLedTimingActivity.class, add).setup().get();
        tap(edit.findViewById(R.id.tv_monday));
        tap(edit.findViewById(R.id.btn_complete));
        // kept by the knapsack: on, Monday, 08:30 to 17:30
        waitFor(edit::isFinishing);
        // Timer slot 1 holds the knapsack's text: the first field 1 means on, \w+ takes the day
        // field, and 8,30,17,30 are the hours and minutes. The string is the failure message so a
        // mismatch shows it.
        assertTrue(knapsack.timers.get(1), knapsack.timers.get(1).matches("1,\\w+,8,30,17,30"));
        shadowOf(timers).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // find waits until the new row's switch is shown, the first one in the view tree.
        SwitchButton on = (SwitchButton) find(timers.getWindow().getDecorView(), R.id.sb_time_open, v -> true);
        assertTrue(on.isChecked());

        // act opens the click guards and idles the looper, so the switch's listener sends the
        // change.
        act(() -> on.setChecked(false));
        waitFor(() -> knapsack.timers.get(1).startsWith("0,"));
        // Edit mode reveals the delete icon that find then waits for.
        tap(timers.findViewById(R.id.ll_edit));
        tap(find(timers.getWindow().getDecorView(), R.id.iv_delete, v -> true));
        // A deleted timer also has its second field zeroed, beyond the leading 0 of a switched-off
        // one.
        waitFor(() -> knapsack.timers.get(1).startsWith("0,0,"));
        waitFor(() -> timers.findViewById(R.id.cl_timing_no_data).isShown());
    }

    @Test
    public void fingerprintIsEnrolledNamedAndListed() {
        KtxFragmentMainActivity main = knapsackTab("13600000007");
        tap(main.findViewById(R.id.rl_fingerprint));
        FingerprintConfigActivity fingerprints = opened(FingerprintConfigActivity.class);
        tap(fingerprints.findViewById(R.id.btn_no_data_add));
        // a name with characters not allowed is refused
        ((EditText) fingerprints.findViewById(R.id.et_modify_name)).setText("Thumb#1");
        tap(fingerprints.findViewById(R.id.btn_start_add));
        assertEquals(fingerprints.getString(R.string.fingerprint_name_format_err), toast());
        ((EditText) fingerprints.findViewById(R.id.et_modify_name)).setText("Thumb");
        tap(fingerprints.findViewById(R.id.btn_start_add));
        Intent enrol = started(FingerprintAddActivity.class);
        FingerprintAddActivity add = Robolectric.buildActivity(FingerprintAddActivity.class, enrol).setup().get();

        // the user lays the finger on the sensor until the knapsack has it
        waitFor(knapsack::isEnrolling);
        for (int i = 0; i < KnapsackStandIn.PRESSES; i++) {
            knapsack.touch();
        }
        waitFor(() -> text(add, R.id.btn_step).equals(add.getString(R.string.add_complete)));
        tap(add.findViewById(R.id.btn_step));
        waitFor(add::isFinishing);
        // Slot 0 now holds a finger: the first enrolment took the first free slot.
        assertEquals(1, knapsack.fingers[0]);
        shadowOf(fingerprints).receiveResult(enrol, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> "Thumb".equals(text(fingerprints, R.id.tv_fingerprint_name)));
        // Handing the result back changes nothing on the knapsack.
        assertEquals(1, knapsack.fingers[0]);
    }

    @Test
    public void fingerprintIsDeletedFromTheList() {
        // The finger is seeded in slot 2 before the tab connects, so the sync reads it.
        knapsack.fingers[2] = 1;
        KtxFragmentMainActivity main = knapsackTab("13600000008");
        // The server name with code "2" gives slot 2 its name in the list.
        ok(api().addKnapsackFingerprint(json("backpackSn", knapsack.sn, "code", "2", "name", "Index")));
        tap(main.findViewById(R.id.rl_fingerprint));
        FingerprintConfigActivity fingerprints = opened(FingerprintConfigActivity.class);
        // The null check waits for the row to exist before text reads it.
        waitFor(() -> fingerprints.findViewById(R.id.tv_fingerprint_name) != null
                && "Index".equals(text(fingerprints, R.id.tv_fingerprint_name)));
        tap(find(fingerprints.getWindow().getDecorView(), R.id.tv_delete, v -> true));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        // Only the dialog's confirm button deletes the finger.
        tap(confirm.findViewById(R.id.dialog_btn_confirm));
        waitFor(() -> knapsack.fingers[2] == 0);
        waitFor(() -> fingerprints.findViewById(R.id.cl_fingerprint_no_data).isShown());
    }

    /** A tall screen: the Me tab's device list takes the room its other views leave. */
    @Test
    @Config(qualifiers = "h1500dp")
    public void knapsackIsRenamedFromTheMeTabsDeviceList() {
        KtxFragmentMainActivity main = knapsackTab("13600000009");
        tap(main.findViewById(R.id.ll_person));
        // The row is chosen by the knapsack's sn in its tv_imei field.
        tap(find(main.getWindow().getDecorView(), R.id.cl_item, v -> knapsack.sn.equals(text(v, R.id.tv_imei))));
        KnapsackInfoActivity info = opened(KnapsackInfoActivity.class);
        tap(info.findViewById(R.id.rl_name_change));
        Intent rename = started(ModifyKnapsackNameActivity.class);
        ModifyKnapsackNameActivity name = Robolectric.buildActivity(ModifyKnapsackNameActivity.class, rename).setup().get();
        ((EditText) name.findViewById(R.id.et_name_show)).setText("MyBag");
        tap(name.findViewById(R.id.btn_save));
        waitFor(name::isFinishing);
        // The new name is written to the knapsack before the rename screen closes.
        assertEquals("MyBag", knapsack.bleName);
        shadowOf(info).receiveResult(rename, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("MyBag", text(info, R.id.tv_car_name));
        // The server keeps the name both as the part's name and as the backpack's BLE name.
        DeviceMessageBean bag = ok(api().getUserCarList()).get(0);
        assertEquals("MyBag", bag.getPartsName());
        assertEquals("MyBag", bag.getBackpack().getBleName());
    }

    @Test
    public void knapsackReachedThroughTheVehicleUnlocksAndIsUnpaired() {
        bindKnapsack("13600000010");
        // The car takes the same last byte as this test's knapsack, read without incrementing
        // count.
        CarStandIn car = new CarStandIn("S010T", "C0:00:00:00:20:02", new byte[]{0x21, 0, 0, 0, 0, (byte) count});
        car.pair(null, knapsack);
        ok(api().bindUserDevice(json("partsCode", car.sn, "type", "device")));
        ok(api().userPairDevice(json("deviceImei", car.sn, "partsCode", knapsack.sn, "type", "backpack")));
        // vehicleList connects and unlocks the car, so the parts it reaches can be used.
        KtxFragmentMainActivity main = vehicleList(car);
        // the vehicle's row lists its knapsack, which opens the knapsack's settings
        tap(inRow(main, "MyCar", R.id.cl_item));
        KnapsackConfigActivity config = opened(KnapsackConfigActivity.class);
        tap(config.findViewById(R.id.ll_knapsack_lock));
        waitFor(() -> knapsack.openState == 1);

        tap(config.findViewById(R.id.ll_remove));
        waitFor(() -> car.knapsack == null);
        waitFor(() -> ok(api().getUserCarList()).stream().noneMatch(DeviceMessageBean::isPair));
    }
}
