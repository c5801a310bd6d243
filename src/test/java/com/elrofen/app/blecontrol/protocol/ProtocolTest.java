/*
 * Checks the AT-style text frames built by CarPackage, KnapsackPackage and HelmetPackage and the
 * replies parsed by CarAnalysis, KnapsackAnalysis and HelmetAnalysis. The parsers write into the
 * current devices held by OkDeviceManagerUtils, so setUp puts fresh CarDevice, KnapDevice and
 * HelemetDevice objects there before each test, and tests read the parsed values back from those
 * objects. Each parse returns a RevResult whose type, cmd, result, cmdNo and object are compared,
 * and some parses also post EventBus events that Events records. The bad-frame tests pin the
 * result code each kind of malformed reply gets.
 */
package com.elrofen.app.blecontrol.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrofen.app.blecontrol.bean.event.BanClickEvent;
import com.elrofen.app.blecontrol.bean.event.helemetevent.CmdHelmetConnectEvent;
import com.elrofen.app.blecontrol.bean.helemet.HShowMode;
import com.elrofen.app.blecontrol.bean.kanpsack.KFingerprintConfig;
import com.elrofen.app.blecontrol.bean.kanpsack.KReadOutLedInfo;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.instruct.HelmetCmdFlag;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.analysis.Knapsack.KnapsackAnalysis;
import com.elrofen.app.blecontrol.protocol.analysis.car.CarAnalysis;
import com.elrofen.app.blecontrol.protocol.analysis.helemet.HelmetAnalysis;
import com.elrofen.app.blecontrol.protocol.packaging.Knapsack.KnapsackPackage;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.protocol.packaging.helemet.HelmetPackage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device frames the app sends and the replies it parses. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * Report frames from the car go through CAR_REPORT; acks and all knapsack and helmet replies
     * are parsed with CAR.
     */
    private static final String CAR = "00002c01-0000-1000-8000-00805f9b34fb";
    private static final String CAR_REPORT = "00002c03-0000-1000-8000-00805f9b34fb";
    private final Events events = new Events();
    private CarDevice car;

    /**
     * Public and static so EventBus can find and call its subscriber methods; posted keeps both
     * event kinds in one list in posting order, so an index tells which came when.
     */
    public static class Events {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(BanClickEvent e) { posted.add(e); }

        @Subscribe
        public void on(CmdHelmetConnectEvent e) { posted.add(e); }
    }

    @Before
    public void setUp() {
        OkDeviceManagerUtils manager = OkDeviceManagerUtils.getInstance();
        // Fresh devices per test keep values set by one test's reports from carrying into the
        // next.
        manager.currentCarDevice = car = new CarDevice();
        car.type = "S020T";
        manager.currentKnapsackDevice = new KnapDevice();
        manager.currentHelemetDevice = new HelemetDevice();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    private static String text(byte[] frame) {
        // Frames are plain ASCII, so the default charset gives the same text the comparisons
        // expect.
        return new String(frame);
    }

    @Test
    public void carLockAndConfigReadFrames() {
        String no = CarCmdFlag.getCmdNo();
        // Command numbers are four characters, read as hex.
        assertEquals(4, no.length());
        // Command 6 with argument 1 gives five fields of 1 and with argument 2 five of 0, each
        // followed by the number; command 32 is a query ending in '?' without a number.
        assertEquals("AT+OKSCT=OKAIYLBT,1,1,1,1,1," + no + "$\r\n", text(new CarPackage(6, 1, no).packageData()));
        assertEquals("AT+OKSCT=OKAIYLBT,0,0,0,0,0," + no + "$\r\n", text(new CarPackage(6, 2, no).packageData()));
        assertEquals("AT+OKALC=OKAIYLBT," + no + "$\r\n", text(new CarPackage(10, null, no).packageData()));
        assertEquals("AT+OKSTY=OKAIYLBT?\r\n", text(new CarPackage(32, null, no).packageData()));
        // A command the packager has no frame for, such as 200, yields null.
        assertNull(new CarPackage(200, null, no).packageData());
        // each number is used once
        assertEquals(Integer.parseInt(no, 16) + 1, Integer.parseInt(CarCmdFlag.getCmdNo(), 16));
    }

    @Test
    public void carLockAckAndStateReportFillTheCar() {
        // The ack's last field 0005 is the command number in hex, so cmdNo is 5; acks come back
        // with type 1 and reports with type 2.
        RevResult ack = new CarAnalysis(CAR, "+ACK:OKSCT=1,0,1,1,1,1,0005$").analysis();
        assertEquals(1, ack.type);
        assertEquals(6, ack.cmd);
        assertEquals(0, ack.result);
        assertEquals(5, ack.cmdNo);
        // The ack leaves lock at 0 on the fresh car; the report below sets it to 1.
        assertEquals(0, car.carRunState.lock);

        RevResult report = new CarAnalysis(CAR_REPORT,
                "+RESP:OKCCF=ECU,1,250,1234,30,500,60,1,2,BMS,875,0,Meter,1,0,2,1,0,1,IOT,1,1,0$").analysis();
        assertEquals(2, report.type);
        assertEquals(83, report.cmd);
        // The report's object is the car's own carRunState, and the expected speed 25 and power 87
        // are the frame's 250 and 875 divided by ten with the remainder dropped.
        assertSame(car.carRunState, report.object);
        assertEquals(1, car.carRunState.lock);
        assertEquals(25, car.carRunState.speed);
        assertEquals(87, car.carRunState.power);
        assertEquals(1, car.carRunState.activate);
        // The report also posts a BanClickEvent with code 0, the first entry in posted.
        assertEquals(0, ((BanClickEvent) events.posted.get(0)).code);

        // the same state again is not passed on
        assertEquals(5, new CarAnalysis(CAR_REPORT,
                "+RESP:OKCCF=ECU,1,250,1234,30,500,60,1,2,BMS,875,0,Meter,1,0,2,1,0,1,IOT,1,1,0$").analysis().result);

        // OKCNS sets the helmet's sn and posts a CmdHelmetConnectEvent with connectState 1, which
        // lands at index 1 after the BanClickEvent.
        new CarAnalysis(CAR_REPORT, "+RESP:OKCNS=1,0,HSN01$").analysis();
        assertEquals("HSN01", OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn);
        assertEquals(1, ((CmdHelmetConnectEvent) events.posted.get(1)).connectState);
    }

    @Test
    public void carParserRejectsBadFrames() {
        // Each bad car frame gets its own result: a leading 0 in an OKSCT ack gives 3, an ack with
        // too few fields gives 1, and the OKNAM ack and a report with a non-numeric field give 4.
        assertEquals(3, new CarAnalysis(CAR, "+ACK:OKSCT=0,1,1,1,1,1,0005$").analysis().result);
        assertEquals(1, new CarAnalysis(CAR, "+ACK:OKLOC=1$").analysis().result);
        assertEquals(4, new CarAnalysis(CAR, "+ACK:OKNAM=1,0,0006$").analysis().result);
        assertEquals(4, new CarAnalysis(CAR_REPORT,
                "+RESP:OKINF=ECU,x,1,1,1,1,1,1,1,BMS,1,1,1,1,1,1,1,1,1,1,1,1,Meter,1,1,1$").analysis().result);
    }

    @Test
    public void knapsackCommandAndReplies() {
        // KnapsackPackage takes no command number, and the test compares only the frame's start,
        // with the two config values, and its end.
        String frame = text(new KnapsackPackage(107, new KFingerprintConfig(1, 2)).packageData());
        assertTrue(frame, frame.startsWith("AT+SKFIN=OKAIYLBT,1,2,") && frame.endsWith("$\r\n"));
        assertEquals("AT+SKCLP=OKAIYLBT?\r\n", text(new KnapsackPackage(113, null).packageData()));

        // In the SKFIN ack the second field becomes object 3 and the hex 0007 becomes cmdNo 7.
        RevResult ack = new KnapsackAnalysis(CAR, "+ACK:SKFIN=1,3,0007$").analysis();
        assertEquals(1, ack.type);
        assertEquals(107, ack.cmd);
        assertEquals(0, ack.result);
        assertEquals(3, ack.object);
        assertEquals(7, ack.cmdNo);

        KnapDevice knap = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();
        String inf = "+RESP:SKINF=1,0,1,FF0000,0,30,0,80,1,2,00FF00,0,3$";
        // SKINF fills the current knapsack's reportStateInfo; parsing the same text again returns
        // result 5, as the repeated car report did.
        RevResult report = new KnapsackAnalysis(CAR, inf).analysis();
        assertEquals(90, report.cmd);
        assertEquals(0, report.result);
        assertEquals(80, knap.reportStateInfo.battery);
        assertEquals("00FF00", knap.reportStateInfo.outLedColor);
        assertEquals(5, new KnapsackAnalysis(CAR, inf).analysis().result);

        // SKCLP fills ledInfoList: the first entry opens on week mask 1F and closes at hour 17,
        // and the second has week "0".
        RevResult timers = new KnapsackAnalysis(CAR, "+RESP:SKCLP=1,1,1F,8,30,17,30,2,0,0,0,0,0,0$").analysis();
        assertEquals(113, timers.cmd);
        KReadOutLedInfo first = knap.ledInfoList.get(0);
        assertEquals("1F", first.openWeek);
        assertEquals(17, first.closeHour);
        assertEquals("0", knap.ledInfoList.get(1).openWeek);
    }

    @Test
    public void knapsackParserRejectsBadFrames() {
        // Knapsack frames get the car's result codes, 3 for a leading 0, 1 for too few fields and
        // 4 for a non-numeric field, while an unknown command returns no RevResult.
        assertEquals(3, new KnapsackAnalysis(CAR, "+ACK:SKCLK=0,1,0007$").analysis().result);
        assertEquals(1, new KnapsackAnalysis(CAR, "+ACK:SKCLK=1$").analysis().result);
        assertEquals(1, new KnapsackAnalysis(CAR, "+RESP:SKCLP=1,1,1F,8$").analysis().result);
        assertEquals(4, new KnapsackAnalysis(CAR, "+RESP:SKFIN=1,1,x,0,0,0,0,0,0,0$").analysis().result);
        assertNull(new KnapsackAnalysis(CAR, "+ACK:SKXXX=1,1,0001$").analysis());
    }

    @Test
    public void helmetCommandAndReplies() {
        // The helmet's number from getCmdNo goes into both frames; the HMCFG query puts it just
        // before the '?'.
        String no = HelmetCmdFlag.getCmdNo();
        assertEquals("AT+HMSHM=OKAIYLBT,2,1," + no + "$\r\n", text(new HelmetPackage(0x32, new HShowMode(2, 1), no).packageData()));
        assertEquals("AT+HMCFG=OKAIYLBT," + no + "?\r\n", text(new HelmetPackage(0x41, null, no).packageData()));

        HelemetDevice helmet = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
        // The HMCFG ack ends with that same number, so cmdNo equals it read as hex, and its fields
        // fill the current helmet's reportInfo.
        RevResult cfg = new HelmetAnalysis(CAR, "+ACK:HMCFG=1,2,FF0000,0,1,00FF00,0,3,1,80,60," + no + "$").analysis();
        assertEquals(1, cfg.type);
        assertEquals(0x41, cfg.cmd);
        assertEquals(Integer.parseInt(no, 16), cfg.cmdNo);
        assertEquals("FF0000", helmet.reportInfo.frontDriveColor);
        assertEquals(3, helmet.reportInfo.showMode);
        assertEquals(60, helmet.reportInfo.rearLight);

        // HMSTA fills reportInfo and hFirmWareConfig together: battery 75, LED state 6, main
        // version 2, music version 4; 000A is command number 10.
        RevResult sta = new HelmetAnalysis(CAR, "+ACK:HMSTA=75,4.5,0,6,1,2,3,4,000A$").analysis();
        assertEquals(0x46, sta.cmd);
        assertEquals(75, helmet.reportInfo.battery);
        assertEquals(6, helmet.reportInfo.ledState);
        assertEquals(2, helmet.hFirmWareConfig.mainSoftVersion);
        assertEquals(4, helmet.hFirmWareConfig.musicSoftVersion);

        // The show-mode ack carries hex 000B, read as cmdNo 11.
        RevResult ack = new HelmetAnalysis(CAR, "+ACK:HMSHM=1,1,000B$").analysis();
        assertEquals(0x32, ack.cmd);
        assertEquals(0, ack.result);
        assertEquals(11, ack.cmdNo);

        // The HMINF report, type 2, overwrites values from earlier replies: showMode goes from 3
        // to 4.
        RevResult report = new HelmetAnalysis(CAR, "+RESP:HMINF=1,2,FF0000,0,1,00FF00,0,4,1,80,60,50,3,0,6$").analysis();
        assertEquals(2, report.type);
        assertEquals(4, helmet.reportInfo.showMode);
        assertEquals(6, helmet.reportInfo.ledState);
    }

    @Test
    public void helmetParserRejectsBadFrames() {
        // Helmet frames add result 2 for an unknown HM command, and text without a reply prefix
        // parses to null.
        assertEquals(3, new HelmetAnalysis(CAR, "+ACK:HMPWR=0,1,0001$").analysis().result);
        assertEquals(4, new HelmetAnalysis(CAR, "+ACK:HMPWR=1,0,0001$").analysis().result);
        assertEquals(1, new HelmetAnalysis(CAR, "+ACK:HMCFG=1,2,0001$").analysis().result);
        assertEquals(2, new HelmetAnalysis(CAR, "+ACK:HMXYZ=1,1,0001$").analysis().result);
        assertEquals(4, new HelmetAnalysis(CAR, "+ACK:HMSTA=x,4.5,0,6,1,2,3,4,000A$").analysis().result);
        assertNull(new HelmetAnalysis(CAR, "garbage").analysis());
    }
}
