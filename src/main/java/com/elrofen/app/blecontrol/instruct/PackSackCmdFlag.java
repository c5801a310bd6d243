/*
 * Defines the backpack protocol's command codes and a static command counter that starts at 1. Two
 * helpers classify a raw code: one tests whether it lies in the backpack range, and the other
 * tests whether it is one of the read commands.
 */
package com.elrofen.app.blecontrol.instruct;

public class PackSackCmdFlag extends BaseCmdFlag {


    public static final int CMD_KNAP_TEST_BLE_CONFIG = 0x60;
    public static final int CMD_KNAP_TEST_SHOW_CONFIG = 0x61;
    public static final int CMD_KNAP_TEST_BRAKE_CONFIG = 0x62;

    public static final int CMD_KNAP_FIND = 0x64;

    public static final int CMD_KNAP_REPORT = 0x5a;
    public static final int CMD_KNAP_WIRELESS = 0x65;

    public static final int CMD_KNAP_LOCK = 0x63;
    public static final int CMD_KNAP_DISINFECT = 0x66;


    public static final int CMD_KNAP_CAR_INFO = 0x67;
    /**外灯控制*/
    public static final int CMD_KNAP_OUT_LED_CONTROL = 0x68;
    public static final int CMD_KNAP_IN_LED_COLOR_CONFIG = 0x69;
    /*内灯控制*/
    public static final int CMD_KNAP_IN_LED_CONTROL = 0x6c;

    public static final int CMD_KNAP_OUT_LED_STATE = 0x6a;
    /*指纹信息*/
    public static final int CMD_KNAP_FINGERPRINT = 0x6b;
    /*背包蓝牙重命名*/
    public static final int CMD_KNAP_BLE_RENAME = 0x6f;
    /*背包工作模式 设置*/
    public static final int CMD_KNAP_WORK_MODE = 0x6e;
    /*背包时间同步*/
    public static final int CMD_KNAP_TIME_SYNC = 0x6d;
    /*指纹读*/
    public static final int CMD_KNAP_READ_FINGREPRINT = 0x70;
    /*背包读外灯状态*/
    public static final int CMD_KNAP_READ_OUT_LED_STATE = 0x71;
    /*背包读版本命令*/
    public static final int CMD_KNAP_READ_VERSION = 0x72;


    /**
     * 命令编号
     */
    public static int CMD_PACK_NO = 1;

    //背包时极少数直接自定义数据包头
    public static boolean isPartKnap(int cmd){
        // Accepts 0x60 through 0x7F, with 128 excluded. The lock code 0x63 gives true, while the
        // report code 0x5a gives false even though it is a backpack code.
        if (cmd >= CMD_KNAP_TEST_BLE_CONFIG  && cmd < 128 ){
            return true;
        }else {
            return false;
        }
    }
     //背包的读命令
    public static boolean isReadCmd(int cmd){
        // Only the three read codes 0x70, 0x71 and 0x72 match, and all three also fall inside the
        // isPartKnap range.
        if (cmd == CMD_KNAP_READ_FINGREPRINT || cmd == CMD_KNAP_READ_OUT_LED_STATE
        || cmd == CMD_KNAP_READ_VERSION){
            return true;
        }else {
            return false;
        }
    }



    @Override
    public ProtocolType getType() {
        return ProtocolType.BACKPACK;
    }
}
