package com.elrofen.app.blecontrol.view.fragment;

import static com.elrofen.app.blecontrol.StandInCalls.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.backbean.RegisterBack;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.helemetevent.CmdHelemetReportEvent;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.mvp.model.activity.SearchConnectDeviceModel;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.standin.HelmetStandIn;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The helmet jobs (jobs.md E, B3/B4 and B8 for the helmet) from the launcher and the helmet tab
 * or the device list, through BleService to the helmet stand-in and to the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HelmetJobsTest extends PartJobs {

    private HelmetStandIn helmet = new HelmetStandIn("C0:00:00:00:10:01", new byte[]{0x10, 0, 0, 0, 0, 1});

    /** A helmet bound through the search screen is the newest device; the launcher opens its tab. */
    private KtxFragmentMainActivity helmetTab(String mobile) {
        RegisterBack user = register(mobile);
        ok(api().bindUserDevice(json("partsCode", helmet.sn, "type", "helmet")));
        HelemetDevice found = new HelemetDevice();
        found.name = helmet.name;
        found.sn = helmet.sn;
        found.type = helmet.type;
        found.macAddress = helmet.device.getAddress();
        ok(new SearchConnectDeviceModel().setHelmetInfo(found));
        return launch(user);
    }

    @Test
    public void launcherOpensTheHelmetTabWhichConnectsAndReports() {
        KtxFragmentMainActivity main = helmetTab("13700000001");
        assertEquals(6, MyApplication.DEVICE_PAGE);
        HelemetDevice current = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
        assertEquals(helmet.sn, current.sn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_hc_status).getVisibility());

        tap(main.findViewById(R.id.iv_hc_status));
        await(BleDevConResultEvent.class, e -> e.code == 1);
        // the config and state polls come back: the tab shows the helmet's battery and hours
        waitFor(() -> text(main, R.id.tv_power_number).equals("76"));
        assertEquals("7.6", text(main, R.id.tv_head_time));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_hc_power).getVisibility());
        // and the state goes to the server (E10)
        waitFor(() -> {
            DeviceMessageBean.HelmetBean h = ok(api().getUserCarList()).get(0).getHelmet();
            return h.getBatteryCapacity() == 76 && h.getDurationHour() == 7.6f;
        });
    }
}
