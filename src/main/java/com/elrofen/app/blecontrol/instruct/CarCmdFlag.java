/*
 * Defines the numeric command codes for the vehicle protocol and produces a running command number
 * for outgoing commands. The counter is a static field, so every caller in the process draws from
 * one shared sequence. Some values here are also used by PackSackCmdFlag; for example, 0x66 is
 * vehicle BLE upgrade here but the backpack disinfect code there. A code alone therefore does not
 * identify a command without the protocol type that getType reports.
 */
package com.elrofen.app.blecontrol.instruct;

import com.elrofen.baseapp.utils.ByteUtils;

public class CarCmdFlag extends BaseCmdFlag {
    public static final int CMD_BLE_CONFIG = 0x01;//ble配置指令
    public static final int CMD_CAR_CONFIG = 0x02;//配置车具密码
    public static final int CMD_FIND_CAR = 0x05;//寻车
    public static final int CMD_CAR_LOCK = 0x06;//离车锁车
    public static final int CMD_CAR_NORMAL_CONFIG = 0x07;//无线模块配置车具密码，切换待机，持续发送广播
    public static final int CMD_LED_CONTROL = 0x08;//控制灯光
    public static final int CMD_PWD_CHANGE = 0x09;//修改车具连接密码
    public static final int CMD_READ_CONFIG = 0x0A;//读取车具参数
    public static final int CMD_BLE_NAME_CHANGE = 0x0B;//修改蓝牙名称
    public static final int CMD_OPEN_MODE = 0x0C;//骑行模式
    public static final int CMD_DLCC_CONTROL = 0x0D;//电池充放电操作
    public static final int CMD_LOCK_MODE_CONFIG = 0x0E;//锁车模式配置
    public static final int CMD_DRIVE_MODE_CHANGE = 0x0F;//驱动模式切换
    public static final int CMD_NAV_MODE_CHANGE = 0x10;//导航灯模式切换
    public static final int CMD_MSG_SEND = 0x11;//信息发送到大灯
    public static final int CMD_TIME_SYN = 0x12;//车时间同步
    public static final int CMD_WEATHER_SYN = 0x14;//天气同步
    public static final int CMD_LBS_SYN = 0x13;//LBS地址同步
    public static final int CMD_FCG = 0x15;//定速巡航控制
    public static final int CMD_ALARM_CONTROL = 0x16;//车具报警开启或关闭
    public static final int CMD_MANUAL_CHECK = 0x17;//手动诊断
    public static final int CMD_STYLE_CONFIG = 0x18;//车具主题配置
    public static final int CMD_ATMOSPHERE = 0x19;//仪表气氛灯控制
    public static final int CMD_UPGRADE_READY = 0x1a;//旧格式升级包
    public static final int CMD_LFC = 0x1B;//升级前发以下
    public static final int CMD_CNF = 0x1D;//升级前关闭仪表广播
    public static final int CMD_UPGRADE_READY_NEW = 0x1C;//最新格式升级包
    public static final int CMD_REPORT_TEST_MODE = 0x1e;//测试模式
    public static final int CMD_BKD = 0x1F;//背包开关门命令
    public static final int CMD_STY = 0x20;//主题配置命令
    public static final int CMD_ATL = 0x21;//灯光的配置
    public static final int CMD_BKD_FIND = 0x22;//查找背包
    public static final int CMD_STUDY_MODE = 0x23;//自学习模式开关
    public static final int CMD_CONNECT_KNAP = 0x24;//连接背包
    public static final int CMD_CONNECT_HELEMET = 0x25;//连接头盔
    public static final int CMD_HEAD_LIGHT = 0x30;//大灯
    public static final int CMD_DRIVE_MODE = 0x31;//车具骑行模式唤醒连接响应
    public static final int CMD_BATTERY_LOCK = 0x32;//电池锁
    public static final int CMD_BATTERY_CODE = 0x33;//电池密码
    public static final int CMD_RIDE_RECORD = 0x34;//骑行记录
    public static final int CMD_REPORT_INFO = 0x51;//上报仪表带状态
    public static final int CMD_REPORT_ERR = 0x52;//上报仪表带错误
    public static final int CMD_REPORT_CCF = 0x53;//召回应答
    public static final int CMD_REPORT_TEST = 0x54;//测试模式应答
    public static final int CMD_UPGRADE_LENGTH_READY = 0x55;//升级长度准备
    public static final int CMD_REPORT_PARTS = 0x56;//上报配件
    public static final int CMD_YB_INFO_FIND = 0x57;//通知serial 告知设备处于断电状态仪表定位灯
    public static final int CMD_FORCED_ACTIVATE = 0x58;//强制激活

    /**
     * 车具
     */
    public static final int CMD_CAR_BLE_UPGRADE = 0x66;   //车具蓝牙升级



    /**
     * 命令编号
     */
    public static int CMD_NO = 1;

    /**
     * Returns the current counter value and then advances it. Once a call reads 65536, it returns
     * 0 and restarts the counter at 1, so the sequence runs 1, 2, …, 65535, 0, 1 and every value
     * fits in two bytes. For example, with CMD_NO at 65535 the call returns 65535 and leaves
     * 65536; the next call sees 65536, resets CMD_NO to 1 and returns 0.
     */
    public static String getCmdNo() {
        int result = CMD_NO;
        CMD_NO += 1;
        if (result > 65535) {
            CMD_NO = 1;
            result = 0;
        }

        // The number is packed into a two-byte array by longToBytesByBig and then turned into a
        // string by bytesToStringByBig, so callers get a string rather than an int.
        return ByteUtils.bytesToStringByBig(ByteUtils.longToBytesByBig(result,2));
    }

    @Override
    public ProtocolType getType() {
        return ProtocolType.CAR;
    }

}
