package com.elrofen.app.blecontrol.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Test-side stand-in of the knapsack (see StandInDevice): frames "AT+SK..." on 2c07, answers on
 * 2c08, directly or relayed by the car it is paired with. A command is acknowledged with its
 * command number and a change of state is followed by an INF report, as is a connection; FIN?,
 * CLP? and VER? are answered with reports built from the state. It is not the knapsack's firmware.
 */
public class KnapsackStandIn extends StandInDevice {
    private static final String HEAD = "SK";
    public String pwd = "OKAIYLBT";
    public int openState = 0;
    public int inLedState = 0;
    public String inLedColor = "FFFFFF";
    public int outLedConfig = 0;
    public int outLedState = 0;
    public String outLedColor = "FF0000";
    public int disinfectState = 0;
    /** The device offers 15 or 30 minutes. */
    public int disinfectTime = 15;
    public int battery = 64;
    /** The clock set by TME (week, hour, minute, second) and the Bluetooth name set by NAM. */
    public String clock;
    public String bleName;
    public final int[] fingers = new int[10];
    /** Finger presses an enrolment takes. */
    public static final int PRESSES = 4;
    private int enrolling = -1;
    private int presses;
    private String enrolNo;
    private static final String FREE = "0,0,0,0,0,0";
    /** Ten light timers, numbers 1 to 10: on/off, week mask, open hour, minute, close hour, minute; week 0 is free. */
    public final Map<Integer, String> timers = new TreeMap<>();

    {
        for (int i = 1; i <= 10; i++) {
            timers.put(i, FREE);
        }
    }

    public KnapsackStandIn(String address, byte[] snBytes) {
        super("SP010", address, snBytes, new int[]{0x2c07}, new int[]{0x2c08});
    }

    /** On connecting the knapsack reports its state. */
    @Override
    protected void onSubscribed() {
        send(0x2c08, inf());
    }

    @Override
    protected void onFrame(int channel, String frame) {
        for (String r : answer(frame)) {
            send(0x2c08, r);
        }
    }

    public List<String> answer(String frame) {
        List<String> out = new ArrayList<>();
        String[] p = parse(frame, HEAD);
        if (p == null || p.length < 2) {
            return out;
        }
        if (p.length == 2) {
            // The reads carry only the password.
            switch (p[0]) {
                case "FIN":
                    StringBuilder f = new StringBuilder();
                    for (int i = 0; i < fingers.length; i++) {
                        f.append(i > 0 ? "," : "").append(fingers[i]);
                    }
                    out.add(report(HEAD, "FIN", f));
                    break;
                case "CLP":
                    // All ten slots, free ones too.
                    StringBuilder t = new StringBuilder();
                    timers.forEach((num, v) -> t.append(t.length() > 0 ? "," : "").append(num).append(',').append(v));
                    out.add(report(HEAD, "CLP", t));
                    break;
                case "VER":
                    out.add(report(HEAD, "VER", sn, "1.0", "1.2", "1.0", "1.1"));
                    break;
            }
            return out;
        }
        String no = p[p.length - 1];
        String ok = p[1].equals(pwd) ? "1" : "0";
        String result = ok;
        boolean changed = ok.equals("1");
        if (changed) {
            switch (p[0]) {
                case "CLK":
                    openState = Integer.parseInt(p[2]);
                    break;
                case "BKL":
                    inLedState = Integer.parseInt(p[2]);
                    break;
                case "CLY":
                    inLedColor = p[2];
                    break;
                case "AML":
                    outLedConfig = Integer.parseInt(p[2]);
                    outLedState = Integer.parseInt(p[3]);
                    outLedColor = p[4];
                    break;
                case "TME":
                    clock = p[2] + "," + p[3] + "," + p[4] + "," + p[5];
                    changed = false;
                    break;
                case "NAM":
                    bleName = p[2];
                    changed = false;
                    break;
                case "CUR":
                    disinfectState = Integer.parseInt(p[2]);
                    disinfectTime = Integer.parseInt(p[3]);
                    break;
                case "FIN":
                    // 0 deletes finger no, 1 starts its enrolment, 2 stops an enrolment, 3
                    // deletes all. The reply's step: 3 asks for the finger (again), 1 is done.
                    int cmd = Integer.parseInt(p[2]);
                    int n = Integer.parseInt(p[3]);
                    enrolling = cmd == 1 ? n : -1;
                    if (cmd == 1) {
                        presses = 0;
                        enrolNo = no;
                        result = "3";
                    }
                    for (int i = 0; i < fingers.length; i++) {
                        if (cmd == 3 || (cmd == 0 && i == n)) {
                            fingers[i] = 0;
                        }
                    }
                    break;
                case "CLP":
                    // 0 / 1 switch a timer off / on, 2 saves it, 3 deletes it (number 0: all).
                    int num = Integer.parseInt(p[3]);
                    String set = p[4] + "," + p[5] + "," + p[6] + "," + p[7] + "," + p[8];
                    if (p[2].equals("3")) {
                        timers.replaceAll((k, v) -> num == 0 || k == num ? FREE : v);
                    } else if (timers.containsKey(num)) {
                        timers.put(num, (p[2].equals("2") ? "1" : p[2]) + "," + set);
                    } else {
                        result = "0";
                    }
                    changed = false;
                    break;
                default:
                    changed = false;
                    break;
            }
        }
        out.add(ack(HEAD, p[0], ok, result, no));
        if (changed) {
            out.add(inf());
        }
        return out;
    }

    public boolean isEnrolling() {
        return enrolling >= 0;
    }

    /**
     * A finger on the sensor while enrolling: the device asks for it again until it has taken
     * PRESSES, then stores it and reports done (on its own link).
     */
    public void touch() {
        if (enrolling < 0) {
            return;
        }
        if (++presses < PRESSES) {
            send(0x2c08, ack(HEAD, "FIN", 1, 3, enrolNo));
            return;
        }
        fingers[enrolling] = 1;
        enrolling = -1;
        send(0x2c08, ack(HEAD, "FIN", 1, 1, enrolNo));
        send(0x2c08, inf());
    }

    /** The knapsack's report of its state. */
    public String inf() {
        return report(HEAD, "INF", state());
    }

    private String state() {
        int fingerSize = 0;
        for (int f : fingers) {
            fingerSize += f;
        }
        return openState + "," + inLedState + "," + outLedConfig + "," + inLedColor + "," + disinfectState + "," + disinfectTime
                + "," + disinfectTime + "," + battery + ",1," + outLedState + "," + outLedColor + ",0," + fingerSize;
    }
}
