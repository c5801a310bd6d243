/*
 * Drives the emergency-contact, helmet DIY-light and helmet-rename screens under Robolectric, with
 * the API server started by ApiServer.shared and RetrofitManager initialised in setUp. The helmet
 * screens never reach Bluetooth here. onSend captures each CmdSendEvent's HelmetPackage as trimmed
 * text in frames, and reply posts the CmdRevEvent the screen waits for, then idles the main looper
 * so the screen's next step runs. Server state is read back through the api() calls after each UI
 * step.
 */
package com.elrofen.app.blecontrol.view.activity;

import static com.elrofen.app.blecontrol.Screens.toast;
import static com.elrofen.app.blecontrol.StandInCalls.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.VehicleBench;
import com.elrofen.app.blecontrol.bean.backbean.RegisterBack;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.observer.AppObserable;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.helemet.HelmetPackage;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.HelmetUserDefinedActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.ModifyHelemetNameActivity;
import com.elrofen.app.blecontrol.view.activity.user.PersonContactActivity;
import com.elrofen.app.blecontrol.view.custom.LedDIYView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


/**
 * Emergency contact against the API stand-in, the helmet's DIY light and rename
 * down to the frames they post for BleService.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactAndHelmetScreensTest {

    /** The address book's answer to the pick: one phone number row. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores every argument and returns one row in column data1, so any URI under this
         * authority resolves to the same number.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1"});
            cursor.addRow(new Object[]{"+86 138-0000-1111"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Filled on the posting thread in send order; the tests index it by that order.
     */
    private final List<String> frames = new ArrayList<>();
    private HelemetDevice helmet;

    @Subscribe
    public void onSend(CmdSendEvent event) {
        // Every CmdSendEvent's object is cast to HelmetPackage, so any other package posted while
        // this class is registered would throw here.
        frames.add(new String(((HelmetPackage) event.object).packageData()).trim());
    }

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(this);
        // The API server is started before RetrofitManager is initialised; register and the
        // screens then call it.
        ApiServer.shared();
        RetrofitManager.getInstance().init();
        // the user agreed at an earlier start: MyApplication.init() has run
        AppObserable.getInstance().notifyInit();
        helmet = new HelemetDevice();
        helmet.sn = "SH010000000001";
        helmet.isConnected = true;
        helmet.reportInfo.rearLight = 9;
        OkDeviceManagerUtils.getInstance().setCurrentHelemetDevice(helmet);
        MyApplication.DEVICE_PAGE = 6;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void emergencyContactIsSwitchedOnPickedAndDeleted() throws Exception {
        // register returns the account, and its id is used to read the server's copy of the user
        // after each step.
        String id = register("13800000071").getId();
        AccountData.info = ok(api().getUserInfo(id));
        // Registers Contacts under the authority contacts.test, which the picked URI below points
        // at.
        Robolectric.setupContentProvider(Contacts.class, "contacts.test");
        PersonContactActivity activity = Robolectric.buildActivity(PersonContactActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_contact).getVisibility());

        activity.findViewById(R.id.sv_contact_switch).performClick();
        until(() -> activity.findViewById(R.id.rl_contact).getVisibility() == View.VISIBLE);
        // Turning the switch on reaches the server as urgent option Y.
        assertEquals("Y", ok(api().getUserInfo(id)).getUserExtra().getUrgentOption());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        VehicleBench.openClickGuards();
        activity.onClickView(activity.findViewById(R.id.ll_person_contact_add));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Feeds the pick's result straight back with a URI under the Contacts authority. The
        // screen reads "+86 138-0000-1111" from it and keeps 13800001111, without the 86 prefix,
        // spaces or dashes.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts.test/1")));
        until(() -> activity.findViewById(R.id.ll_person_contact).getVisibility() == View.VISIBLE);
        assertEquals("13800001111", ((TextView) activity.findViewById(R.id.tv_person_contact_phone)).getText().toString());
        assertEquals("13800001111", ok(api().getUserInfo(id)).getUserExtra().getPhone());

        VehicleBench.openClickGuards();
        activity.onClickView(activity.findViewById(R.id.tv_delete));
        until(() -> activity.findViewById(R.id.ll_person_contact_add).getVisibility() == View.VISIBLE);
        // Deleting leaves an empty phone string on the server, and the screen sets RESULT_OK for
        // its caller.
        assertEquals("", ok(api().getUserInfo(id)).getUserExtra().getPhone());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void diyPatternGoesInFourPagesThenItsModeAndIsKept() throws Exception {
        HelmetUserDefinedActivity activity = Robolectric.buildActivity(HelmetUserDefinedActivity.class).setup().get();
        ((LedDIYView) activity.findViewById(R.id.led_diy_view)).setPositionColor(0, 0, Color.RED);
        VehicleBench.openClickGuards();
        activity.findViewById(R.id.btn_save).performClick();
        // full brightness keeps the colour; GRB order, unpainted LEDs 000000
        assertTrue(frames.get(0), frames.get(0).startsWith("AT+HMDIY=OKAIYLBT,4,1,00FF00000000"));
        // The first frame went out on save and each reply triggers the next, so after four replies
        // frames holds four 0x38 frames plus the mode frame, five in all.
        for (int i = 0; i < 4; i++) reply(0x38, 0);
        assertEquals(5, frames.size());
        assertTrue(frames.get(4), frames.get(4).startsWith("AT+HMDSM=OKAIYLBT,0,"));
        // Acknowledging command 0x47 with 0 ends the sequence with the success toast.
        reply(0x47, 0);
        assertEquals(activity.getString(R.string.modify_success), toast());

        // The colours are saved under the helmet serial, and a newly built screen loads them into
        // its LED view unchanged.
        int[] kept = ShareUtils.getCustomLedColor(activity, helmet.sn);
        assertEquals(Color.RED, kept[0]);
        HelmetUserDefinedActivity again = Robolectric.buildActivity(HelmetUserDefinedActivity.class).setup().get();
        assertArrayEquals(kept, ((LedDIYView) again.findViewById(R.id.led_diy_view)).getColors());
    }

    @Test
    public void refusedDiyPageStopsTheUploadAndKeepsNothing() throws Exception {
        helmet.sn = "SH010000000002";
        HelmetUserDefinedActivity activity = Robolectric.buildActivity(HelmetUserDefinedActivity.class).setup().get();
        VehicleBench.openClickGuards();
        activity.findViewById(R.id.btn_save).performClick();
        // A nonzero result on the first 0x38 reply stops the frames, shows the send-failure toast
        // and saves no colours for this serial.
        reply(0x38, 1);
        assertEquals(1, frames.size());
        assertEquals(activity.getString(R.string.cmd_send_fail), toast());
        assertNull(ShareUtils.getCustomLedColor(activity, helmet.sn));
    }

    @Test
    public void helmetTakesTheNameBeforeTheServer() throws Exception {
        register("13800000072");
        // The helmet is bound to the user on the server, so the rename has a server record to
        // change.
        ok(api().bindUserDevice(json("partsCode", helmet.sn, "type", "helmet")));
        ModifyHelemetNameActivity activity = Robolectric.buildActivity(ModifyHelemetNameActivity.class,
                new Intent().putExtra("carName", "OLD").putExtra("imei", helmet.sn)).setup().get();
        ((EditText) activity.findViewById(R.id.et_name_show)).setText("MyHelmet");
        activity.findViewById(R.id.btn_save).performClick();
        // The new name goes to the helmet in the first frame, before any reply arrives.
        assertTrue(frames.get(0), frames.get(0).startsWith("AT+HMNAM=OKAIYLBT,MyHelmet,"));

        reply(0x3C, 0);
        until(activity::isFinishing);
        // After a 0x3C success the screen finishes with result code 3, the local HelemetDevice
        // takes the name, and the user's first bound part on the server shows it.
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals("MyHelmet", helmet.name);
        assertEquals("MyHelmet", ok(api().getUserCarList()).get(0).getPartsName());
    }

    private void reply(int cmd, int result) {
        // Builds the acknowledgement the screens wait for; only cmd and result are filled, and the
        // source string is empty.
        RevResult revResult = new RevResult();
        revResult.cmd = cmd;
        revResult.result = result;
        EventBus.getDefault().post(new CmdRevEvent("", revResult));
        // Idling runs the screen's reaction, which may post the next CmdSendEvent into frames
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private RegisterBack register(String mobile) throws Exception {
        // Gets a code from smsCode, checks it under the register domain with region 86, then logs
        // in. The token goes into MyApplication.token so later API calls run as this user.
        String code = smsCode("register", mobile);
        ok(api().getRequestCheckCode(json("domain", "register", "isVoice", "0", "mobile", mobile, "region", "86", "smsCode", code)));
        RegisterBack back = ok(api().registerLogin(json("mobile", mobile, "region", "86", "smsCode", code)));
        MyApplication.token = back.getToken();
        return back;
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about 10 s, idling the main looper each time so
     * callbacks posted there run. The final assert fails the test if the condition never became
     * true.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
