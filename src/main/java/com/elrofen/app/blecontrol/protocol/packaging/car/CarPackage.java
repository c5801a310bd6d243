/*
 * Turns a command code and its payload into an ASCII command frame for the car device, using the
 * "AT+OK" header. The caller provides the sequence string currentNumber, and most write frames
 * append it as their last field; this class keeps no counter. packageData switches on cmd and
 * casts obj to the type each case needs. A few cases ask the OkDeviceManagerUtils singleton for
 * the current car and pick their field layout from its type. After the switch, codes 32, 33, 51,
 * 52 and 87 end with "?\r\n" and every other handled code ends with "$\r\n". An unhandled code
 * returns null.
 */
package com.elrofen.app.blecontrol.protocol.packaging.car;

import com.elrofen.app.blecontrol.UpgradeInfo;
import com.elrofen.app.blecontrol.bean.device.DeviceBase;
import com.elrofen.app.blecontrol.bean.device.carbean.AtmosphereConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.BluetoothConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.CarConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.CheckConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.ConnectBreakPari;
import com.elrofen.app.blecontrol.bean.device.carbean.DesignConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.DialStyleConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.HeadLightConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.NfcKeyConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.ProduceConfig;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;

public class CarPackage {
    private int cmd;//命令字
    private Object obj;
    /**
     * This value is appended exactly as given, and packageData never changes it. Calling
     * packageData twice on one instance therefore repeats the same sequence number.
     */
    private String currentNumber;

    public CarPackage(int cmd, Object obj, String currentNumber) {
        this.cmd = cmd;
        this.obj = obj;
        this.currentNumber = currentNumber;
    }

    /**
     * 根据命令字打包数据
     */
    public byte[] packageData() {
        String str = null;
        byte[] result = null;

        switch (cmd) {
            case 2:

                DesignConfig tcc = (DesignConfig) obj;
                // Unlike most frames, this one starts with the SN and type name instead of
                // DeviceBase.PWD.
                str = "CAP=" + tcc.SN + "," + tcc.typeName + "," + currentNumber;
                break;

            case 87:
                str = "ASV=" + DeviceBase.PWD;
                break;

            case 88:
                int isOpenAcc = (int) obj;
                str = "ACT=" + DeviceBase.PWD + "," + isOpenAcc + "," + currentNumber;
                break;
            case 5:
                str = "LOC=" + DeviceBase.PWD + "," + currentNumber;
                break;

            case 48:
                HeadLightConfig headLightConfig = (HeadLightConfig) obj;
                str = "LED=" + DeviceBase.PWD + "," + headLightConfig.mode + "," + headLightConfig.num + "," + currentNumber;
                break;
            case 35:
                NfcKeyConfig nfcKeyConfig = (NfcKeyConfig) obj;
                // The literal 1 is a fixed field placed between num and the sequence number; it
                // does not come from NfcKeyConfig.
                str = "LNM=" + DeviceBase.PWD + "," + nfcKeyConfig.mode + "," + nfcKeyConfig.num + "," + 1 + "," + currentNumber;
                break;

            case 12:
                int alarmType = (int) obj;
                str = "ONF=" + DeviceBase.PWD + "," + alarmType + "," + currentNumber;
                break;

            case 11:
                String name = (String) obj;
                str = "NAM=" + DeviceBase.PWD + "," + name + "," + currentNumber;
                break;

            case 26:
                UpgradeInfo upgradeInfo = (UpgradeInfo) obj;
                str = "URD=" + DeviceBase.PWD + "," + upgradeInfo.code + "," + currentNumber;
                break;

            case 29:/*设备自检确认*/
                str = "CNF=" + DeviceBase.PWD + "," + currentNumber;
                break;

            case 13:
                int faultType = (int) obj;
                str = "DSX=" + DeviceBase.PWD + "," + faultType + "," + currentNumber;
                break;

            case 27://出厂配置
                ProduceConfig produceConfig = (ProduceConfig) obj;
                // The factory configuration frame puts a fixed literal where the password usually
                // goes. Its body comes entirely from ProduceConfig.toCmdString().
                str = "LFC=OKAI_CAR," + produceConfig.toCmdString() + "," + currentNumber;
                break;

            case 10://酒精含量参数设置
                str = "ALC=" + DeviceBase.PWD + "," + currentNumber;

                break;

            case 6://启动或者禁止电机
                int electricControl = (int) obj;
                // An electricControl of 1 expands to five "1" fields, and any other value,
                // including 2, expands to five "0" fields.
                str = "SCT=" + DeviceBase.PWD + "," + (electricControl == 1 ? "1,1,1,1,1" : "0,0,0,0,0") + "," + currentNumber;
                break;

            case 7://速度采集和速度上报参数修改指令
                CarConfig carConfig = (CarConfig) obj;
                CarDevice carDevice = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
                // For the three model types listed, maxLimitSpeed is derived from accMode and
                // written back into the caller's CarConfig: 0 gives 5, 1 gives 15, and any other
                // value gives 25. For example, accMode 1 produces "ECP=" + PWD + ",15,1,...".
                if (carDevice.type.equals("S500T") || carDevice.type.equals("S200T") || carDevice.type.equals("S205T")) {
                    if (carConfig.accMode == 0) {
                        carConfig.maxLimitSpeed = 5;
                    } else if (carConfig.accMode == 1) {
                        carConfig.maxLimitSpeed = 15;
                    } else {
                        carConfig.maxLimitSpeed = 25;
                    }
                    str = "ECP=" + DeviceBase.PWD + "," + carConfig.maxLimitSpeed + "," + carConfig.accMode + "," + carConfig.ybShowMode + "," + carConfig.reportInterval + "," + carConfig.standbyTime + "," + currentNumber;
                } else {

                    // Other models send sMode in the first field instead of a speed limit;
                    // maxLimitSpeed is neither changed nor sent.
                    str = "ECP=" + DeviceBase.PWD + "," + carConfig.sMode + "," + carConfig.accMode + "," + carConfig.ybShowMode + "," + carConfig.reportInterval + ","
                            + carConfig.standbyTime + "," + currentNumber;
                }

                break;
            case 23://设置震动报警模式和灵敏度

                CheckConfig checkConfig = (CheckConfig) obj;
                str = "SIM=" + DeviceBase.PWD + "," + checkConfig.mode + "," + checkConfig.position + "," + currentNumber;
                break;
            case 24://设置界面风格

                DialStyleConfig dialStyleConfig = (DialStyleConfig) obj;
                // Only the listed model types get a language field after style; every other type
                // gets style alone. The current car is fetched again for each comparison.
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S800T") ||
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S010T") ||
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S010H") ||
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S011T") ||
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S011H") ||
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S020T")
                        || OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S020H")
                        || OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S030H")
                        || OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S030T")) {
                    str = "STY=" + DeviceBase.PWD + "," + dialStyleConfig.style + "," + dialStyleConfig.language + "," + currentNumber;
                } else {

                    str = "STY=" + DeviceBase.PWD + "," + dialStyleConfig.style + "," + currentNumber;

                }
                break;
            case 32://获取界面风格
                str = "STY=" + DeviceBase.PWD;
                break;
            case 1://广播参数设置

                BluetoothConfig bleConfig = (BluetoothConfig) obj;

                // This frame has no DeviceBase.PWD prefix; it uses the config's own PWD field. The
                // "," + "," puts an empty field between that PWD and the sequence number.
                str = "CON=" + bleConfig.sn + "," + bleConfig.broadInterval + "," + bleConfig.broadDuration + "," + bleConfig.minConInterval + "," + bleConfig.maxConInterval
                        + "," + bleConfig.PWD + "," + "," + currentNumber;

                break;

            case 49://红外线设置是否开启
                int isOpenFront = (int) obj;
                str = "DCF=" + DeviceBase.PWD + "," + isOpenFront + "," + currentNumber;

                break;
            case 51:/*波形检测*/

                str = "CPA=" + DeviceBase.PWD;
                break;
            case 52:/*外置启动器状态获取*/

                str = "CDR=" + DeviceBase.PWD;
                break;
            case 50://常规产测

                // The factory test reuses the SCT prefix from case 6, but with fixed fields
                // "2,0,1,1,1" instead of the five motor flags.
                str = "SCT=" + DeviceBase.PWD + ",2,0,1,1,1," + currentNumber;
                break;

            case 33:/*氛围灯状态获取*/

                str = "ATL=" + DeviceBase.PWD;
                break;
            case 25://氛围灯
                AtmosphereConfig atmosphereConfig = (AtmosphereConfig) obj;
                //ATL=[PWD],[ROW],[MODE],[STYLE],[COLOR],[SPEED],[CMDNO]
                str = "ATL=" + DeviceBase.PWD + "," + atmosphereConfig.row + "," + atmosphereConfig.mode + "," + atmosphereConfig.style + "," + atmosphereConfig.color
                        + "," + atmosphereConfig.speed + "," + currentNumber;

                break;
            case 34://获取黑匣子开关状态和SD卡参数
                str = "BKD=" + DeviceBase.PWD + "," + currentNumber;
                break;
            case 31://黑盒子录像和文件格式化
                int isOpenBkd = (int) obj;
                // The recording switch is followed by ten empty fields before the sequence number.
                // Case 34 uses the same BKD prefix with only the password and the number.
                str = "BKD=" + DeviceBase.PWD + "," + isOpenBkd + ",,,,,,,,,," + currentNumber;
                break;
            case 15:/*同摩右灭*/

                int isOpenMove = (int) obj;
                str = "SUM=" + DeviceBase.PWD + "," + isOpenMove + "," + currentNumber;
                break;

            case 14://简洁仪表-允许/禁止车速识别动作
                //AT+OKSCM=<PWD>,<SCM>,<CMDNO>
                int isOpen = (int) obj;
                str = "SCM=" + DeviceBase.PWD + "," + isOpen + "," + currentNumber;
                break;

            case 22:
                //AT+OKALS=<PWD>,<ALS>,<CMDNO>
                int isOpensal = (int) obj;

                str = "ALS=" + DeviceBase.PWD + "," + isOpensal + "," + currentNumber;

                break;

            case 4:
                int xwmValue = (int) obj;
                str = "XWM=OKAI_CAR," + xwmValue + "," + currentNumber;
                break;

            case 8:
                int ledOpen = (int) obj;
                // This shares the LED prefix with case 48 but fixes mode at 0. ledOpen 1 sends
                // "1", and any other value sends "0".
                str = "LED=" + DeviceBase.PWD + ",0," + (ledOpen == 1 ? "1" : "0") + "," + currentNumber;
                break;

            case 9:
                String newPwd = (String) obj;
                // The new password is written twice, in two separate fields, after the current
                // DeviceBase.PWD.
                str = "PWD=" + DeviceBase.PWD + "," + newPwd + "," + newPwd + "," + currentNumber;
                break;

            case 30:
                int cifValue = (int) obj;
                str = "CIF=" + DeviceBase.PWD + "," + cifValue + "," + currentNumber;
                break;

            case 36:
                ConnectBreakPari pskPair = (ConnectBreakPari) obj;
                str = "PSK=" + DeviceBase.PWD + "," + pskPair.name + "," + pskPair.sn + "," + pskPair.code + "," + currentNumber;
                break;

            case 37:
                ConnectBreakPari pshPair = (ConnectBreakPari) obj;
                str = "PSH=" + DeviceBase.PWD + "," + pshPair.name + "," + pshPair.sn + "," + pshPair.code + "," + currentNumber;
                break;

            case 102://按车型下发型号编码
                CarDevice cccDevice = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
                int typeNo;
                if (cccDevice.type.equals("S020T")) {
                    typeNo = 20;
                } else if (cccDevice.type.equals("S030T")) {
                    typeNo = 30;
                } else if (cccDevice.type.equals("S020H") || cccDevice.type.equals("S021H")) {
                    typeNo = 21;
                } else if (cccDevice.type.equals("S030H") || cccDevice.type.equals("S031H") || cccDevice.type.equals("S032H")) {
                    typeNo = 31;
                } else if (cccDevice.type.equals("S010H") || cccDevice.type.equals("S011H")) {
                    typeNo = 11;
                } else {
                    typeNo = 10;
                }
                // typeNo is written twice after the fixed field 10. A type in none of the groups
                // checked above falls back to 10; for example, a type in the third group produces
                // "CCC=" + PWD + ",10,31,31," + currentNumber.
                str = "CCC=" + DeviceBase.PWD + ",10," + typeNo + "," + typeNo + "," + currentNumber;
                break;
            default:
                break;
        }
        // Only these five codes are sent as queries with "?". Every other handled code, including
        // case 34, which reads BKD state, ends with "$".
        if (cmd == 32
                || cmd == 33
                || cmd == 51
                || cmd == 52
                || cmd == 87) {

            if (str != null) {
                str = getHeadInput() + str + "?\r\n";
                // String.getBytes() encodes with the platform default charset.
                result = str.getBytes();
            }
        } else {
            if (str != null) {
                // Write frames get the same header and the "$" terminator. str is null only when
                // cmd matched no case, so result stays null in that case.
                str = getHeadInput() + str + "$\r\n";
                result = str.getBytes();
            }
        }

        return result;
    }

    private String getHeadInput() {
        return "AT+OK";
    }


}
