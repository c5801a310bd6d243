/*
 * Turns a command number and its argument into the bytes of one helmet command. packageData()
 * picks the body name and fields by cmd, puts DeviceBase.PWD first and currentNumber last, then
 * adds the "AT+HM" prefix, the end mark and CRLF. The body names are the ones HelmetAnalysis maps
 * back, so a reply can be matched to its command by name and command number.
 */
package com.elrofen.app.blecontrol.protocol.packaging.helemet;

import com.elrofen.app.blecontrol.bean.device.DeviceBase;
import com.elrofen.app.blecontrol.bean.helemet.HDriveLed;
import com.elrofen.app.blecontrol.bean.helemet.HLedConfig;
import com.elrofen.app.blecontrol.bean.helemet.HShowMode;
import com.elrofen.app.blecontrol.bean.helemet.HelmetDIYLedConfig;

/**
 * Builds one helmet command frame: "AT+HM" + body + "?" or "$" + CRLF, in the form of the car and
 * knapsack frames. currentNumber comes from HelmetCmdFlag.getCmdNo() and is the last field.
 */
public class HelmetPackage {
    private int cmd;//命令字
    /**
     * obj's type depends on cmd: HDriveLed for 0x30, HShowMode for 0x32, HLedConfig for 0x35,
     * HelmetDIYLedConfig for 0x38. The other commands append obj as text or ignore it. An object
     * of the wrong type throws ClassCastException at the cast.
     */
    private Object obj;
    private String currentNumber;

    public HelmetPackage(int cmd, Object obj, String currentNumber) {
        this.cmd = cmd;
        this.obj = obj;
        this.currentNumber = currentNumber;
    }

    /**
     * 根据命令字打包数据
     */
    public byte[] packageData() {
        // Stays null for any cmd not listed below, which makes packageData return null.
        String str = null;
        switch (cmd) {
            case 0x30://灯光状态
                HDriveLed led = (HDriveLed) obj;
                // Sends eight light fields after the password, including the front breathe colour,
                // which the CFG reply does not return.
                str = "LED=" + DeviceBase.PWD + "," + led.frontTurnState + "," + led.frontDriveState + "," + led.frontDriveColor
                        + "," + led.frontBreatheColor + "," + led.rearTurnState + "," + led.rearDriveState + "," + led.rearDriveColor
                        + "," + led.warningState + "," + currentNumber;
                break;
            case 0x31://关机
                // obj is appended through its string form, so an Integer 1 gives ",1,".
                str = "PWR=" + DeviceBase.PWD + "," + obj + "," + currentNumber;
                break;
            case 0x32://显示模式
                HShowMode showMode = (HShowMode) obj;
                str = "SHM=" + DeviceBase.PWD + "," + showMode.cmd + "," + showMode.turnMode + "," + currentNumber;
                break;
            case 0x34://感应方向
                str = "DIR=" + DeviceBase.PWD + "," + obj + "," + currentNumber;
                break;
            case 0x35://亮度
                HLedConfig ledConfig = (HLedConfig) obj;
                str = "LEC=" + DeviceBase.PWD + "," + ledConfig.frontMode + "," + ledConfig.frontLight + "," + ledConfig.rearMode
                        + "," + ledConfig.rearLight + "," + currentNumber;
                break;
            case 0x38://自定义灯效，分页
                HelmetDIYLedConfig diy = (HelmetDIYLedConfig) obj;
                // The frame carries one page: the page total, the current page and that page's
                // data.
                str = "DIY=" + DeviceBase.PWD + "," + diy.pageTotal + "," + diy.mCurrentPage + "," + diy.diyData + "," + currentNumber;
                break;
            case 0x3C://蓝牙名称
                str = "NAM=" + DeviceBase.PWD + "," + obj + "," + currentNumber;
                break;
            case 0x41://读取配置
                // The reads carry only the password and the command number.
                str = "CFG=" + DeviceBase.PWD + "," + currentNumber;
                break;
            case 0x46://读取状态
                str = "STA=" + DeviceBase.PWD + "," + currentNumber;
                break;
            case 0x47://自定义灯效模式
                str = "DSM=" + DeviceBase.PWD + "," + obj + "," + currentNumber;
                break;
            case 0x66://进入升级
                str = "OTA=" + DeviceBase.PWD + "," + currentNumber;
                break;
            default:
                break;
        }
        if (str == null) {
            return null;
        }
        // The two reads end with '?', every other command with '$'.
        str = "AT+HM" + str + (cmd == 0x41 || cmd == 0x46 ? "?" : "$") + "\r\n";
        // getBytes() uses the platform's default charset. Example: 0x46 with number "0A" gives
        // "AT+HMSTA=" + PWD + ",0A?\r\n".
        return str.getBytes();
    }
}
