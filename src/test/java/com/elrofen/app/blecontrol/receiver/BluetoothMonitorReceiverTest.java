/*
 * Sends Bluetooth adapter and ACL broadcasts to two BluetoothMonitorReceiver instances registered
 * at once and checks which BleServiceStatus codes reach EventBus. Even with two receivers each
 * adapter change must be posted once, and a link loss only for the device set as the current
 * car's. The last test checks ClockUtils' conversions between weekday bit strings, the hex mask
 * and the list of day indices.
 */
package com.elrofen.app.blecontrol.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.elrofen.app.blecontrol.bean.event.bledevevent.BleServiceStatus;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ClockUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The adapter monitor as the control tabs register it (two at once), and the knapsack timer
 * weekday mask.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMonitorReceiverTest {

    /**
     * BleServiceStatus codes in posting order; each test compares the whole list.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Subscribe
    public void onStatus(BleServiceStatus status) {
        codes.add(status.code);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // Both receivers get every broadcast, so the single codes expected below show the posts
        // are not doubled.
        app.registerReceiver(new BluetoothMonitorReceiver(), filter);
        app.registerReceiver(new BluetoothMonitorReceiver(), filter);
        OkDeviceManagerUtils.getInstance().initDeviceDate();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Robolectric delivers broadcasts to registered receivers on the main looper, so it is run
        // before codes are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent adapterState(int state) {
        return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state);
    }

    private Intent acl(String action, String mac) {
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
    }

    @Test
    public void adapterOffAndOnArePostedOnceEach() {
        send(adapterState(BluetoothAdapter.STATE_TURNING_OFF));
        send(adapterState(BluetoothAdapter.STATE_OFF));
        send(adapterState(BluetoothAdapter.STATE_ON));
        // Three state broadcasts reaching two receivers yield just two codes, 5 then 4.
        assertEquals(Arrays.asList(5, 4), codes);
    }

    @Test
    public void onlyTheCurrentDevicesLinkLossIsPosted() {
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().device =
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        // Connecting the current device posts nothing and losing another address is ignored; only
        // losing AA:BB:CC:DD:EE:01, the current car's device, posts code 2.
        send(acl(BluetoothDevice.ACTION_ACL_CONNECTED, "AA:BB:CC:DD:EE:01"));
        send(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, "AA:BB:CC:DD:EE:99"));
        send(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, "AA:BB:CC:DD:EE:01"));
        assertEquals(Arrays.asList(2), codes);
    }

    @Test
    public void weekMaskRoundTrip() {
        // Monday and Friday as ModifyLedTimingActivity builds them, read back as the list shows them.
        String hex = ClockUtils.interToHex(ClockUtils.indexToSum(ClockUtils.indexToSum("00000000", "00000001"), "00010000"));
        // indexToSum merges 00000001 and 00010000 into bits 0 and 4, which interToHex writes as
        // 11; analysisWeek turns those bits into 2 and 6, and 7F, bits 0 to 6, into all seven
        // indices.
        assertEquals("11", hex);
        assertEquals(Arrays.asList(2, 6), ClockUtils.analysisWeek(hex));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), ClockUtils.analysisWeek("7F"));
    }
}
