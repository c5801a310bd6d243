/*
 * Turns a command code and its payload into an ASCII command frame for the knapsack device.
 * packageData chooses the frame prefix and its comma-separated fields by cmd, and casts obj to the
 * type that case expects. Most write cases end with a two-byte sequence number from getCmdNo. The
 * result is prefixed with "AT+SK" and ends with "?\r\n" when PackSackCmdFlag.isReadCmd(cmd) is
 * true, or "$\r\n" otherwise. getCmdNo reads and advances the static PackSackCmdFlag.CMD_PACK_NO,
 * so every instance draws from one shared counter.
 */
package com.elrofen.app.blecontrol.protocol.packaging.Knapsack;

import com.elrofen.app.blecontrol.bean.device.DeviceBase;
import com.elrofen.app.blecontrol.bean.kanpsack.KDisinfectControl;
import com.elrofen.app.blecontrol.bean.kanpsack.KFingerprintConfig;
import com.elrofen.app.blecontrol.bean.kanpsack.KInLedControl;
import com.elrofen.app.blecontrol.bean.kanpsack.KOutLedControl;
import com.elrofen.app.blecontrol.bean.kanpsack.KOutLedStateConfig;
import com.elrofen.app.blecontrol.bean.kanpsack.KTestBleConfig;
import com.elrofen.app.blecontrol.bean.kanpsack.KTimeSync;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.util.PartColorUtils;
import com.elrofen.baseapp.utils.ByteUtils;

public class KnapsackPackage {
    private int cmd;//命令字
    /**
     * Payload whose runtime type must match the cast in the case for cmd. The wrong type throws
     * ClassCastException, and a null reaching an (int) cast throws NullPointerException on
     * unboxing.
     */
    private Object obj;

    private static final String TAG = "KnapsackPackage";

    public KnapsackPackage(int cmd, Object obj) {
        this.cmd = cmd;
        this.obj = obj;
    }

    /**
     * 根据命令字打包数据
     */
    public byte[] packageData() {
        // str stays null when cmd has no case, so the method then returns null instead of an empty
        // frame.
        String str = null;
        byte[] result = null;

        switch (cmd) {
            case PackSackCmdFlag.CMD_KNAP_TEST_BLE_CONFIG://测试蓝牙配置

                KTestBleConfig kTestBleConfig = (KTestBleConfig) obj;

                str = "CON=" + kTestBleConfig.sn + "," + kTestBleConfig.name + "," + getCmdNo();
                break;

            case 105:
                String color = (String) obj;
                // The color is normalised by PartColorUtils before it goes into the frame; the
                // same is done to the color field of the AML frame.
                color = PartColorUtils.toCorrectColor(color);
                str = "CLY=" + DeviceBase.PWD + "," + color + "," + getCmdNo();
                break;
            case PackSackCmdFlag.CMD_KNAP_FINGERPRINT://指纹模块

                KFingerprintConfig kFingerprintConfig = (KFingerprintConfig) obj;
                str = "FIN=" + DeviceBase.PWD + "," + kFingerprintConfig.cmd + "," + kFingerprintConfig.no + "," + getCmdNo();
                break;

            case PackSackCmdFlag.CMD_KNAP_READ_FINGREPRINT://获取当前配置

                // Query frames carry only the password and take no sequence number, so they do not
                // advance the shared counter.
                str = "FIN=" + DeviceBase.PWD;
                break;

            case 98://黑灯控制
                int isOpen = (int) obj;

                str = "BKL=" + DeviceBase.PWD + "," + isOpen + "," + getCmdNo();
                break;

            case PackSackCmdFlag.CMD_KNAP_OUT_LED_CONTROL:
                KOutLedControl kOutLedControl = (KOutLedControl) obj;

                // The fields are positional and must keep this order: cmd, num, open week, open
                // hour, open minute, close hour, close minute, then the sequence number.
                str = "CLP=" + DeviceBase.PWD + "," + kOutLedControl.cmd + "," + kOutLedControl.num + "," + kOutLedControl.openWeek + "," + kOutLedControl.openHour + "," + kOutLedControl.openMin + "," + kOutLedControl.closeHour + "," + kOutLedControl.closeMin + "," + getCmdNo();
                break;

            case PackSackCmdFlag.CMD_KNAP_READ_OUT_LED_STATE:
                str = "CLP=" + DeviceBase.PWD;
                break;

            case PackSackCmdFlag.CMD_KNAP_OUT_LED_STATE:
                KOutLedStateConfig kOutLedStateConfig = (KOutLedStateConfig) obj;

                str = "AML=" + DeviceBase.PWD + "," + kOutLedStateConfig.control + "," + kOutLedStateConfig.state + "," + PartColorUtils.toCorrectColor(kOutLedStateConfig.color) + "," + getCmdNo();
                break;

            case PackSackCmdFlag.CMD_KNAP_READ_VERSION:
                str = "VER=" + DeviceBase.PWD;
                break;
            case PackSackCmdFlag.CMD_KNAP_BLE_RENAME:

                String name = (String) obj;
                str = "NAM=" + DeviceBase.PWD + "," + name + "," + getCmdNo();
                break;

            case 99:
                int onWeek = (int) obj;
                str = "CLK=" + DeviceBase.PWD + "," + onWeek + "," + getCmdNo();
                break;

            case 110:
                int onMoreState = (int) obj;
                str = "MDS=" + DeviceBase.PWD + "," + onMoreState + "," + getCmdNo();
                break;

            case PackSackCmdFlag.CMD_KNAP_IN_LED_CONTROL:

                KInLedControl kInLedControl = (KInLedControl) obj;
                str = "PLG=" + DeviceBase.PWD + "," + kInLedControl.cmd + "," + kInLedControl.openTime + "," + kInLedControl.closeTime + "," + getCmdNo();
                break;

            case PackSackCmdFlag.CMD_KNAP_TIME_SYNC:
                KTimeSync kTimeSync = (KTimeSync) obj;
                // The time is sent as week, hour, minute, second and millisecond, in the order the
                // KTimeSync fields are read here.
                str = "TME=" + DeviceBase.PWD + "," + kTimeSync.week + "," + kTimeSync.hour + "," + kTimeSync.min
                        + "," + kTimeSync.sec + "," + kTimeSync.milliSec + "," + getCmdNo();
                break;

            case PackSackCmdFlag.CMD_KNAP_DISINFECT:
                KDisinfectControl kDisinfectControl = (KDisinfectControl) obj;
                str = "CUR=" + DeviceBase.PWD + "," + kDisinfectControl.control + "," + kDisinfectControl.durationTime + "," + kDisinfectControl.ledOpen + "," + getCmdNo();
                break;

            case 97:
                int leslec = (int) obj;

                str = "LEC=" + DeviceBase.PWD + "," + leslec + "," + getCmdNo();
                break;

            case 100:
                int loc = (int) obj;
                str = "LOC=" + DeviceBase.PWD + "," + loc + "," + getCmdNo();
                break;
            case 101:

                int signal = (int) obj;
                str = "CQI=" + DeviceBase.PWD + "," + signal + "," + getCmdNo();
                break;

            default:
                break;
        }
        if (str != null) {

            // The header is added only after the switch, so every case shares it. For example,
            // case 100 with obj 1 becomes "AT+SKLOC=" + PWD + ",1," + the sequence text + "$\r\n",
            // as long as isReadCmd(100) is false.
            str = getHeadInput() + str;

            if (PackSackCmdFlag.isReadCmd(cmd)) {
                str += "?\r\n";
            } else {
                str += "$\r\n";
            }
            // String.getBytes() uses the platform default charset, so any non-ASCII text, such as
            // a name in a NAM frame, is encoded with that charset.
            result = str.getBytes();
        }
        return result;
    }

    /*合并字节数组*/
    private byte[] mergeBytes(byte[]... values) {
        // The first pass adds up the lengths to size the output. The second pass copies each array
        // in argument order at a running offset. A null element throws NullPointerException.
        int lengthByte = 0;
        for (int i = 0; i < values.length; i++) {
            lengthByte += values[i].length;
        }
        byte[] allByte = new byte[lengthByte];
        int countLength = 0;
        for (int i = 0; i < values.length; i++) {
            byte[] b = values[i];
            System.arraycopy(b, 0, allByte, countLength, b.length);
            countLength += b.length;
        }
        return allByte;
    }


    private String getCmdNo() {
        // Numbers are handed out read-then-increment: the value returned is the counter's value
        // before this call. For example, with a counter of 7 the frame gets 7 and the counter
        // becomes 8.
        int no = PackSackCmdFlag.CMD_PACK_NO;
        PackSackCmdFlag.CMD_PACK_NO++;
        //如果超过两个字节，从0开始
        if (no > 65535) {
            // When the value read is 65536 or more, 0 is sent and the counter continues from 1. This keeps
            // sent numbers within 0..65535 so they fit in two bytes.
            PackSackCmdFlag.CMD_PACK_NO = 1;
            no = 0;
        }
        //用两个字节位计数
        return ByteUtils.bytesToStringByBig(ByteUtils.longToBytesByBig(no, 2));
    }

    private String getHeadInput() {
        return "AT+SK";
    }
}
