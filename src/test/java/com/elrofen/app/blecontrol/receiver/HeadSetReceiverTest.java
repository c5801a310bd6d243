/*
 * Drives the helmet tab's headset icon by broadcasting A2DP connection-state changes for the
 * helmet's voice address, then checks both the HelemetDevice flag and the icon on screen. The test
 * sets a current helmet in the OkDeviceManagerUtils singleton, grants the Bluetooth and location
 * permissions, builds the main activity and shows page 6. It then calls a2dp once for each state,
 * and a2dp idles the main looper after every broadcast so the receiver has run before the
 * assertions.
 */
package com.elrofen.app.blecontrol.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.data.BindData;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The headset monitor the helmet tab registers, as the phone reports its A2DP link.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadSetReceiverTest {

    /**
     * The test and a2dp both use this application, so broadcasts go through the same application
     * the activity was built in.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void headsetLinkIsShownOnTheHelmetTab() {
        HelemetDevice helmet = new HelemetDevice();
        helmet.sn = "SH010000000002";
        helmet.type = "SH010";
        helmet.name = "My helmet";
        // a2dp broadcasts for this same address, so the helmet's voice address and the broadcast
        // device match.
        helmet.voiceMacaddress = "AA:BB:CC:DD:EE:02";
        OkDeviceManagerUtils.getInstance().setCurrentHelemetDevice(helmet);
        BindData.IsSendUpdataInformation = true;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        KtxFragmentMainActivity main = Robolectric.buildActivity(KtxFragmentMainActivity.class).setup().get();
        main.showFragment(6);
        // Idling finishes the fragment's pending main-looper work before the headset view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView headset = main.findViewById(R.id.iv_hc_headset);

        // connecting is not yet a link
        a2dp(BluetoothProfile.STATE_CONNECTING);
        assertFalse(helmet.headSetConnect);
        a2dp(BluetoothProfile.STATE_CONNECTED);
        assertTrue(helmet.headSetConnect);
        // getCreatedFromResId reports which resource the drawable came from, so the icon check
        // needs no bitmap comparison.
        assertEquals(R.mipmap.icon_headset_logo, shadowOf(headset.getDrawable()).getCreatedFromResId());
        a2dp(BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(helmet.headSetConnect);
        assertEquals(R.mipmap.icon_headset_no_logo, shadowOf(headset.getDrawable()).getCreatedFromResId());
    }

    private void a2dp(int state) {
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // Without this idle the broadcast would still be queued, and the flag would be unchanged
        // when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
