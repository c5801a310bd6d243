/*
 * Turns one text frame from the helmet into a RevResult. analysis() strips the prefix, CRLF and
 * '$', splits the name from the comma-separated fields, and picks a branch by that name.
 * readConfig and readState write into the current helmet's reportInfo, so a parsed report or CFG
 * reply both updates that device object and hands the same object back as revResult.object. Each
 * frame needs a new HelmetAnalysis, because the constructor reads the data and fetches the current
 * helmet once.
 */
package com.elrofen.app.blecontrol.protocol.analysis.helemet;

import com.elrofen.app.blecontrol.bean.helemet.HFirmWareConfig;
import com.elrofen.app.blecontrol.bean.helemet.HReportInfo;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.baseapp.utils.LogUtils;

/**
 * 头盔数据解析器, for the replies to HelmetPackage frames. "+ACK:HM" + name + "=" + fields + "$"
 * answers a command: the password flag, the outcome and the command number, or for the reads CFG
 * (0x41) the light and show settings and STA (0x46) the state and versions, each followed by the
 * command number. "+RESP:HMINF=" + settings + state + "$" is the report.
 */
public class HelmetAnalysis {

    private static final String TAG = "HelmetAnalysis";
    /**
     * The number of settings fields readConfig reads. The INF report carries these plus the four
     * state fields (15 in all); the CFG reply carries these plus the command number (12).
     */
    private static final int CFG_FIELDS = 11;
    /**
     * The result of the latest analysis() call, created anew for each frame.
     */
    private RevResult revResult;
    private String mData;
    private String channel;
    private HelemetDevice mHelmet;

    public HelmetAnalysis(String channel, String data) {
        this.channel = channel;
        this.mData = data;
        // The helmet is looked up here, at construction, not at parse time; every branch except
        // the plain acknowledgements writes into it.
        this.mHelmet = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
    }

    public RevResult analysis() {
        LogUtils.i(TAG, "收到头盔数据：" + mData + " channel:" + channel);
        boolean ack = mData.startsWith("+ACK");
        // A frame with neither prefix gives null instead of a RevResult, so callers must check for
        // null.
        if (!ack && !mData.startsWith("+RESP")) {
            return null;
        }
        // Every '$' and CRLF is removed, not only the trailing ones. Example:
        // "+ACK:HMLED=1,1,0A$\r\n" becomes "LED=1,1,0A", so cr is {"LED", "1,1,0A"} and param is
        // {"1", "1", "0A"}.
        String strData = mData.replace(ack ? "+ACK:HM" : "+RESP:HM", "").replace("\r\n", "").replace("$", "");
        String[] cr = strData.split("=");
        // A frame with no '=', or nothing after it, gives null. Text after a second '=' is
        // dropped, since only cr[1] is read.
        if (cr.length < 2) {
            return null;
        }
        String[] param = cr[1].split(",");
        revResult = new RevResult();
        revResult.type = ack ? 1 : 2;
        try {
            if (!ack) {
                // A report is filed under 0x51 and carries no command number, so cmdNo stays -1.
                revResult.cmd = 0x51;
                // A wrong name under "+RESP" is reported as wrong length (1), not as unknown
                // command.
                if (!cr[0].equals("INF") || param.length != CFG_FIELDS + 4) {
                    revResult.result = 1;
                    return revResult;
                }
                readConfig(param);
                readState(param, CFG_FIELDS);
                revResult.object = mHelmet.reportInfo;
            } else if (cr[0].equals("CFG")) {
                revResult.cmd = 0x41;
                if (param.length != CFG_FIELDS + 1) {
                    revResult.result = 1;
                    return revResult;
                }
                readConfig(param);
                revResult.object = mHelmet.reportInfo;
                // The command number follows the eleven settings, at index 11.
                revResult.setCmdNo(param[CFG_FIELDS]);
            } else if (cr[0].equals("STA")) {
                revResult.cmd = 0x46;
                // The nine fields are: the state at 0..3, the main and music hardware and software
                // versions at 4..7, and the command number at 8.
                if (param.length != 9) {
                    revResult.result = 1;
                    return revResult;
                }
                readState(param, 0);
                HFirmWareConfig firmWare = new HFirmWareConfig();
                firmWare.mainHardVersion = Integer.parseInt(param[4]);
                firmWare.mainSoftVersion = Integer.parseInt(param[5]);
                firmWare.musicHardVersion = Integer.parseInt(param[6]);
                firmWare.musicSoftVersion = Integer.parseInt(param[7]);
                // Unlike the settings, the versions go into a new HFirmWareConfig that replaces
                // the helmet's. The same object is then returned.
                mHelmet.hFirmWareConfig = firmWare;
                revResult.object = firmWare;
                revResult.setCmdNo(param[8]);
            } else {
                // The checks run in order: unknown name (2), field count (1), password flag (3),
                // outcome (4). The first one that fails ends the parse, so a reply with both a
                // wrong password and a failure reports only 3.
                revResult.cmd = ackCmd(cr[0]);
                if (revResult.cmd == -1) {
                    revResult.result = 2;
                    return revResult;
                }
                if (param.length != 3) {
                    revResult.errMsg = "收到指令长度不对";
                    revResult.result = 1;
                    return revResult;
                }
                if (param[0].equals("0")) {
                    revResult.errMsg = "密码错误";
                    revResult.result = 3;
                    return revResult;
                }
                if (param[1].equals("0")) {
                    revResult.errMsg = "指令执行失败";
                    revResult.result = 4;
                    return revResult;
                }
                revResult.setCmdNo(param[2]);
            }
        } catch (NumberFormatException e) {
            // A field that is not a number ends in result 4. readConfig and readState write field
            // by field, so fields parsed before the bad one stay written in reportInfo.
            revResult.errMsg = "解析参数错误";
            revResult.result = 4;
            return revResult;
        }
        // Reached only when no branch returned early.
        revResult.result = 0;
        return revResult;
    }

    /**
     * The eleven settings: the 0x30 frame's fields without the breathe colour, then show mode,
     * turn-on mode and the front and rear brightness.
     */
    private void readConfig(String[] param) {
        // The indexes start at 0 because the settings lead both the INF report and the CFG reply.
        // The two drive colours are kept as text.
        HReportInfo info = mHelmet.reportInfo;
        info.frontTurnState = Integer.parseInt(param[0]);
        info.frontDriveState = Integer.parseInt(param[1]);
        info.frontDriveColor = param[2];
        info.rearTurnState = Integer.parseInt(param[3]);
        info.rearDriveState = Integer.parseInt(param[4]);
        info.rearDriveColor = param[5];
        info.warningState = Integer.parseInt(param[6]);
        info.showMode = Integer.parseInt(param[7]);
        info.trunOnMode = Integer.parseInt(param[8]);
        info.frontLight = Integer.parseInt(param[9]);
        info.rearLight = Integer.parseInt(param[10]);
    }

    /**
     * Battery, hours left, error code and light state (6 while charging).
     */
    private void readState(String[] param, int from) {
        // from is 0 for STA and 11 for INF, and four fields are read from there. surplusTime is
        // parsed as a float; the others are parsed as ints.
        HReportInfo info = mHelmet.reportInfo;
        info.battery = Integer.parseInt(param[from]);
        info.surplusTime = Float.parseFloat(param[from + 1]);
        info.errCode = Integer.parseInt(param[from + 2]);
        info.ledState = Integer.parseInt(param[from + 3]);
    }

    /**
     * Maps reply names back to the command numbers HelmetPackage sends them under; any other name
     * gives -1. CFG and STA are handled before this is reached.
     */
    private int ackCmd(String name) {
        switch (name) {
            case "LED": return 0x30;
            case "PWR": return 0x31;
            case "SHM": return 0x32;
            case "DIR": return 0x34;
            case "LEC": return 0x35;
            case "DIY": return 0x38;
            case "NAM": return 0x3C;
            case "DSM": return 0x47;
            case "OTA": return 0x66;
            default: return -1;
        }
    }
}
