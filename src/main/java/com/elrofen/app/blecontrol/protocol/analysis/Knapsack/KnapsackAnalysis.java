/*
 * Turns one text frame from the backpack into a RevResult. analysis picks the ack or report path
 * by prefix, strip removes the framing, and the handlers split the body at "=" and ",". Acks give
 * type 1 with a command number looked up from the name. Reports give type 2 and, when valid, also
 * store the parsed data on the KnapDevice fetched at construction. Each instance parses one frame.
 * Result codes are 0 ok, 1 wrong field count, 2 unknown report, 3 password, 4 failure or bad
 * number, and 5 unchanged state.
 */
package com.elrofen.app.blecontrol.protocol.analysis.Knapsack;

import com.elrofen.app.blecontrol.bean.kanpsack.KReadFingerprintInfo;
import com.elrofen.app.blecontrol.bean.kanpsack.KReadOutLedInfo;
import com.elrofen.app.blecontrol.bean.kanpsack.KReadVersionInfo;
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.baseapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 背包数据解析器. Replies to KnapsackPackage frames are "+ACK:SK" + name + "=" + fields + "$", with
 * the password flag first, the outcome next and the command number last. Reports are "+RESP:SK" +
 * name + "=" + fields + "$": INF the state (90) and, answering the reads, FIN the fingerprints
 * (112), CLP the light timers (113) and VER the versions (114).
 */
public class KnapsackAnalysis {

    private static final String TAG = "KnapsackAnalysis";
    /**
     * Stays null when the frame has neither prefix, has no "=", or names an unknown ack, so
     * callers must handle a null result.
     */
    private RevResult revResult;
    private String mData;
    private String channel;
    private KnapDevice mKnapsack;

    public KnapsackAnalysis(String channel, String data) {
        this.channel = channel;
        this.mData = data;
        // Report parsing reads and overwrites fields of this device, so a report needs a current
        // knapsack to be set.
        this.mKnapsack = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();
    }

    public RevResult analysis() {
        LogUtils.i(TAG, "收到背包数据：" + mData + " channel:" + channel);
        // +ACK is tested first; frames with neither prefix leave the result null.
        if (mData.startsWith("+ACK")) {
            dealAckData(strip(mData, "+ACK:"));
        } else if (mData.startsWith("+RESP")) {
            dealReportData(strip(mData, "+RESP:"));
        }
        return revResult;
    }

    /**
     * Drops the head, the line end and the terminator, e.g. "+ACK:SKCLK=1,1,0005$" gives
     * "CLK=1,1,0005".
     */
    private String strip(String data, String head) {
        // replace removes every occurrence, not only the framing, so a "$" or "?" inside the
        // fields would also disappear.
        return data.replace(head + getHeadConfig(), "").replace("\r\n", "").replace("$", "").replace("?", "");
    }

    private void dealAckData(String strData) {
        String[] cr = strData.split("=");
        // Without an "=" there are no fields, and no result is built.
        if (cr.length < 2) {
            return;
        }
        String[] param = cr[1].split(",");
        // An unknown name returns -1 and builds no result, unlike an unknown report, which gets
        // result 2.
        int cmd = ackCmd(cr[0]);
        if (cmd == -1) {
            return;
        }
        revResult = new RevResult();
        revResult.type = 1;
        revResult.cmd = cmd;
        // The count is checked before the flags, so a two-field reply counts as a length error
        // even if it holds a password failure.
        if (param.length != 3) {
            revResult.errMsg = "收到指令长度不对";
            revResult.result = 1;
            return;
        }
        // For example, "LOC=1,1,0012" passes both flag checks and takes 0012 as its command
        // number, while "LOC=0,1,0012" stops here as a password error.
        if (param[0].equals("0")) {
            revResult.errMsg = "密码错误";
            revResult.result = 3;
            return;
        }
        if (param[1].equals("0")) {
            revResult.errMsg = "指令执行失败";
            revResult.result = 4;
            return;
        }
        // The fingerprint reply carries its step: 1 done, 3 press again, 4 enrolment failed.
        if (cmd == PackSackCmdFlag.CMD_KNAP_FINGERPRINT) {
            // Here param[1] is the step itself, not just a success flag; a 0 has already become
            // result 4 above.
            revResult.object = Integer.parseInt(param[1]);
        }
        revResult.setCmdNo(param[2]);
        revResult.result = 0;
    }

    private int ackCmd(String name) {
        switch (name) {
            case "CON": return PackSackCmdFlag.CMD_KNAP_TEST_BLE_CONFIG;
            // Commands without a named constant are mapped to their raw numbers.
            case "LEC": return 97;
            case "BKL": return 98;
            case "CLK": return 99;
            case "LOC": return 100;
            case "CQI": return 101;
            case "CUR": return PackSackCmdFlag.CMD_KNAP_DISINFECT;
            case "CLP": return PackSackCmdFlag.CMD_KNAP_OUT_LED_CONTROL;
            case "CLY": return 105;
            case "AML": return PackSackCmdFlag.CMD_KNAP_OUT_LED_STATE;
            case "FIN": return PackSackCmdFlag.CMD_KNAP_FINGERPRINT;
            case "PLG": return PackSackCmdFlag.CMD_KNAP_IN_LED_CONTROL;
            case "TME": return PackSackCmdFlag.CMD_KNAP_TIME_SYNC;
            case "MDS": return 110;
            case "NAM": return PackSackCmdFlag.CMD_KNAP_BLE_RENAME;
            default: return -1;
        }
    }

    private void dealReportData(String strData) {
        String[] cr = strData.split("=");
        if (cr.length < 2) {
            return;
        }
        String[] param = cr[1].split(",");
        // A result object exists from here on, so even an unknown report returns non-null.
        revResult = new RevResult();
        revResult.type = 2;
        try {
            switch (cr[0]) {
                case "INF":
                    revResult.cmd = PackSackCmdFlag.CMD_KNAP_REPORT;
                    if (param.length != 13) {
                        revResult.result = 1;
                        return;
                    }
                    KReportStateInfo info = new KReportStateInfo();
                    info.openState = Integer.parseInt(param[0]);
                    info.inLedState = Integer.parseInt(param[1]);
                    info.outLedConfig = Integer.parseInt(param[2]);
                    info.inLedColor = param[3];
                    info.disinfectState = Integer.parseInt(param[4]);
                    info.disinfectTime = Integer.parseInt(param[5]);
                    info.disinfectSurplus = Integer.parseInt(param[6]);
                    info.battery = Integer.parseInt(param[7]);
                    info.wireless = Integer.parseInt(param[8]);
                    info.outLedState = Integer.parseInt(param[9]);
                    info.outLedColor = param[10];
                    // The error code is parsed as a long, so values above the int range are
                    // accepted.
                    info.errCode = Long.parseLong(param[11]);
                    info.fingerSize = Integer.parseInt(param[12]);
                    // An unchanged state is not dispatched again.
                    if (!info.isDispatchEvent(mKnapsack.reportStateInfo)) {
                        revResult.result = 5;
                        return;
                    }
                    // Stored only after the change check, so the next report is compared with the
                    // last state that was accepted.
                    mKnapsack.reportStateInfo = info;
                    revResult.object = info;
                    break;
                case "FIN":
                    revResult.cmd = PackSackCmdFlag.CMD_KNAP_READ_FINGREPRINT;
                    KReadFingerprintInfo fingerprintInfo = new KReadFingerprintInfo();
                    // The field count must equal the length of the states array that
                    // KReadFingerprintInfo creates.
                    if (param.length != fingerprintInfo.states.length) {
                        revResult.result = 1;
                        return;
                    }
                    for (int i = 0; i < param.length; i++) {
                        fingerprintInfo.states[i] = Integer.parseInt(param[i]);
                    }
                    mKnapsack.fingerprintInfo = fingerprintInfo;
                    revResult.object = fingerprintInfo;
                    break;
                case "CLP":
                    revResult.cmd = PackSackCmdFlag.CMD_KNAP_READ_OUT_LED_STATE;
                    // Seven fields a timer: number, on/off, week mask, open and close hour:minute.
                    if (param.length % 7 != 0) {
                        revResult.result = 1;
                        return;
                    }
                    List<KReadOutLedInfo> list = new ArrayList<>();
                    for (int i = 0; i < param.length; i += 7) {
                        KReadOutLedInfo ledInfo = new KReadOutLedInfo();
                        ledInfo.num = Integer.parseInt(param[i]);
                        ledInfo.state = Integer.parseInt(param[i + 1]);
                        // The week mask is kept as text and is not parsed.
                        ledInfo.openWeek = param[i + 2];
                        ledInfo.openHour = Integer.parseInt(param[i + 3]);
                        ledInfo.openMin = Integer.parseInt(param[i + 4]);
                        ledInfo.closeHour = Integer.parseInt(param[i + 5]);
                        ledInfo.closeMin = Integer.parseInt(param[i + 6]);
                        list.add(ledInfo);
                    }
                    mKnapsack.ledInfoList = list;
                    revResult.object = list;
                    break;
                case "VER":
                    revResult.cmd = PackSackCmdFlag.CMD_KNAP_READ_VERSION;
                    // Five text fields: the serial number and four version strings, all kept
                    // unparsed.
                    if (param.length != 5) {
                        revResult.result = 1;
                        return;
                    }
                    KReadVersionInfo versionInfo = new KReadVersionInfo();
                    versionInfo.SN = param[0];
                    versionInfo.BWVer = param[1];
                    versionInfo.BSVer = param[2];
                    versionInfo.FWVer = param[3];
                    versionInfo.FSVer = param[4];
                    mKnapsack.kReadVersionInfo = versionInfo;
                    revResult.object = versionInfo;
                    break;
                default:
                    revResult.result = 2;
                    return;
            }
        } catch (NumberFormatException e) {
            revResult.errMsg = "解析参数错误";
            revResult.result = 4;
            return;
        }
        // Reached only through the break of a matched case; each early exit has already set its
        // own code.
        revResult.result = 0;
    }

    /**
     * strip appends this marker to both heads.
     */
    private String getHeadConfig() {
        return "SK";
    }
}
