/*
 * Runs BleService under Robolectric and talks to it only through EventBus: the test posts scan,
 * connect, command and upgrade events and waits for the result events the service posts back.
 * Meanwhile CarStandIn, KnapsackStandIn and HelmetStandIn objects advertise and answer over the
 * shadowed Bluetooth stack. setUp clears the OkDeviceManagerUtils current devices, registers the
 * test as a catch-all subscriber, then creates the service and the car; tearDown destroys the
 * service and unregisters. Every posted event lands in events. await polls that list while step
 * advances the main looper, so replies from other threads and delayed looper work both get a
 * chance to run.
 */
package com.elrofen.app.blecontrol.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.elrofen.app.blecontrol.bean.CarRunState;
import com.elrofen.app.blecontrol.bean.event.UpgradeActionEvent;
import com.elrofen.app.blecontrol.bean.event.UpgradeResultEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.helemetevent.CmdHelemetReportEvent;
import com.elrofen.app.blecontrol.bean.event.knapsackevent.CmdKnapsackReportEvent;
import com.elrofen.app.blecontrol.bean.helemet.HLedConfig;
import com.elrofen.app.blecontrol.bean.helemet.HReportInfo;
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.instruct.HelmetCmdFlag;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.Knapsack.KnapsackPackage;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.protocol.packaging.helemet.HelmetPackage;
import com.elrofen.app.blecontrol.standin.CarStandIn;
import com.elrofen.app.blecontrol.standin.HelmetStandIn;
import com.elrofen.app.blecontrol.standin.KnapsackStandIn;
import com.st.BlueSTSDK.Manager;
import com.st.BlueSTSDK.Node;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * BleService as the screens use it: EventBus requests in, results out, against the
 * device stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    /**
     * Holds the firmware files the upgrade tests write; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copy-on-write because the service may post from its own threads while await iterates the
     * list on the test thread.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private ServiceController<BleService> service;
    private CarStandIn car;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        // The adapter is enabled before the service is created, so the service starts against a
        // powered adapter.
        BluetoothAdapter.getDefaultAdapter().enable();
        // What MyApplication does at start: empty current car, knapsack and helmet.
        OkDeviceManagerUtils.getInstance().currentCarDevice = null;
        OkDeviceManagerUtils.getInstance().currentKnapsackDevice = null;
        OkDeviceManagerUtils.getInstance().currentHelemetDevice = null;
        OkDeviceManagerUtils.getInstance().initDeviceDate();
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(BleService.class).create();
        // The scans below assert this same type and MAC on the device the app finds.
        car = new CarStandIn("S010T", "C0:00:00:00:00:01", new byte[]{1, 2, 3, 4, 5, 6});
    }

    @After
    public void tearDown() {
        service.destroy();
        EventBus.getDefault().unregister(this);
    }

    /** Everything posted on the bus (EventBus delivers subclasses of Object here). */
    @Subscribe
    public void onEvent(Object e) {
        // Nothing is ever removed. An await can therefore match an event posted before it was
        // called, and a later await can match an earlier event of the same class.
        events.add(e);
    }

    @Test
    public void scanFindsVehicleAndKnapsackByAdvertisedType() {
        // The car advertises before the scan starts, so the first code 5 result is this car.
        car.advertise();
        EventBus.getDefault().post(new BleDevScanEvent(1, null));
        // A code 5 scan event carries the found device in obj; its type, serial and MAC must match
        // the advertiser.
        CarDevice found = (CarDevice) await(BleDevScanEvent.class, e -> e.code == 5).obj;
        assertEquals("S010T", found.type);
        assertEquals(car.sn, found.sn);
        assertEquals("C0:00:00:00:00:01", found.macAddress);

        // A device that starts advertising while the scan runs; SP types are knapsacks.
        KnapsackStandIn knapsack = new KnapsackStandIn("C0:00:00:00:00:02", new byte[]{9, 9, 9, 9, 9, 2});
        knapsack.advertise();
        // This match uses the class rather than the code, because the car's code 5 event is still
        // in events and would match first.
        KnapDevice bag = (KnapDevice) await(BleDevScanEvent.class, e -> e.obj instanceof KnapDevice).obj;
        assertEquals(knapsack.sn, bag.sn);
    }

    @Test
    public void unlockReachesVehicleAndComesBackAsAckAndStatus() {
        CarDevice device = connect(car);
        assertTrue(device.isConnected);
        assertEquals(1, device.carRunState.lock);

        // The command number is hex text and the acknowledgement returns it as an int, hence
        // parseInt with radix 16; for example "1A" would come back as 26.
        String no = CarCmdFlag.getCmdNo();
        // Command 6 with argument 0; afterwards both the CarStandIn and the app's CarDevice must
        // show lock 0.
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 6, new CarPackage(6, 0, no)));
        CmdRevEvent ack = await(CmdRevEvent.class, e -> e.object.cmd == 6);
        assertEquals(0, ack.object.result);
        assertEquals(Integer.parseInt(no, 16), ack.object.cmdNo);
        assertEquals(0, car.lock);
        assertEquals(0, device.carRunState.lock);

        // Earlier reports with cmd 83 can still show the starting lock 1, so the match waits for
        // one whose CarRunState already shows lock 0.
        CmdReportEvent report = await(CmdReportEvent.class, e -> e.revResult.cmd == 83 && ((CarRunState) e.revResult.object).lock == 0);
        assertEquals(0, ((CarRunState) report.revResult.object).lock);
        assertEquals(87, ((CarRunState) report.revResult.object).power);

        // Action code 1 with no device disconnects; the service answers with a code 3 result and
        // clears isConnected.
        EventBus.getDefault().post(new BleDevConActionEvent(1, null));
        await(BleDevConResultEvent.class, e -> e.code == 3);
        assertFalse(device.isConnected);
    }

    @Test
    public void wrongPasswordIsRefusedAndLeavesTheLock() {
        // The CarStandIn's password is changed, so the car answers command 6 with result 3 and the
        // lock stays at 1.
        car.pwd = "OTHERPWD";
        CarDevice device = connect(car);
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 6, new CarPackage(6, 0, CarCmdFlag.getCmdNo())));
        assertEquals(3, await(CmdRevEvent.class, e -> e.object.cmd == 6).object.result);
        assertEquals(1, device.carRunState.lock);
    }

    @Test
    public void helmetCommandGoesThroughTheVehicle() {
        HelmetStandIn helmet = new HelmetStandIn("C0:00:00:00:00:03", new byte[]{7, 7, 7, 7, 7, 3});
        // The helmet is paired before the car connects; the test never connects to the helmet
        // itself, so its command must travel over the car link.
        car.pair(helmet, null);
        connect(car);
        EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), 0x35,
                new HelmetPackage(0x35, new HLedConfig(1, 40, 1, 60), HelmetCmdFlag.getCmdNo())));
        assertEquals(0, await(CmdRevEvent.class, e -> e.object.cmd == 0x35).object.result);
        assertEquals(40, helmet.frontLight);
        HReportInfo info = (HReportInfo) await(CmdHelemetReportEvent.class, e -> true).revResult.object;
        assertEquals(60, info.rearLight);
        // After the exchange, the app's current car holds the paired helmet's serial.
        assertEquals(helmet.sn, OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn);
    }

    @Test
    public void stUpdateFindsTheVehicleBootLoader() {
        connect(car);
        // Command 0x66 with a null argument ends with a code 3 connection result. A code 6 scan
        // then looks for nodes through the BlueSTSDK Manager.
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 0x66, new CarPackage(0x66, null, CarCmdFlag.getCmdNo())));
        await(BleDevConResultEvent.class, e -> e.code == 3);
        EventBus.getDefault().post(new BleDevScanEvent(6, null));
        // A code 7 event carries a BlueSTSDK Node, which must wrap the car's own BluetoothDevice
        // under the name ES010.
        Node node = (Node) await(BleDevScanEvent.class, e -> e.code == 7).obj;
        assertEquals("ES010", node.getName());
        assertEquals(car.device, node.getDevice());
        // ST discovery ends after its 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(Manager.getSharedInstance().isDiscovering());
    }

    @Test
    public void knapsackCommandOnItsOwnLink() {
        KnapsackStandIn knapsack = new KnapsackStandIn("C0:00:00:00:00:02", new byte[]{9, 9, 9, 9, 9, 2});
        knapsack.advertise();
        EventBus.getDefault().post(new BleDevScanEvent(1, null));
        KnapDevice bag = (KnapDevice) await(BleDevScanEvent.class, e -> e.code == 5).obj;
        // Action 0 with the KnapDevice connects it; matching on obj keeps another device's code 1
        // result from counting.
        EventBus.getDefault().post(new BleDevConActionEvent(0, bag));
        await(BleDevConResultEvent.class, e -> e.code == 1 && e.obj == bag);

        // Command 99 with value 1; the KnapsackStandIn's openState is expected to become 1.
        EventBus.getDefault().post(new CmdSendEvent(new PackSackCmdFlag(), 99, new KnapsackPackage(99, 1)));
        assertEquals(0, await(CmdRevEvent.class, e -> e.object.cmd == 99).object.result);
        assertEquals(1, knapsack.openState);
        // after the report the knapsack sends on connecting, the report of its new state
        await(CmdKnapsackReportEvent.class, e -> e.revResult.cmd == 90 && ((KReportStateInfo) e.revResult.object).openState == 1);
        // A knapsack connection also makes this bag the app's current knapsack.
        assertEquals(bag, OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject());
    }

    @Test
    public void connectTimesOutWhenNoDeviceAnswers() throws Exception {
        // Nothing advertises or answers at this MAC, so every GATT attempt hangs until a time-out
        // closes it.
        CarDevice silent = new CarDevice();
        silent.type = "S010T";
        silent.macAddress = "C0:00:00:00:00:09";
        EventBus.getDefault().post(new BleDevConActionEvent(0, silent));
        // The list comes from the shadow device and grows as the service opens GATT connections,
        // so later size checks see each new attempt.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(silent.macAddress)).getBluetoothGatts();
        awaitTrue(() -> gatts.size() == 1);
        // The 5 s watchdog closes the attempt and tries again a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(shadowOf(gatts.get(0)).isClosed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        awaitTrue(() -> gatts.size() == 2);
        Thread.sleep(200);

        // The screen's own time-out gives up.
        EventBus.getDefault().post(new BleDevConActionEvent(2, null));
        // Action 2 closes the open attempt at once. The 30 s idle that follows shows no third
        // attempt is scheduled and no code 1 result ever appears.
        assertTrue(shadowOf(gatts.get(1)).isClosed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, gatts.size());
        assertFalse(silent.isConnected);
        assertTrue(events.stream().noneMatch(e -> e instanceof BleDevConResultEvent && ((BleDevConResultEvent) e).code == 1));
    }

    @Test
    public void lengthPackageFirmwareIsTakenPacketByPacket() throws Exception {
        connect(car);
        // Header byte 5: the image is 1 KB, so packets 1 to 8 follow the header.
        byte[] image = new byte[128 + 1024];
        // Only byte 5 of the 128-byte header is set, to 1. The 1024 payload bytes at 128 bytes per
        // packet make the 8 packets that upgradePacket must reach.
        image[5] = 1;
        for (int i = 128; i < image.length; i++) {
            // Each payload byte holds its own index truncated to a byte, so the packets differ
            // from one another.
            image[i] = (byte) i;
        }
        File file = tmp.newFile("fw.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        // Result 0 marks the end of the transfer; the car then reports upgradeDone and 8 as the
        // last packet number it received.
        EventBus.getDefault().post(new UpgradeActionEvent(3, 0, file.getPath()));
        await(UpgradeResultEvent.class, e -> e.result == 0);
        assertTrue(car.upgradeDone);
        assertEquals(8, car.upgradePacket);
    }

    @Test
    public void wholeUnitFirmwareIsAskedForByTheController() throws Exception {
        connect(car);
        File file = tmp.newFile("unit.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 128 × 5 + 7 bytes is five full 128-byte blocks plus 7 bytes, and the assertion
            // expects upgradePacket to read 5.
            out.write(new byte[128 * 5 + 7]);
        }
        EventBus.getDefault().post(new UpgradeActionEvent(0, 0, file.getPath()));
        await(UpgradeResultEvent.class, e -> e.result == 0);
        assertEquals(5, car.upgradePacket);
        // A result 2 event must also have been posted at some point before the final result 0.
        assertTrue(events.stream().anyMatch(e -> e instanceof UpgradeResultEvent && ((UpgradeResultEvent) e).result == 2));
    }

    /** Scans for the stand-in and connects to what the scan found. */
    private CarDevice connect(CarStandIn standIn) {
        standIn.advertise();
        EventBus.getDefault().post(new BleDevScanEvent(1, null));
        OKAIDevice found = (OKAIDevice) await(BleDevScanEvent.class, e -> e.code == 5).obj;
        EventBus.getDefault().post(new BleDevScanEvent(2, null));
        EventBus.getDefault().post(new BleDevConActionEvent(0, found));
        await(BleDevConResultEvent.class, e -> e.code == 1 && e.obj == found);
        // Only CarStandIn objects are passed to this helper, so the scanned device is cast to
        // CarDevice.
        return (CarDevice) found;
    }

    /**
     * Polls events for up to 15 s of wall time and returns the oldest entry of the class that
     * satisfies match; between passes step runs the looper. On time-out fail throws with the whole
     * event list in its message, so the null after it is never returned.
     */
    private <T> T await(Class<T> type, Predicate<T> match) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (Object e : events) {
                if (type.isInstance(e) && match.test(type.cast(e))) {
                    return type.cast(e);
                }
            }
            step();
        }
        fail("no matching " + type.getSimpleName() + " in " + events);
        return null;
    }

    /**
     * Uses the same 15 s budget as await but for a plain condition; a condition that is already
     * true returns without stepping.
     */
    private void awaitTrue(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met");
            }
            step();
        }
    }

    /** Lets the phone's threads and the device's main-looper work run a little. */
    private void step() {
        try {
            // The real sleep gives threads outside the looper time to post. The looper then
            // advances 10 ms of fake time, which also drives the service's delayed time-outs.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
