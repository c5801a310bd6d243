/*
 * Parses one text message received from the car on a Bluetooth characteristic and turns it into a
 * RevResult, writing parsed values into the CarDevice that OkDeviceManagerUtils returns as
 * current. analysis() picks handling by the characteristic UUID in channel, then sends "+ACK"
 * messages to dealAckData, falling back to dealUpgrade when no ack tag matched, and sends
 * everything else to dealReportData. Each handler strips the "+RESP:OK" or "+ACK:OK" prefix, CRLF
 * and "$", then splits the rest at "=" into a three-letter tag and comma-separated fields, and
 * fills revResult. An instance holds one channel and one message, both fixed at construction. Some
 * report tags also post EventBus events.
 */
package com.elrofen.app.blecontrol.protocol.analysis.car;

import com.elrofen.app.blecontrol.bean.AutoRecordBean;
import com.elrofen.app.blecontrol.bean.CarRunState;
import com.elrofen.app.blecontrol.bean.device.carbean.AtmosphereInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.BatteryInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.BluetoothConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.CarConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.DesignConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.DevStateInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.DialStyleInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.ErrInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.NfcInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.ReportInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.VersionInfo;
import com.elrofen.app.blecontrol.bean.event.BanClickEvent;
import com.elrofen.app.blecontrol.bean.event.helemetevent.CmdHelmetConnectEvent;
import com.elrofen.app.blecontrol.bean.event.knapsackevent.CmdKnapConnectEvent;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 车辆数据解析器
 */
public class CarAnalysis {

    /**
     * Result for the current message. It is null until dealReportData or dealAckData creates it,
     * and dealUpgrade only adds to the one dealAckData left. analysis returns it as is, so the
     * caller gets null when no handler got past its "=" split or when the channel matched no
     * parsing branch.
     */
    private RevResult revResult;
    private String mData;
    /**
     * Looked up once in the constructor. Every handler reads and overwrites this object's state
     * fields (carRunState, reportInfo, atmosphereInfo, devStateInfo and others) directly.
     */
    private CarDevice mCurrentCar;
    /**
     * Characteristic UUID the message arrived on. It is compared with equals against lowercase
     * literals, so it must be non-null and lowercase to match a branch.
     */
    private String channel = null;
    /**
     * Log tag used by logi and by the CDR list dump; that dump calls LogUtils directly and so
     * ignores DEBUG_LOG.
     */
    private static final String TAG = "CmdAnalysis";
    private boolean DEBUG_LOG = true;

    /**
     * Only stores the arguments and resolves the current car; no parsing happens until analysis()
     * is called.
     */
    public CarAnalysis(String channel, String data) {
        this.channel = channel;
        this.mData = data;
        this.mCurrentCar = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
    }


    /**
     * Forwards to LogUtils under TAG only while DEBUG_LOG is true.
     */
    private void logi(String msg) {
        if (!DEBUG_LOG) {
            return;
        }
        LogUtils.i(TAG, msg);
    }

    /**
     * Entry point. It returns revResult after dispatch, which may be null (see the field) or may
     * carry only error codes in result and errMsg instead of an object.
     */
    public RevResult analysis() {
        // The UUID literals are lowercased before the comparison, so only the lowercase form of
        // channel can match.
        if (this.channel.equals("00002c01-0000-1000-8000-00805f9b34fb".toLowerCase())) {
            logi("收到普通数据：" + this.mData);
            // An ack that dealAckData does not recognise (it returns false) is retried as an
            // upgrade reply. dealUpgrade then writes into the RevResult that dealAckData already
            // created.
            if (this.mData.startsWith("+ACK")) {
                if (!dealAckData(this.mData)) {
                    dealUpgrade(this.mData);
                }
            } else if (!dealReportData(this.mData)) {
                // Reached when dealReportData returns false: the message has no "=", its tag is
                // unknown, or the stored state declined an otherwise parsed report.
                logi("收到脏数据了1");
            }
        } else if (this.channel.equals("00002c03-0000-1000-8000-00805f9b34fb".toLowerCase())) {
            logi("收到广播数据：" + this.mData);
            if (this.mData.startsWith("+ACK")) {
                if (!dealAckData(this.mData)) {
                    dealUpgrade(this.mData);
                }
            } else if (!dealReportData(this.mData)) {
                logi("收到脏数据了2");
            }
        } else if (this.channel.equals("00002c01-0000-1000-8000-00805f9b34fb".toLowerCase())) {
            logi("收到更新数据：" + this.mData);
            if (this.mData.startsWith("+ACK")) {
                dealUpgrade(this.mData);
            } else {
                logi("收到脏数据3");
            }
        } else if (this.channel.equals("00002C10-0000-1000-8000-00805f9b34fb".toLowerCase())) {
            logi("收到非通道数据");
        } else {
            logi("收到其他数据：" + this.mData + " channel:" + channel);
        }
        return this.revResult;
    }

    /**
     * 车上传消息解析
     *
     * @param strData
     */
    private boolean dealReportData(String strData) {
        // Example: "+RESP:OKCPA=80,100,90$\r\n" becomes "CPA=80,100,90", giving cmd "CPA" and
        // three fields. replace removes every occurrence, not only the leading one. String.split
        // drops trailing empty strings, so "CPA=" yields one element and the method returns false
        // before any RevResult exists.
        strData = strData.replace("+" + "RESP:" + getHeadConfig(), "").replace("\r\n", "").replace("$", "");
        // Only the parts before the first "=" and between the first and second "=" are used. Any
        // further "=" would cut off the fields that follow it.
        String[] cr = strData.split("=");
        if (cr.length < 2) {
            return false;
        }
        String cmd = cr[0];
        // split keeps empty fields in the middle, so "1,,3" gives three elements with an empty
        // second one. Trailing empty fields are dropped, which lowers the count the length checks
        // below see.
        String[] param = cr[1].split(",");
        // A fresh result per report. The tail after the switch compares cmd and result with -1 to
        // tell whether a case set them.
        this.revResult = new RevResult();
        switch (cmd) {
            case "INF": {
                // cmd is set before any validation, so even a length error reaches the tail and
                // returns true with result 1.
                this.revResult.cmd = 81;
                // Fields are grouped behind tags: ECU plus 8 values makes 9, BMS plus 12 makes 13,
                // and Meter plus 3 makes 4, which totals 26. The 29- and 30-field forms make Meter
                // read 3 more values.
                if (param.length == 26 || param.length == 29 || param.length == 30) {
                    CarRunState info = new CarRunState();
                    // The walk is tag-driven. Each branch consumes its tag and a fixed run of
                    // values, so the order of groups in the message does not matter, but each
                    // group's count must match exactly.
                    int index = 0;
                    try {
                        while (index < param.length) {
                            if (param[index].equals("ECU")) {
                                index++;
                                info.lock = Integer.parseInt(param[index++]);
                                // Values are scaled and then truncated: a speed of "253" gives
                                // 25.3, stored as 25. currentMileage uses 0.01, so "1234" becomes
                                // 12.
                                info.speed = (int) (Float.parseFloat(param[index++]) * 0.1);
                                info.currentMileage = (int) (Float.parseFloat(param[index++]) * 0.01);
                                info.surplusMileage = (int) Float.parseFloat(param[index++]);
                                info.totalMileage = (int) Float.parseFloat(param[index++]);
                                info.rideTime = Integer.parseInt(param[index++]);
                                info.ledState = Integer.parseInt(param[index++]);
                                info.accMode = Integer.parseInt(param[index++]);
                            } else if (param[index].equals("BMS")) {
                                index++;
                                info.chargeFlag = Integer.parseInt(param[index++]);
                                info.dischargeMos = Integer.parseInt(param[index++]);
                                // Same truncation: a raw power of "875" gives 87.5, stored as 87.
                                info.power = (int) (Integer.parseInt(param[index++]) * 0.1);
                                info.soh = Integer.parseInt(param[index++]);
                                info.eleCoreHigh = Integer.parseInt(param[index++]);
                                info.eleCoreLow = Integer.parseInt(param[index++]);
                                info.mosTemp = Integer.parseInt(param[index++]);
                                info.otherTemp = Integer.parseInt(param[index++]);
                                info.current = Integer.parseInt(param[index++]);
                                info.voltage = Integer.parseInt(param[index++]);
                                info.chargeMos = Integer.parseInt(param[index++]);
                                info.loopTimes = Integer.parseInt(param[index++]);
                            } else if (param[index].equals("Meter")) {
                                index++;
                                info.accelerateAD = Integer.parseInt(param[index++]);
                                info.brakeADLeft = Integer.parseInt(param[index++]);
                                info.brakeADRight = Integer.parseInt(param[index++]);
                                // The three extra Meter values are read only in the longer forms.
                                // In the 26-field form these fields keep whatever a new
                                // CarRunState holds.
                                if (param.length == 30 || param.length == 29) {
                                    info.dlccMode = Integer.parseInt(param[index++]);
                                    info.carLock = Integer.parseInt(param[index++]);
                                    info.driveMode = Integer.parseInt(param[index++]);
                                }
                            } else {
                                // Any position holding something other than a known tag sets
                                // result 4 and leaves the while loop. The values parsed so far
                                // still go on to the dispatch check below.
                                this.revResult.errMsg = "解析参数错误";
                                this.revResult.result = 4;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // index 指向出错字段的下一位
                        this.revResult.errMsg = "其中某一个参数配置错误：" + index;
                        this.revResult.result = 4;
                        // This break leaves the whole case and skips the dispatch check. The
                        // stored carRunState is kept, no object is returned, and the tail still
                        // runs with result 4.
                        break;
                    }
                    // isDispatchEvent, called on the state already held, decides whether to pass
                    // on the new snapshot. Only then does the snapshot replace carRunState and
                    // become the result object.
                    if (this.mCurrentCar.carRunState.isDispatchEvent(info)) {
                        this.mCurrentCar.carRunState = info;
                        this.revResult.object = this.mCurrentCar.carRunState;
                        break;
                    }
                    // A declined snapshot returns false at once and skips the tail, so analysis
                    // logs the message as dirty data even though it parsed.
                    this.revResult.errMsg = "不需要上報";
                    this.revResult.result = 1;
                    return false;
                }
                this.revResult.errMsg = "蓝牙参数配置长度错误";
                this.revResult.result = 1;
                break;
            }

            case "ECO":
                this.revResult.cmd = 82;
                // Ten fields: errCode, then eight entries copied into errCodes, then ybCode.
                if (param.length == 10) {
                    ErrInfo errInfo = new ErrInfo();
                    errInfo.errCode = param[0];
                    errInfo.errCodes = new String[8];
                    int it = 0;
                    while (it < 8) {
                        errInfo.errCodes[it] = param[it + 1];
                        it++;
                    }
                    errInfo.ybCode = param[9];
                    // Only ybCode is compared with the stored error info. A declined report
                    // returns false with result 5 and skips the tail.
                    if (this.mCurrentCar.reportInfo.info.isDispatchEvent(errInfo.ybCode)) {
                        this.mCurrentCar.reportInfo.info = errInfo;
                        this.revResult.object = errInfo;
                        break;
                    }
                    this.revResult.result = 5;
                    return false;
                }
                this.revResult.errMsg = "车辆错误码长度错误";
                this.revResult.result = 1;
                break;

            case "CCF": {
                this.revResult.cmd = 83;
                // S800T reports need exactly 19 fields; other types accept 17 or more. ECU 9 + BMS
                // 3 + Meter 5 makes 17, and Meter's two extra values make 19. An IOT group adds 4
                // more.
                if (this.mCurrentCar.type.equals("S800T")) {
                    if (param.length != 19) {
                        this.revResult.errMsg = "车辆错误码长度错误";
                        this.revResult.result = 1;
                        break;
                    }
                } else if (param.length < 17) {
                    this.revResult.errMsg = "车辆错误码长度错误";
                    this.revResult.result = 1;
                    break;
                }
                CarRunState ccf = new CarRunState();
                int i = 0;
                try {
                    while (i < param.length) {
                        if (param[i].equals("ECU")) {
                            i++;
                            ccf.lock = Integer.parseInt(param[i++]);
                            // Both values are scaled by 0.1 and truncated, so "125" gives 12. INF
                            // instead scales currentMileage by 0.01.
                            ccf.speed = (int) (Integer.parseInt(param[i++]) * 0.1);
                            ccf.currentMileage = (int) (Integer.parseInt(param[i++]) * 0.1);
                            ccf.surplusMileage = Integer.parseInt(param[i++]);
                            ccf.totalMileage = Integer.parseInt(param[i++]);
                            ccf.rideTime = Integer.parseInt(param[i++]);
                            ccf.ledState = Integer.parseInt(param[i++]);
                            ccf.accMode = Integer.parseInt(param[i++]);
                        } else if (param[i].equals("BMS")) {
                            i++;
                            ccf.power = (int) (Integer.parseInt(param[i++]) * 0.1);
                            ccf.chargeFlag = Integer.parseInt(param[i++]);
                        } else if (param[i].equals("Meter")) {
                            i++;
                            ccf.dlccMode = Integer.parseInt(param[i++]);
                            ccf.carLock = Integer.parseInt(param[i++]);
                            ccf.driveMode = Integer.parseInt(param[i++]);
                            ccf.sMode = Integer.parseInt(param[i++]);
                            // The two extra Meter values are read for S800T or for any message of
                            // 19 or more fields, which lets the 19-field layout line up.
                            if (this.mCurrentCar.type.equals("S800T") || param.length >= 19) {
                                ccf.driveingMode = Integer.parseInt(param[i++]);
                                ccf.lightMode = Integer.parseInt(param[i++]);
                            }
                        } else if (param[i].equals("IOT")) {
                            i++;
                            ccf.gps = Integer.parseInt(param[i++]);
                            ccf.activate = Integer.parseInt(param[i++]);
                            ccf.vis200 = Integer.parseInt(param[i++]);
                        } else {
                            this.revResult.errMsg = "解析参数错误";
                            this.revResult.result = 4;
                            // An unknown tag sets result 4 and leaves the loop, but the snapshot
                            // parsed so far still goes through the dispatch check below.
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Leaves this case with no object and an error result; the stored state stays
                    // unchanged.
                    this.revResult.errMsg = "其中某一个参数配置错误：" + i;
                    this.revResult.result = 4;
                    break;
                }
                if (this.mCurrentCar.carRunState.isDispatchEvent(ccf)) {
                    this.mCurrentCar.carRunState = ccf;
                    this.revResult.object = ccf;
                    // Runs only for snapshots that passed the dispatch check. BanClickEvent(0) is
                    // posted while the reported speed is above zero, and BanClickEvent(1) when it
                    // is 0.
                    if (this.mCurrentCar.carRunState.speed > 0) {
                        EventBus.getDefault().post(new BanClickEvent(0));
                        break;
                    }
                    EventBus.getDefault().post(new BanClickEvent(1));
                    break;

                }
                // A declined snapshot returns false with result 5 and skips the tail, so analysis
                // logs it as dirty data.
                this.revResult.errMsg = "车辆错误码长度错误";
                this.revResult.result = 5;
                return false;
            }

            case "CPA": {
                this.revResult.cmd = 51;
                // Only the first three fields are read and any extra ones are ignored. A
                // non-numeric field throws NumberFormatException out of analysis, since this case
                // has no catch.
                if (param.length < 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                }
                BatteryInfo bti = new BatteryInfo();
                bti.electricity = Integer.parseInt(param[0]);
                bti.batteryCapacity = Integer.parseInt(param[1]);
                bti.batteryRating = Integer.parseInt(param[2]);
                this.mCurrentCar.batteryInfo = bti;
                this.revResult.object = this.mCurrentCar.batteryInfo;
                break;
            }
            case "STY": {
                this.revResult.cmd = 32;
                // Ten fields are required, but only fields 0 to 4 and field 9 are read; field 9
                // sets language.
                if (param.length < 10) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                }
                DialStyleInfo styleInfo = new DialStyleInfo();
                styleInfo.curStyle = Integer.parseInt(param[0]);
                styleInfo.curStyleName = param[1];
                styleInfo.styleName1 = param[2];
                styleInfo.styleName2 = param[3];
                styleInfo.styleName3 = param[4];
                if (param[9] != null) {
                    styleInfo.language = Integer.parseInt(param[9]);
                }
                // The optional eleventh field sets curMode only for car types that
                // DeviceNameConversionUtils reports as supporting the new show mode.
                if (param.length > 10 && DeviceNameConversionUtils.hasDiaNewStyleShowMode(this.mCurrentCar.type)) {
                    styleInfo.curMode = Integer.parseInt(param[10]);
                }
                this.mCurrentCar.dialStyleInfo = styleInfo;
                this.revResult.object = this.mCurrentCar.dialStyleInfo;
                break;
            }

            case "BKD": {
                this.revResult.cmd = 34;
                // No length check. This writes into the stored carRunState in place and sets no
                // object, so the caller receives only cmd 34.
                this.mCurrentCar.carRunState.brakePower = Integer.parseInt(param[0]);
                break;
            }
            case "ASV": {
                this.revResult.cmd = 87;
                // Edits the stored VersionInfo object in place. Four fields must be present, or
                // the array access throws out of analysis.
                VersionInfo versionInfo = this.mCurrentCar.reportInfo.versionInfo;
                versionInfo.bleSoftVersion = param[0];
                versionInfo.bleWareVersion = param[1];
                versionInfo.bleMcuSoftVersion = param[2];
                versionInfo.bleMcuHardVersion = param[3];
                this.mCurrentCar.reportInfo.versionInfo = versionInfo;
                this.revResult.object = this.mCurrentCar.reportInfo.versionInfo;
                break;
            }
            case "ATL": {
                this.revResult.cmd = 33;
                // Fifteen fields in five triples of mode, color and speed, in this order: default,
                // ride, standby, recharge, lock. Colors stay strings.
                if (param.length < 15) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                }
                AtmosphereInfo aInfo = new AtmosphereInfo();


                aInfo.mode = Integer.parseInt(param[0]);
                aInfo.color = param[1];
                aInfo.speed = Integer.parseInt(param[2]);

                aInfo.modeRide = Integer.parseInt(param[3]);
                aInfo.colorRide = param[4];
                aInfo.speedRide = Integer.parseInt(param[5]);

                aInfo.modeStandby = Integer.parseInt(param[6]);
                aInfo.colorStandby = param[7];
                aInfo.speedStandby = Integer.parseInt(param[8]);

                aInfo.modeRecharge = Integer.parseInt(param[9]);
                aInfo.colorRecharge = param[10];
                aInfo.speedRecharge = Integer.parseInt(param[11]);

                aInfo.modeLock = Integer.parseInt(param[12]);
                aInfo.colorLock = param[13];
                aInfo.speedLock = Integer.parseInt(param[14]);

                this.mCurrentCar.atmosphereInfo = aInfo;
                this.revResult.object = this.mCurrentCar.atmosphereInfo;
                break;
            }
            case "CNS":
                this.revResult.cmd = 86;
                // Preset to 5, and nothing below resets it on success, so a parsed CNS message
                // reaches the tail with result 5 rather than 0.
                this.revResult.result = 5;
                if (param.length < 2) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                }
                // Field 0 drives the helemet flags and event, and field 1 the knapsack ones. A
                // value of 1 or 2 counts as connected and anything else as disconnected. Both the
                // car object and the device object are updated, then an event carrying 1 or 0 is
                // posted.
                if(Integer.parseInt(param[0]) == 1 || Integer.parseInt(param[0]) == 2 ){
                    /**
                     * 头盔连接
                     */
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect = true;
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected = true;
                    // Serial numbers are optional: field 2 for the helemet and field 3 for the
                    // knapsack, each read only when the message is long enough to contain it.
                    if(param.length > 2){
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn = param[2];
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn = param[2];
                    }
                    EventBus.getDefault().post(new CmdHelmetConnectEvent(1));
                } else {
                    /**
                     * 头盔断开
                     */
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect = false;
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected = false;
                    EventBus.getDefault().post(new CmdHelmetConnectEvent(0));
                }

                // Parsed independently of field 0, so both devices are updated from every CNS
                // message. A non-numeric value throws out of analysis.
                if(Integer.parseInt(param[1]) == 1 || Integer.parseInt(param[1]) == 2 ) {
                    /**
                     * 背包连接
                     */
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackStatusConnect = true;
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected = true;
                    if(param.length > 3){
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn = param[3];
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn = param[3];
                    }
                    EventBus.getDefault().post(new CmdKnapConnectEvent(1));
                } else {
                    /**
                     * 背包断开
                     */
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackStatusConnect = false;
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected = false;
                    EventBus.getDefault().post(new CmdKnapConnectEvent(0));
                }
                break;
            case "CDR": {
                // 五组记录，每组五个字段
                this.revResult.cmd = 52;
                // type 4 is a marker for the tail, which turns it into type 1 instead of 2 and
                // skips the cmdNo check for this tag.
                this.revResult.type = 4;
                if (param.length == 25) {
                    int pos = 0;
                    List<AutoRecordBean> list = new ArrayList<>();
                    // Record i occupies fields 5*i to 5*i+4; for example, record 2 uses fields 10
                    // to 14.
                    for (int i = 0; i < 5; i++) {
                        AutoRecordBean bean = new AutoRecordBean();
                        bean.mileage = Integer.valueOf(param[pos]);
                        pos++;
                        bean.consumption = Integer.valueOf(param[pos]);
                        pos++;
                        bean.carbonEmission = Integer.valueOf(param[pos]);
                        pos++;
                        bean.number = Integer.valueOf(param[pos]);
                        pos++;
                        bean.deviceTime = Integer.valueOf(param[pos]);
                        pos++;
                        // Records whose number field is 0 are dropped, so the list holds 0 to 5
                        // entries. Integer.valueOf throws on a non-numeric field.
                        if (bean.number != 0) {
                            list.add(bean);
                        }
                    }

                    LogUtils.i(TAG, "列表数据：" + list.toString());
                    this.revResult.object = list;
                } else {
                    this.revResult.errMsg = "车辆错误码长度错误";
                    this.revResult.result = 1;
                }
                break;
            }
            default:
                this.revResult.result = 2;
                break;
        }
        // An unknown tag only sets result 2, so cmd keeps the value RevResult started with. When
        // that value is -1, the method returns false and analysis logs dirty data.
        if (this.revResult.cmd == -1) {
            return false;
        }
        // Reports end as type 2 and get the cmdNo check, while CDR ends as type 1. A result still
        // at -1 means no case set one, so it becomes 0.
        if (this.revResult.type == 4) {
            this.revResult.type = 1;
            if (this.revResult.result == -1) {
                this.revResult.result = 0;
            }
        } else {
            this.revResult.type = 2;
            // Report cases never call setCmdNo, so this compares whatever cmdNo RevResult starts
            // with. A match only appends text to errMsg and does not change result.
            if (checkCmdNo(this.revResult.cmdNo)) {
                this.revResult.errMsg = this.revResult.errMsg != null ? this.revResult.errMsg + "应答指令不对" : "应答指令不对";
            }
            if (this.revResult.result == -1) {
                this.revResult.result = 0;
            }
        }
        return true;
    }


    /**
     * 应答数据
     *
     * @param strData
     */
    private boolean dealAckData(String strData) {
        // Same stripping as dealReportData but with the "+ACK:OK" prefix. For example,
        // "+ACK:OKPWD=1,1,7$" gives tag "PWD" and fields "1", "1", "7".
        strData = strData.replace("+" + "ACK:" + getHeadConfig(), "").replace("\r\n", "").replace("$", "");
        String[] cr = strData.split("=");
        if (cr.length < 2) {
            return false;
        }
        String cmd = cr[0];
        String[] param = cr[1].split(",");
        // Created before the switch, so even an unknown tag leaves a RevResult that dealUpgrade
        // can fill.
        this.revResult = new RevResult();
        switch (cmd) {
            case "CAP": {
                this.revResult.cmd = 2;
                // CAP takes three fields: SN, type name and command number. It stores the
                // DesignConfig on reportInfo but sets no object.
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                }
                DesignConfig designConfig = new DesignConfig();
                designConfig.SN = param[0];
                designConfig.typeName = param[1];

                this.mCurrentCar.reportInfo.designConfig = designConfig;
                this.revResult.setCmdNo(param[2]);
                break;
            }
            case "CON":
                this.revResult.cmd = 1;
                if (param.length != 2) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (!param[0].equals("0")) {
                    this.revResult.errMsg = "蓝牙SN配置失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[1]);
                }
                break;
            case "PWD":
                // Pattern shared by most acks below: exactly three fields. Field 0 "0" gives
                // result 3 with the password message, field 1 "0" gives result 4, and otherwise
                // field 2 goes to setCmdNo. Example: "PWD=1,1,7" passes both checks and sets cmdNo
                // from "7".
                this.revResult.cmd = 9;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "密码修改失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "ONF":
                this.revResult.cmd = 12;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "修改开关机模式失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "WEA":
                this.revResult.cmd = 20;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "天气信息配置失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "XWM":
                this.revResult.cmd = 4;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else {
                    // Field 1 is returned as an Integer in object. It is parsed without a catch,
                    // so a non-numeric value throws out of analysis.
                    this.revResult.object = Integer.parseInt(param[1]);
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "SCT":
                this.revResult.cmd = 6;
                // Field 0 is checked before the length. It always exists because split returns at
                // least one element. Seven fields are needed: lock comes from field 1, cmdNo from
                // field 6, and fields 2 to 5 are not read.
                if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param.length < 7) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else {
                    // Writes lock into the stored carRunState in place, without waiting for the
                    // next report.
                    this.mCurrentCar.carRunState.lock = Integer.parseInt(param[1]);
                    this.revResult.setCmdNo(param[6]);
                }
                break;
            case "SUM":
                this.revResult.cmd = 15;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "切换车辆启动模式失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "MSG":
                this.revResult.cmd = 17;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "消息发送失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "DSX":
                this.revResult.cmd = 13;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "修改定速巡航模式失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "SCM":
                this.revResult.cmd = 14;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "修改定速巡航模式失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "ECP":
                this.revResult.cmd = 7;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "骑行参数配置失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "PSH":
                this.revResult.cmd = 37;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else {
                    // PSH and PSK return fields 0 and 1 as raw strings in object and object1,
                    // without interpreting them.
                    this.revResult.object = param[0];
                    this.revResult.object1 = param[1];
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "PSK":
                this.revResult.cmd = 36;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else {
                    this.revResult.object = param[0];
                    this.revResult.object1 = param[1];
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "NAV":
                this.revResult.cmd = 16;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "导航失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "LOC":
                // LOC takes two fields. object holds field 0, which on the success path is never
                // "0".
                this.revResult.cmd = 5;
                if (param.length != 2) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else {
                    this.revResult.object = param[0];
                    this.revResult.setCmdNo(param[1]);
                }
                break;
            case "BKD":
                // The BKD ack uses cmd 31, while the BKD report handled in dealReportData uses cmd
                // 34.
                this.revResult.cmd = 31;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "骑行刹车力度配置失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "LNM": {
                this.revResult.cmd = 35;
                // LNM takes six fields. Field 4 is the reply flag checked for "0", fields 1 to 4
                // fill NfcInfo, field 5 is the command number, and field 0 is not read.
                if (param.length != 6) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[4].equals("0")) {
                    this.revResult.errMsg = "应答失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    NfcInfo nfcInfo = new NfcInfo();
                    nfcInfo.modeSign = Integer.parseInt(param[1]);
                    nfcInfo.keyNum = Integer.parseInt(param[2]);
                    nfcInfo.keyType = Integer.parseInt(param[3]);
                    nfcInfo.reply = Integer.parseInt(param[4]);
                    this.mCurrentCar.nfcInfo = nfcInfo;
                    this.revResult.object = this.mCurrentCar.nfcInfo;
                    this.revResult.setCmdNo(param[5]);
                }
                break;
            }
            case "SIM":
                // SIM takes four fields; the failure check is on field 2 and the command number is
                // field 3. cmd 22 is also used by ALS.
                this.revResult.cmd = 22;
                if (param.length != 4) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[2].equals("0")) {
                    this.revResult.errMsg = "自检配置失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[3]);
                }
                break;
            case "NAM":
                this.revResult.cmd = 11;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "修改蓝牙名称失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "LED":
                this.revResult.cmd = 48;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "LED配置失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "CNF": {
                this.revResult.cmd = 29;
                int index = 0;
                // Two layouts: a tagged form starting with "ECU", and a plain form of exactly 13
                // fields.
                if (param[0].equals("ECU")) {
                    // Each pass skips the tag and reads 12 values, or 13 when soh is empty. For a
                    // 13-field message, index goes from 0 to 1 and then to 13, so the loop makes
                    // one pass. Later passes overwrite devStateInfo. This form reads no command
                    // number.
                    while (index < param.length - 1) {
                        index++;
                        DevStateInfo info = new DevStateInfo();
                        info.chargeMos = Integer.parseInt(param[index++]);
                        info.dischargeMos = Integer.parseInt(param[index++]);
                        String soh = param[index++];
                        // soh 字段为空时取下一个字段
                        if (StringUtils.isEmpty(soh)) {
                            // soh is scaled by 0.1f, so "985" gives 98.5.
                            info.soh = Integer.parseInt(param[index++]) * 0.1f;
                        } else {
                            info.soh = Integer.parseInt(soh) * 0.1f;
                        }
                        info.highTemp = Integer.parseInt(param[index++]);
                        info.lowTemp = Integer.parseInt(param[index++]);
                        info.mosTemp = Integer.parseInt(param[index++]);
                        info.otherTemp = Integer.parseInt(param[index++]);
                        info.loopTimes = Integer.parseInt(param[index++]);
                        info.accAd = Integer.parseInt(param[index++]);
                        info.leftAd = Integer.parseInt(param[index++]);
                        info.rightAd = Integer.parseInt(param[index++]);
                        info.brakeState = Integer.parseInt(param[index++]);

                        this.mCurrentCar.devStateInfo = info;
                        this.revResult.object = this.mCurrentCar.devStateInfo;

                    }
                    break;
                } else {
                    // Plain form: twelve values, then the command number in field 12. A wrong
                    // count sets result 1 and stores nothing.
                    if (param.length != 13) {
                        this.revResult.errMsg = "收到指令长度不对";
                        this.revResult.result = 1;
                    } else {
                        DevStateInfo info = new DevStateInfo();
                        info.chargeMos = Integer.parseInt(param[0]);
                        info.dischargeMos = Integer.parseInt(param[1]);
                        info.soh = Integer.parseInt(param[2]) * 0.1f;
                        info.highTemp = Integer.parseInt(param[3]);
                        info.lowTemp = Integer.parseInt(param[4]);
                        info.mosTemp = Integer.parseInt(param[5]);
                        info.otherTemp = Integer.parseInt(param[6]);
                        info.loopTimes = Integer.parseInt(param[7]);
                        info.accAd = Integer.parseInt(param[8]);
                        info.leftAd = Integer.parseInt(param[9]);
                        info.rightAd = Integer.parseInt(param[10]);
                        info.brakeState = Integer.parseInt(param[11]);

                        this.mCurrentCar.devStateInfo = info;
                        this.revResult.object = this.mCurrentCar.devStateInfo;
                        this.revResult.setCmdNo(param[12]);
                    }
                    break;
                }
            }
            case "DCF":
                this.revResult.cmd = 49;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "驱动模式配置失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "LBS":
                this.revResult.cmd = 19;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "地理位置配置失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "ACT":
                this.revResult.cmd = 88;
                if (param.length != 2) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else {
                    this.revResult.object = param[0];
                    // ACT returns field 0 as a string in object and uses field 1 as the command
                    // number.
                    this.revResult.setCmdNo(param[1]);
                }
                break;
            case "ALC": {
                this.revResult.cmd = 10;
                int index = 0;
                if (param.length != 27) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                } else {
                    // 按分组标签依次解析，解析失败时 index 指向出错字段的下一位
                    ReportInfo reportInfo = new ReportInfo();
                    // ALC needs exactly 27 fields: CON 8 (tag, sn, four ints and two skipped), CAP
                    // 3, XWM 2, ECP 6 and VER 7, which totals 26, followed by the command number.
                    // The loop runs while index is below 26, so it stops on that last field.
                    while (index < param.length - 1) {
                        if (param[index].equals("CON")) {
                            index++;
                            BluetoothConfig btConfig = new BluetoothConfig();
                            btConfig.sn = param[index++];
                            try {
                                btConfig.broadInterval = Integer.parseInt(param[index++]);
                            } catch (NumberFormatException e) {
                                this.revResult.errMsg = "广播间隔参数错误";
                                this.revResult.result = 4;
                                // Each break on a parse failure sets result 4 and leaves the while
                                // loop. The partly filled reportInfo is still stored below, and
                                // setCmdNo reads the field at the position where index stopped.
                                break;
                            }
                            try {
                                btConfig.broadDuration = Integer.parseInt(param[index++]);
                            } catch (NumberFormatException e) {
                                this.revResult.errMsg = "广播持续时间参数错误";
                                this.revResult.result = 4;
                                break;
                            }
                            try {
                                btConfig.minConInterval = Integer.parseInt(param[index++]);
                            } catch (NumberFormatException e) {
                                this.revResult.errMsg = "最小连接间隔参数错误";
                                this.revResult.result = 4;
                                break;
                            }
                            try {
                                btConfig.maxConInterval = Integer.parseInt(param[index++]);
                            } catch (NumberFormatException e) {
                                this.revResult.errMsg = "最大连接间隔参数错误";
                                this.revResult.result = 4;
                                break;
                            }
                            reportInfo.bluetoothConfig = btConfig;
                            // 跳过 CON 分组中未解析的两个字段
                            index += 2;
                        } else if (param[index].equals("CAP")) {
                            index++;
                            DesignConfig designConfig = new DesignConfig();
                            designConfig.SN = param[index++];
                            designConfig.typeName = param[index++];
                            reportInfo.designConfig = designConfig;
                        } else if (param[index].equals("XWM")) {
                            index++;
                            try {
                                reportInfo.mode = Integer.parseInt(param[index++]);
                            } catch (NumberFormatException e) {
                                this.revResult.errMsg = "蓝牙模式参数错误";
                                this.revResult.result = 4;
                                break;
                            }
                        } else if (param[index].equals("ECP")) {

                            CarConfig carConfig = new CarConfig();
                            index++;
                            try {
                                carConfig.maxLimitSpeed = Integer.parseInt(param[index++]);
                            } catch (NumberFormatException e) {
                                this.revResult.errMsg = "最高速度参数错误";
                                this.revResult.result = 4;
                                break;
                            }
                            try {
                                carConfig.accMode = Integer.parseInt(param[index++]);
                            } catch (NumberFormatException e) {
                                this.revResult.errMsg = "加速模式参数错误";
                                this.revResult.result = 4;
                                break;
                            }
                            try {
                                carConfig.ybShowMode = Integer.parseInt(param[index++]);
                            } catch (NumberFormatException e) {
                                this.revResult.errMsg = "仪表显示单位参数错误";
                                this.revResult.result = 4;
                                break;
                            }
                            try {
                                carConfig.reportInterval = Integer.parseInt(param[index++]);
                            } catch (NumberFormatException e) {
                                this.revResult.errMsg = "车辆信息上报间参数错误";
                                this.revResult.result = 4;
                                break;
                            }
                            try {
                                carConfig.standbyTime = Integer.parseInt(param[index++]);
                            } catch (NumberFormatException e) {
                                this.revResult.errMsg = "待机关机时间参数错误";
                                this.revResult.result = 4;
                                break;
                            }
                            reportInfo.carConfig = carConfig;

                        } else if (param[index].equals("VER")) {


                            // VER edits the VersionInfo already stored on the car in place, then
                            // attaches that same object to the new ReportInfo. Version fields
                            // outside this group, such as the MCU ones set by ASV, therefore keep
                            // their values.
                            VersionInfo versionInfo = this.mCurrentCar.reportInfo.versionInfo;
                            index++;
                            versionInfo.bleSoftVersion = param[index++];
                            versionInfo.bleWareVersion = param[index++];
                            versionInfo.controlSoftVersion = param[index++];
                            versionInfo.controlWareVersion = param[index++];
                            versionInfo.bmsSoftVersion = param[index++];
                            versionInfo.bmsWareVersion = param[index++];
                            reportInfo.versionInfo = versionInfo;

                        } else {
                            this.revResult.errMsg = "解析参数错误";
                            this.revResult.result = 4;
                            break;
                        }
                    }
                    // Replaces the car's whole reportInfo with the one built here, including when
                    // the loop stopped early.
                    this.mCurrentCar.reportInfo = reportInfo;
                    this.revResult.object = reportInfo;
                    this.revResult.setCmdNo(param[index]);
                }
                break;
            }
            case "ALS":
                // Same three-field pattern as the other acks, but shares cmd 22 with SIM.
                this.revResult.cmd = 22;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "报警器配置失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            case "ATL": {
                this.revResult.cmd = 25;
                // The password is checked before the length. Next, mode (field 1) and style (field
                // 2) must equal the atmosphereConfig stored on reportInfo. For a non-zero mode,
                // color (field 3, compared with the lowercased stored value) and speed (field 4)
                // must also match. Any mismatch gives result 4.
                if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                }
                if (param.length < 5) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                }
                if (this.mCurrentCar.reportInfo.atmosphereConfig.mode != Integer.parseInt(param[1])) {
                    this.revResult.errMsg = "模式不对";
                    this.revResult.result = 4;
                    break;
                }
                if (this.mCurrentCar.reportInfo.atmosphereConfig.style != Integer.parseInt(param[2])) {
                    this.revResult.errMsg = "样式风格不对";
                    this.revResult.result = 4;
                    break;
                }
                if (!param[1].equals("0")) {
                    if (!this.mCurrentCar.reportInfo.atmosphereConfig.color.toLowerCase().equals(param[3])) {
                        this.revResult.errMsg = "颜色不对";
                        this.revResult.result = 4;
                        break;
                    }
                    if (this.mCurrentCar.reportInfo.atmosphereConfig.speed != Integer.parseInt(param[4])) {
                        this.revResult.errMsg = "速度不对";
                        this.revResult.result = 4;
                        break;
                    }
                }
                AtmosphereInfo atmosphereInfo = this.mCurrentCar.atmosphereInfo;
                // Field 1 picks the slot: 0 default, 1 ride, 2 standby, 3 recharge, 4 lock. The
                // slot gets field 2 as mode, field 3 as color and field 4 as speed. Example:
                // "1,1,3,abc,5" sets modeRide 3, colorRide "abc", speedRide 5 and mCurMode 1.
                if (param[1].equals("1")) {
                    atmosphereInfo.modeRide = Integer.parseInt(param[2]);
                    atmosphereInfo.colorRide = param[3];
                    atmosphereInfo.speedRide = Integer.parseInt(param[4]);
                } else if (param[1].equals("2")) {
                    atmosphereInfo.modeStandby = Integer.parseInt(param[2]);
                    atmosphereInfo.colorStandby = param[3];
                    atmosphereInfo.speedStandby = Integer.parseInt(param[4]);
                } else if (param[1].equals("3")) {
                    atmosphereInfo.modeRecharge = Integer.parseInt(param[2]);
                    atmosphereInfo.colorRecharge = param[3];
                    atmosphereInfo.speedRecharge = Integer.parseInt(param[4]);
                } else if (param[1].equals("4")) {
                    atmosphereInfo.modeLock = Integer.parseInt(param[2]);
                    atmosphereInfo.colorLock = param[3];
                    atmosphereInfo.speedLock = Integer.parseInt(param[4]);
                } else if (param[1].equals("0")) {
                    atmosphereInfo.mode = Integer.parseInt(param[2]);
                    atmosphereInfo.color = param[3];
                    atmosphereInfo.speed = Integer.parseInt(param[4]);
                }
                // Set for any mode value, even one outside 0 to 4 that filled no slot. The stored
                // AtmosphereInfo is edited in place, and this case reads no command number.
                atmosphereInfo.mCurMode = Integer.parseInt(param[1]);
                this.mCurrentCar.atmosphereInfo = atmosphereInfo;
                this.revResult.object = atmosphereInfo;
                break;
            }
            case "FCG":
                // FCG reads no command number. Field 1 "0" and field 2 "0" are separate failures,
                // checked in that order, and both give result 4.
                this.revResult.cmd = 21;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "清车辆数据配置失败，";
                    this.revResult.result = 4;
                    break;
                } else if (param[2].equals("0")) {
                    this.revResult.errMsg = this.revResult.errMsg != null ? this.revResult.errMsg + "发船模式配置失败" : "发船模式配置失败";
                    this.revResult.result = 4;
                }
                break;
            case "STY":
                // The STY ack uses cmd 24, while the STY report uses cmd 32.
                this.revResult.cmd = 24;
                if (param.length != 3) {
                    this.revResult.errMsg = "收到指令长度不对";
                    this.revResult.result = 1;
                    break;
                } else if (param[0].equals("0")) {
                    this.revResult.errMsg = "密码错误";
                    this.revResult.result = 3;
                    break;
                } else if (param[1].equals("0")) {
                    this.revResult.errMsg = "风格配置失败";
                    this.revResult.result = 4;
                    break;
                } else {
                    this.revResult.setCmdNo(param[2]);
                }
                break;
            default:
                this.revResult.result = 2;
                break;
        }
        // Every known ack tag becomes type 1, gets the cmdNo check and gets result 0 if no case
        // set one. Only an unknown tag returns false, which sends analysis on to dealUpgrade.
        if (this.revResult.cmd != -1) {
            if (checkCmdNo(this.revResult.cmdNo)) {
                this.revResult.errMsg = this.revResult.errMsg != null ? this.revResult.errMsg + "应答指令不对" : "应答指令不对";
            }
            this.revResult.type = 1;
            if (this.revResult.result == -1) {
                this.revResult.result = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * 启动升级数据解析
     *
     * @param strData
     */
    private void dealUpgrade(String strData) {
        // Called only after dealAckData returned false, which means it already created revResult
        // for this same text. Both methods strip and split identically, so a message without "="
        // also stops here.
        strData = strData.replace("+" + "ACK:" + getHeadConfig(), "").replace("\r\n", "").replace("$", "");
        String[] cr = strData.split("=");

        if (cr.length < 2) {
            return;
        }
        String cmd = cr[0];
        String[] param = cr[1].split(",");

        switch (cmd) {
            case "UDA":
                // UDA: field 0 is a status code from 1 to 5. Results are type 3 and cmd 85, and
                // cmdType separates them from URD, which shares cmd 85.
                this.revResult.cmdType = "UDA";
                this.revResult.type = 3;
                this.revResult.cmd = 85;
                int i;
                try {
                    // A non-numeric status becomes -1 and skips the inner switch, leaving only
                    // cmdType, type and cmd set.
                    i = Integer.parseInt(param[0]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    i = -1;
                }

                if (i != -1) {
                    switch (i) {
                        case 1:
                            // Status 1 carries a rollback index in field 1, parsed without a
                            // catch. object gets field 0 parsed again, which is 1 here, and
                            // object1 gets the index. Example: "UDA=1,12" gives object 1 and
                            // object1 12.
                            int pos_1 = Integer.parseInt(param[1]);
                            int pos = -1; //状态    -1:默认  1：CRC校验不通过，请求回滚,这个时候带有回滚index
                            try {
                                pos = Integer.parseInt(param[0]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            this.revResult.object = pos;
                            this.revResult.object1 = pos_1;
                            logi("upgrade=====CRC校验不通过，请求回滚,回滚index:" + pos_1);
                            break;
                        case 2:
                            // Statuses 2 and 3 only log and set no object; other unlisted statuses
                            // do nothing beyond the fields set above.
                            logi("upgrade=====待更新设备软件版本号一至");
                            break;
                        case 3:
                            logi("upgrade=====待更新设备硬件版本号不匹配");
                            break;
                        case 4:
                            logi("upgrade=====通讯超时，传输失败");
                            // Statuses 4 and 5 set object to field 0, which is the status itself,
                            // 4 or 5.
                            int pos_4 = 0;
                            try {
                                pos_4 = Integer.parseInt(param[0]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            this.revResult.object = pos_4;
                            break;
                        case 5:
                            logi("upgrade=====长包传输升级成功");
                            int pos_5 = -1;
                            try {
                                pos_5 = Integer.parseInt(param[0]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            this.revResult.object = pos_5;
                            break;

                    }
                }
                break;

            case "UAS":
                // UAS: cmd 26 with no cmdType. object is field 0 as an int, or -1 when it is not
                // numeric.
                this.revResult.type = 3;
                this.revResult.cmd = 26;
                int position_1 = -1;
                try {
                    position_1 = Integer.parseInt(param[0]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                this.revResult.object = position_1;
                break;

            case "URD":
                // URD: same shape as UAS, but with cmd 85 and cmdType "URD" so it can be told
                // apart from UDA.
                this.revResult.cmdType = "URD";
                this.revResult.type = 3;
                this.revResult.cmd = 85;
                int position_2 = -1;
                try {
                    position_2 = Integer.parseInt(param[0]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                this.revResult.object = position_2;
                break;
            // Unknown tags leave revResult exactly as dealAckData left it, with result 2 from its
            // default case.
            default:
                break;
        }

    }

    /**
     * 检查指令序号
     */
    private boolean checkCmdNo(int cmdNo) {
        // True when the command number taken from the reply equals CarCmdFlag.CMD_NO. Callers then
        // append "应答指令不对" to errMsg without changing result.
        return CarCmdFlag.CMD_NO == cmdNo;
    }

    private String getHeadConfig() {
        // The header is fixed, so the prefixes stripped are always "+RESP:OK" and "+ACK:OK".
        return "OK";
    }
}
