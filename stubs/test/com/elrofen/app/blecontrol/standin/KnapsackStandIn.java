package com.elrofen.app.blecontrol.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Test-side stand-in of the knapsack (see StandInDevice): frames "AT+SK..." on 2c07, answers on
 * 2c08, directly or relayed by the car it is paired with. A command is acknowledged with its
 * command number and a change of state is followed by an INF report; FIN?, CLP? and VER? are
 * answered with reports built from the state. It is not the knapsack's firmware.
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
    public int disinfectTime = 0;
    public int battery = 64;
    public final int[] fingers = new int[10];
    /** Light timers by number: on/off, week mask, open hour, minute, close hour, minute. */
    public final Map<Integer, String> timers = new TreeMap<>();

    public KnapsackStandIn(String address, byte[] snBytes) {
        super("SP010", address, snBytes, new int[]{0x2c07}, new int[]{0x2c08});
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
                case "CUR":
                    disinfectState = Integer.parseInt(p[2]);
                    disinfectTime = Integer.parseInt(p[3]);
                    break;
                case "FIN":
                    // 1 enrol finger no, 2 delete it, 3 delete all; the reply's step 1 means done.
                    int cmd = Integer.parseInt(p[2]);
                    int n = Integer.parseInt(p[3]);
                    for (int i = 0; i < fingers.length; i++) {
                        if (cmd == 3 || i == n) {
                            fingers[i] = cmd == 1 ? 1 : 0;
                        }
                    }
                    break;
                case "CLP":
                    // 3 clears every timer, 2 deletes one, others set it.
                    int num = Integer.parseInt(p[3]);
                    if (p[2].equals("3")) {
                        timers.clear();
                    } else if (p[2].equals("2")) {
                        timers.remove(num);
                    } else {
                        timers.put(num, "1," + p[4] + "," + p[5] + "," + p[6] + "," + p[7] + "," + p[8]);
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
            out.add(report(HEAD, "INF", state()));
        }
        return out;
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
