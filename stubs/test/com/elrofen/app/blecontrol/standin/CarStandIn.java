package com.elrofen.app.blecontrol.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test-side stand-in of the vehicle (see StandInDevice). Commands ("AT+OK...") arrive on 2c01
 * and are acknowledged there with the command number; status (INF) and accessory (CNS) reports go
 * out on 2c03. Frames for a paired helmet (written to 2c05) or knapsack (2c07) are relayed to it
 * and its answers come back on 2c06 / 2c08. Firmware: URD announces a whole-unit image whose
 * packets it asks for with UAS; without URD it takes a length package, asking with URD and ending
 * with UDA=5; after CCC it restarts into its ST boot loader. It is not the vehicle's firmware.
 */
public class CarStandIn extends StandInDevice {
    private static final String HEAD = "OK";
    public String pwd = "OKAIYLBT";
    /** 1 locked (the state at power-on), 0 unlocked. */
    public int lock = 1;
    public int ledState = 0;
    public int speedMode = 25;
    public int accMode = 1;
    public int unit = 0;
    public int reportInterval = 30;
    public int standbyTime = 10;
    public int power = 875;
    public int totalMileage = 1234;
    public final Map<String, String> switches = new HashMap<>();
    public HelmetStandIn helmet;
    public KnapsackStandIn knapsack;
    /** Firmware packets taken (index of the last good one), and whether the update finished. */
    public int upgradePacket = -1;
    public boolean upgradeDone = false;
    private int upgradeCount = -1;
    private int lengthBlocks = -1;

    public CarStandIn(String type, String address, byte[] snBytes) {
        super(type, address, snBytes, new int[]{0x2c01, 0x2c05, 0x2c07}, new int[]{0x2c01, 0x2c03, 0x2c06, 0x2c08});
    }

    /** Accessories near enough to pair. */
    public final List<StandInDevice> inReach = new ArrayList<>();

    /** Paired before the test (either may be null). */
    public void pair(HelmetStandIn h, KnapsackStandIn k) {
        helmet = h;
        knapsack = k;
    }

    @Override
    protected void onSubscribed() {
        if (helmet != null || knapsack != null) {
            sendAccessories();
        }
        // the parts it reaches report through it
        if (helmet != null) {
            send(0x2c06, helmet.inf());
        }
        if (knapsack != null) {
            send(0x2c08, knapsack.inf());
        }
    }

    @Override
    protected void onWrite(int channel, byte[] data) {
        if (channel == 0x2c01 && data.length == 141 && new String(data, 0, 8, StandardCharsets.US_ASCII).equals("AT+OKUDA")) {
            takeFirmware(data);
            return;
        }
        super.onWrite(channel, data);
    }

    @Override
    protected void onFrame(int channel, String frame) {
        if (channel == 0x2c05 && helmet != null) {
            for (String r : helmet.answer(frame)) {
                send(0x2c06, r);
            }
            return;
        }
        if (channel == 0x2c07 && knapsack != null) {
            for (String r : knapsack.answer(frame)) {
                send(0x2c08, r);
            }
            return;
        }
        String[] p = parse(frame, HEAD);
        if (channel != 0x2c01 || p == null || p.length < 2) {
            return;
        }
        String no = p[p.length - 1];
        String ok = p[1].equals(pwd) || p[1].equals("OKAI_CAR") ? "1" : "0";
        switch (p[0]) {
            case "SCT":
                // First flag 1 locks, 0 unlocks; 2 (battery lock) leaves the lock as it is.
                int before = lock;
                if (ok.equals("1") && (p[2].equals("0") || p[2].equals("1"))) {
                    lock = Integer.parseInt(p[2]);
                }
                send(0x2c01, ack(HEAD, "SCT", ok, lock, p[3], p[4], p[5], p[6], no));
                if (lock != before) {
                    sendStatus();
                }
                break;
            case "LOC":
            case "ACT":
                send(0x2c01, ack(HEAD, p[0], ok, no));
                break;
            case "XWM":
                send(0x2c01, ack(HEAD, "XWM", ok, p[2], no));
                break;
            case "ECP":
                if (ok.equals("1")) {
                    speedMode = Integer.parseInt(p[2]);
                    accMode = Integer.parseInt(p[3]);
                    unit = Integer.parseInt(p[4]);
                    reportInterval = Integer.parseInt(p[5]);
                    standbyTime = Integer.parseInt(p[6]);
                }
                send(0x2c01, ack(HEAD, "ECP", ok, ok, no));
                sendStatus();
                break;
            case "LED":
                if (ok.equals("1")) {
                    ledState = Integer.parseInt(p[3]);
                }
                send(0x2c01, ack(HEAD, "LED", ok, ok, no));
                sendStatus();
                break;
            case "ALC":
                send(0x2c01, ack(HEAD, "ALC", "CON", sn, 100, 0, 20, 40, 0, 0, "CAP", sn, type, "XWM", 0,
                        "ECP", speedMode, accMode, unit, reportInterval, standbyTime,
                        "VER", "1.0.2", "1.0", "2.1.0", "2.0", "3.0.1", "3.0", no));
                break;
            case "CNF":
                send(0x2c01, ack(HEAD, "CNF", 1, 1, 980, 31, 24, 30, 28, 12, 0, 0, 0, 0, no));
                break;
            case "PSH":
            case "PSK":
                // Code 2 pairs the accessory of that SN if it is in reach, 0 unpairs.
                boolean helmetCmd = p[0].equals("PSH");
                StandInDevice part = null;
                for (StandInDevice d : inReach) {
                    if (d.sn.equals(p[3]) && (helmetCmd ? d instanceof HelmetStandIn : d instanceof KnapsackStandIn)) {
                        part = d;
                    }
                }
                boolean paired = ok.equals("1") && p[4].equals("2") && part != null;
                if (ok.equals("1") && (paired || p[4].equals("0"))) {
                    if (helmetCmd) {
                        helmet = paired ? (HelmetStandIn) part : null;
                    } else {
                        knapsack = paired ? (KnapsackStandIn) part : null;
                    }
                }
                send(0x2c01, ack(HEAD, p[0], ok, paired ? "2" : "0", no));
                sendAccessories();
                break;
            case "CCC":
                // Model code for the ST update: the car restarts into its BlueNRG boot loader,
                // which advertises as ES010, ES020 or ES030.
                send(0x2c01, ack(HEAD, "CCC", ok, ok, no));
                if (ok.equals("1")) {
                    main.postDelayed(() -> {
                        dropLink();
                        advertise("ES0" + type.substring(2, 4));
                    }, 100);
                }
                break;
            case "URD":
                upgradeCount = Integer.parseInt(p[2]);
                upgradePacket = -1;
                upgradeDone = false;
                send(0x2c01, ack(HEAD, "UAS", 0));
                break;
            default:
                // The remaining settings (NAM, DCF, DSX, SCM, SUM, ALS, STY, ...) are kept by name.
                if (ok.equals("1") && p.length > 3) {
                    switches.put(p[0], p[2]);
                }
                send(0x2c01, ack(HEAD, p[0], ok, ok, no));
                break;
        }
    }

    public void sendStatus() {
        send(0x2c03, report(HEAD, "INF", "ECU", lock, 0, 0, 35, totalMileage, 0, ledState, accMode,
                "BMS", 0, 1, power, 98, 4100, 4080, 30, 28, 0, 540, 1, 12,
                "Meter", 0, 0, 0, 0, lock, 1));
    }

    private void sendAccessories() {
        send(0x2c03, report(HEAD, "CNS", helmet != null ? 1 : 0, knapsack != null ? 1 : 0,
                helmet != null ? helmet.sn : "", knapsack != null ? knapsack.sn : ""));
    }

    /**
     * One firmware packet: "AT+OKUDA", index, 128 bytes, CRC-8, "$\r\n".
     */
    private void takeFirmware(byte[] data) {
        int index = data[8] & 0xFF;
        int crc = 0;
        for (int i = 0; i < 137; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8c : crc >> 1;
            }
        }
        if (crc != (data[137] & 0xFF)) {
            send(0x2c01, ack(HEAD, "UDA", 1, upgradePacket + 1));
            return;
        }
        upgradePacket = index;
        if (upgradeCount > 0) {
            upgradeDone = index + 1 >= upgradeCount;
            send(0x2c01, ack(HEAD, "UAS", index + 1));
            return;
        }
        if (index == 0) {
            // Byte 5 of the image header: its size in KB, 8 packets each.
            lengthBlocks = data[9 + 5] & 0xFF;
        }
        if (index >= lengthBlocks * 8) {
            upgradeDone = true;
            send(0x2c01, ack(HEAD, "UDA", 5));
        } else {
            send(0x2c01, ack(HEAD, "URD", index + 1));
        }
    }
}
