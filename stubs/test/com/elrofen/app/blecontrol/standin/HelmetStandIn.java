package com.elrofen.app.blecontrol.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Test-side stand-in of the helmet (see StandInDevice): frames "AT+HM..." on 2c05, answers on
 * 2c06, directly or relayed by the car it is paired with. A command is acknowledged with its
 * command number; CFG? and STA? are answered from the state, and a change of lights or display is
 * followed by an INF report, as is a connection. It keeps the DIY pattern and its show mode. OTA
 * restarts it into its BlueNRG boot loader, which advertises as the model and takes an image
 * (firmware). It is not the helmet's firmware.
 */
public class HelmetStandIn extends StandInDevice {
    private static final String HEAD = "HM";
    public String pwd = "OKAIYLBT";
    public int frontTurnState = 1;
    public int frontDriveState = 1;
    public String frontDriveColor = "FFFFFF";
    public int rearTurnState = 1;
    public int rearDriveState = 1;
    public String rearDriveColor = "FF0000";
    public int warningState = 0;
    public int showMode = 0;
    public int turnOnMode = 0;
    public int frontLight = 80;
    public int rearLight = 80;
    public int battery = 76;
    public boolean poweredOn = true;
    /** Direction sensing (DIR) and the Bluetooth name (NAM) last set. */
    public int sensing = 0;
    public String bleName;
    /** The DIY pattern as sent (HELM 0x38): each page's LED colours by page number; its show mode (DSM). */
    public final Map<Integer, String> diyPages = new TreeMap<>();
    public int diyMode = 0;

    public HelmetStandIn(String address, byte[] snBytes) {
        super("SH010", address, snBytes, new int[]{0x2c05}, new int[]{0x2c06});
    }

    /** On connecting the helmet reports its settings and state. */
    @Override
    protected void onSubscribed() {
        send(0x2c06, inf());
    }

    /** The helmet's report of its settings and state. */
    public String inf() {
        return report(HEAD, "INF", config(), state());
    }

    @Override
    protected void onFrame(int channel, String frame) {
        for (String r : answer(frame)) {
            send(0x2c06, r);
        }
        if (!poweredOn) {
            dropLink();
        }
    }

    public List<String> answer(String frame) {
        List<String> out = new ArrayList<>();
        String[] p = parse(frame, HEAD);
        if (p == null || p.length < 3 || !poweredOn) {
            return out;
        }
        String no = p[p.length - 1];
        String ok = p[1].equals(pwd) ? "1" : "0";
        boolean changed = ok.equals("1");
        switch (p[0]) {
            case "CFG":
                out.add(ack(HEAD, "CFG", config(), no));
                return out;
            case "STA":
                out.add(ack(HEAD, "STA", state(), 1, 3, 1, 2, no));
                return out;
            case "LED":
                if (changed) {
                    frontTurnState = Integer.parseInt(p[2]);
                    frontDriveState = Integer.parseInt(p[3]);
                    frontDriveColor = p[4];
                    rearTurnState = Integer.parseInt(p[6]);
                    rearDriveState = Integer.parseInt(p[7]);
                    rearDriveColor = p[8];
                    warningState = Integer.parseInt(p[9]);
                }
                break;
            case "SHM":
                if (changed) {
                    showMode = Integer.parseInt(p[2]);
                    turnOnMode = Integer.parseInt(p[3]);
                }
                break;
            case "LEC":
                if (changed) {
                    frontLight = Integer.parseInt(p[3]);
                    rearLight = Integer.parseInt(p[5]);
                }
                break;
            case "PWR":
                poweredOn = !changed;
                changed = false;
                break;
            case "DIR":
                sensing = changed ? Integer.parseInt(p[2]) : sensing;
                changed = false;
                break;
            case "DIY":
                if (changed) {
                    diyPages.put(Integer.parseInt(p[3]), p[4]);
                }
                changed = false;
                break;
            case "DSM":
                diyMode = changed ? Integer.parseInt(p[2]) : diyMode;
                changed = false;
                break;
            case "NAM":
                bleName = changed ? p[2] : bleName;
                changed = false;
                break;
            case "OTA":
                if (changed) {
                    main.postDelayed(() -> restartIntoBootLoader(type), 100);
                }
                changed = false;
                break;
            default:
                changed = false;
                break;
        }
        out.add(ack(HEAD, p[0], ok, ok, no));
        if (changed) {
            out.add(report(HEAD, "INF", config(), state()));
        }
        return out;
    }

    private String config() {
        return frontTurnState + "," + frontDriveState + "," + frontDriveColor + "," + rearTurnState + "," + rearDriveState
                + "," + rearDriveColor + "," + warningState + "," + showMode + "," + turnOnMode + "," + frontLight + "," + rearLight;
    }

    /** Battery, hours left, error code, light state. */
    private String state() {
        return battery + "," + battery / 10f + ",0," + (frontDriveState == 1 ? 1 : 0);
    }
}
