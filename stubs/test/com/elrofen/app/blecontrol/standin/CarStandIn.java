package com.elrofen.app.blecontrol.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test-side stand-in of the vehicle (see StandInDevice). Commands ("AT+OK...") arrive on 2c01
 * and are acknowledged there with the command number; reads ("...?") are answered there with the
 * report that carries the value. Its state (CCF, with the activation state in its IOT group) goes
 * out on 2c03 when the link is up and after each change, accessory reports (CNS) too. Frames for
 * a paired helmet (written to 2c05) or knapsack (2c07) are relayed to it and its answers come
 * back on 2c06 / 2c08, as does its report at link-up and once PSH/PSK pairs it. Firmware: URD announces a whole-unit image whose packets it asks for with
 * UAS; without URD it takes a length package, asking with URD and ending with UDA=5; after CCC it
 * restarts into its ST boot loader, which takes a BLE image on its OTA characteristic. It is not
 * the vehicle's firmware.
 */
public class CarStandIn extends StandInDevice {
    private static final String HEAD = "OK";
    public String pwd = "OKAIYLBT";
    /** 1 locked (the state at power-on), 0 unlocked. */
    public int lock = 1;
    public int ledState = 0;
    /** Headlight level (LED mode 1). */
    public int lightMode = 0;
    /** First ECP field: sport mode (0/1), on the power models the speed limit. */
    public int speedMode = 0;
    public int accMode = 1;
    public int unit = 0;
    public int reportInterval = 30;
    public int standbyTime = 10;
    public int power = 875;
    public int totalMileage = 1234;
    /** km/h and charging 0/1, as the rider and the charger leave them. */
    public int speed = 0;
    public int chargeFlag = 0;
    /** IOT activation: 1 waits for activation; an accepted ACT leaves its value (2 activated, 3 refused). */
    public int activate = 1;
    /** Switches set by name (SCM lock, DSX cruise, SUM zero start, DCF drive mode, ALS brake light, NAM name). */
    public final Map<String, String> switches = new HashMap<>();
    public int dialStyle = 0;
    public int dialLanguage = 0;
    public int dialMode = 1;
    /** Ambient light groups (default, ride, standby, recharge, lock): style, colour, speed. */
    public final String[][] atmosphere = {{"1", "03fffc", "50"}, {"2", "00ff00", "30"}, {"4", "0000ff", "30"}, {"6", "ff0000", "30"}, {"8", "ffffff", "30"}};
    /** Software and hardware versions: BLE module, controller, BMS (VER), then the MCU (ASV). */
    public String[] versions = {"1.0.2", "1.0", "2.1.0", "2.0", "3.0.1", "3.0", "4.0.1", "4.0"};
    /** NFC keys by slot, the slot being learnt (0 none) and the frame number that started it. */
    public final Map<Integer, String> nfcKeys = new HashMap<>();
    private int nfcSlot = 0;
    private String nfcNo;
    /** Rides the meter keeps: mileage, consumption, carbon, number, time. */
    public final List<int[]> rides = new ArrayList<>();
    public boolean latchOpen = false;
    /** Fault bytes of the ECO report and the meter's fault code (0 none). */
    public final int[] faults = new int[8];
    public int faultCode = 0;
    /** Times it sounded to be found (LOC). */
    public int beeps = 0;
    public HelmetStandIn helmet;
    public KnapsackStandIn knapsack;
    /** Firmware packets taken (index of the last good one), and whether the update finished. */
    public int upgradePacket = -1;
    public boolean upgradeDone = false;
    private int upgradeCount = -1;
    private int lengthBlocks = -1;

    /** The bind code in the meter (CAP), 16 characters. */
    public String bindCode;

    public CarStandIn(String type, String address, byte[] snBytes) {
        super(type, address, snBytes, new int[]{0x2c01, 0x2c05, 0x2c07}, new int[]{0x2c01, 0x2c03, 0x2c06, 0x2c08});
        bindCode = sn + "00";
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
        sendStatus();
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

    /**
     * Restarts into the ST boot loader, which advertises as ES010, ES020 or ES030 and does not speak
     * the vehicle protocol (no MTU exchange); the BLE image it takes is in firmware.
     */
    public void restartIntoBootLoader() {
        restartIntoBootLoader("ES0" + type.substring(2, 4));
    }

    @Override
    protected boolean answersMtu() {
        return !bootLoader;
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
        String ok = p[1].equals(pwd) || p[1].equals("OKAI_CAR") ? "1" : "0";
        if (frame.endsWith("?\r\n")) {
            // A read ("STY=<PWD>?") carries no command number; the report holding the value answers it.
            if (ok.equals("1")) {
                answerRead(p[0]);
            }
            return;
        }
        String no = p[p.length - 1];
        switch (p[0]) {
            case "SCT":
                // First flag 1 locks, 0 unlocks; 2 (battery lock) opens the battery latch.
                int before = lock;
                if (ok.equals("1") && (p[2].equals("0") || p[2].equals("1"))) {
                    lock = Integer.parseInt(p[2]);
                }
                latchOpen |= ok.equals("1") && p[2].equals("2");
                send(0x2c01, ack(HEAD, "SCT", ok, lock, p[3], p[4], p[5], p[6], no));
                if (lock != before) {
                    sendStatus();
                }
                break;
            case "LOC":
                beeps += ok.equals("1") ? 1 : 0;
                send(0x2c01, ack(HEAD, p[0], ok, no));
                break;
            case "ACT":
                if (ok.equals("1")) {
                    activate = Integer.parseInt(p[2]);
                }
                send(0x2c01, ack(HEAD, p[0], ok, no));
                sendStatus();
                break;
            case "XWM":
                // 2 is the factory reset; 0 and 1 (the bind code check) are answered as they came.
                if (ok.equals("1") && p[2].equals("2")) {
                    switches.clear();
                    speedMode = 0;
                    accMode = 1;
                    unit = 0;
                    lightMode = 0;
                    dialStyle = 0;
                }
                send(0x2c01, ack(HEAD, "XWM", ok, p[2], no));
                sendStatus();
                break;
            case "CAP":
                bindCode = p[1];
                send(0x2c01, ack(HEAD, "CAP", bindCode, p[2], no));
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
                // Mode 0 switches the headlight, mode 1 sets its level.
                if (ok.equals("1") && p[2].equals("0")) {
                    ledState = Integer.parseInt(p[3]);
                } else if (ok.equals("1")) {
                    lightMode = Integer.parseInt(p[3]);
                }
                send(0x2c01, ack(HEAD, "LED", ok, ok, no));
                sendStatus();
                break;
            case "ALC":
                send(0x2c01, ack(HEAD, "ALC", "CON", sn, 100, 0, 20, 40, 0, 0, "CAP", bindCode, type, "XWM", 0,
                        "ECP", speedMode, accMode, unit, reportInterval, standbyTime,
                        "VER", versions[0], versions[1], versions[2], versions[3], versions[4], versions[5], no));
                break;
            case "CNF":
                send(0x2c01, ack(HEAD, "CNF", 1, 1, 980, 31, 24, 30, 28, 12, 0, 0, 0, on("ALS"), no));
                break;
            case "STY":
                // Style, and on the models whose frame has it, the dial language; style 3 on the
                // three-style meters (the language sync) keeps the style.
                if (ok.equals("1")) {
                    int style = Integer.parseInt(p[2]);
                    dialStyle = type.equals("S800T") || style < 3 ? style : dialStyle;
                    dialLanguage = p.length > 4 ? Integer.parseInt(p[3]) : dialLanguage;
                    dialMode = type.equals("S800T") ? dialStyle % 2 : dialMode;
                }
                send(0x2c01, ack(HEAD, "STY", ok, ok, no));
                break;
            case "ATL":
                // row, group (0 default, 1 ride, 2 standby, 3 recharge, 4 lock), style, colour, speed;
                // the reply echoes the group's new setting.
                int group = Integer.parseInt(p[3]);
                if (ok.equals("1")) {
                    atmosphere[group] = new String[]{p[4], p[5].toLowerCase(), p[6]};
                }
                send(0x2c01, ack(HEAD, "ATL", ok, group, atmosphere[group][0], atmosphere[group][1], atmosphere[group][2], no));
                break;
            case "LNM":
                // Mode 1 learns the next card into the slot, 0 stops; the card read follows (tapNfcCard).
                nfcSlot = ok.equals("1") && p[2].equals("1") ? Integer.parseInt(p[3]) : 0;
                nfcNo = no;
                send(0x2c01, ack(HEAD, "LNM", ok, p[2], 0, 0, ok, no));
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
                // a part just paired reports through it, as at link-up
                if (paired) {
                    send(helmetCmd ? 0x2c06 : 0x2c08, helmetCmd ? helmet.inf() : knapsack.inf());
                }
                break;
            case "CCC":
                // Model code for the ST update: the car restarts into its BlueNRG boot loader.
                send(0x2c01, ack(HEAD, "CCC", ok, ok, no));
                if (ok.equals("1")) {
                    main.postDelayed(this::restartIntoBootLoader, 100);
                }
                break;
            case "URD":
                upgradeCount = Integer.parseInt(p[2]);
                upgradePacket = -1;
                upgradeDone = false;
                send(0x2c01, ack(HEAD, "UAS", 0));
                break;
            default:
                // The remaining settings (NAM, DCF, DSX, SCM, SUM, ALS, ...) are kept by name.
                if (ok.equals("1") && p.length > 3) {
                    switches.put(p[0], p[2]);
                }
                send(0x2c01, ack(HEAD, p[0], ok, ok, no));
                sendStatus();
                break;
        }
    }

    private void answerRead(String cmd) {
        switch (cmd) {
            case "STY":
                send(0x2c01, report(HEAD, "STY", dialStyle, styleName(dialStyle), styleName(0), styleName(1), styleName(2),
                        0, 0, 0, 0, dialLanguage, dialMode));
                break;
            case "ATL":
                send(0x2c01, report(HEAD, "ATL", String.join(",", atmosphere[0]), String.join(",", atmosphere[1]),
                        String.join(",", atmosphere[2]), String.join(",", atmosphere[3]), String.join(",", atmosphere[4])));
                break;
            case "CPA":
                send(0x2c01, report(HEAD, "CPA", power / 10, 10400, 350));
                break;
            case "ASV":
                send(0x2c01, report(HEAD, "ASV", versions[0], versions[1], versions[6], versions[7]));
                break;
            case "CDR":
                // The last five rides, empty records (number 0) after them.
                StringBuilder records = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    int[] r = i < rides.size() ? rides.get(rides.size() - 1 - i) : new int[5];
                    records.append(i > 0 ? "," : "").append(r[0]).append(',').append(r[1]).append(',').append(r[2])
                            .append(',').append(r[3]).append(',').append(r[4]);
                }
                send(0x2c01, report(HEAD, "CDR", records));
                break;
            default:
                break;
        }
    }

    private static String styleName(int style) {
        return new String[]{"minimal", "science", "classic", "fiction", "daytime"}[style];
    }

    private int on(String setting) {
        return Integer.parseInt(switches.getOrDefault(setting, "0"));
    }

    /** A card held to the meter while it learns: a known card is refused (reply 2). */
    public void tapNfcCard(String card) {
        if (nfcSlot == 0) {
            return;
        }
        boolean known = nfcKeys.containsValue(card);
        if (!known) {
            nfcKeys.put(nfcSlot, card);
        }
        send(0x2c01, ack(HEAD, "LNM", 1, 1, nfcSlot, 1, known ? 2 : 1, nfcNo));
    }

    /**
     * The state report (CCF): ECU, BMS, Meter and, except on the S800T, IOT with the activation.
     */
    public void sendStatus() {
        StringBuilder ccf = new StringBuilder(report(HEAD, "CCF", "ECU", lock, speed * 10, 0, 35, totalMileage, 0, ledState, accMode,
                "BMS", power, chargeFlag, "Meter", on("DSX"), on("SCM"), on("SUM"), speedMode, on("DCF"), lightMode));
        if (!type.equals("S800T")) {
            ccf.insert(ccf.length() - 3, ",IOT,1," + activate + ",0");
        }
        send(0x2c03, ccf.toString());
    }

    /** The fault report (ECO): main code, the eight fault bytes, the meter's code. */
    public void sendFaults() {
        StringBuilder bytes = new StringBuilder();
        for (int f : faults) {
            bytes.append(',').append(f);
        }
        send(0x2c03, report(HEAD, "ECO", faultCode == 0 ? 0 : 1, bytes.substring(1), faultCode));
    }

    private void sendAccessories() {
        send(0x2c03, report(HEAD, "CNS", helmet != null ? 1 : 0, knapsack != null ? 1 : 0,
                helmet != null ? helmet.sn : "", knapsack != null ? knapsack.sn : ""));
    }

    /** Once the boot loader took the whole BLE image the car restarts with it. */
    @Override
    protected void onImageTaken() {
        main.postDelayed(() -> {
            dropLink();
            bootLoader = false;
            advertise();
        }, 100);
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
