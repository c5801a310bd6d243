/*
 * An event made of one int code and an optional Object payload. The constants below give the
 * codes: requests sit in 0x20 to 0x2B and replies in 0x61 to 0x72.
 */
package com.elrofen.app.blecontrol.police.event;

public class BleComDataEvent {

    /**
     * The payload's type depends on the code; the one-argument constructor leaves it null.
     */
    public Object obj;
    public int code;

    public BleComDataEvent(int code,Object obj) {
        this.code = code;
        this.obj = obj;
    }

    /**
     * Use this for codes with no payload; obj stays null, so anyone reading obj must handle that.
     */
    public BleComDataEvent(int code) {
        this.code = code;
    }

    /******* 上行数据 有回复的 *******/
    /* 区域锁定 */
    public static final int REQUEST_ECULOCK = 0X20;

    /* 区域解锁 */
    public static final int REQUEST_UNECULOCK = 0X21;

    /* 车锁定 */
    public static final int REQUEST_LOCK = 0X22;

    /* 显示 */
    public static final int REQUEST_BKECP_DISPLAY = 0X23;

    /* 灯光控制 */
    public static final int REQUEST_BKLED_LEDSTATUS = 0x24;

    /* 定位 */
    public static final int REQUEST_BKLOC = 0x25;

    /* 告警 */
    public static final int REQUEST_BKWRN = 0x26;

    /* 密码设置 */
    public static final int REQUEST_BKPWD = 0x27;

    /* 信息 */
    public static final int REQUEST_BKINF = 0x28;

    /* 读取版本号 */
    public static final int REQUEST_BKVER = 0x29;

    /* 最高速度 */
    public static final int REQUEST_BKECP_MAX_SPEED = 0x2A;

    /* 速度模式 */
    public static final int REQUEST_BKECP_SPEED_UP_MODE = 0x2B;

    /******* 上行数据 有回复的 *******/


    /******* 回复的数据 *******/

    /* 区域锁定 */
    public static final int BACK_ECULOCK_UNLOCKED = 0x61;
    /**
     * The second zone-lock reply, with BACK_ECULOCK_UNLOCKED one code below it.
     */
    public static final int BACK_ECULOCK_LOCKED = 0x62;

    /**
     * No request constant in 0x20 to 0x2B matches this reply.
     */
    public static final int BACK_BKSCT_STATUS = 0x63;
    /* 显示 */
    public static final int BACK_BKECP_FALL = 0x64;
    /**
     * The failure code sits one below the success code, here and in the light, location, warning
     * and password pairs that follow.
     */
    public static final int BACK_BKECP_SUCCESS = 0x65;

    /* 灯光 */
    public static final int BACK_BKLED_FALL = 0x66;
    public static final int BACK_BKLED_SUCCESS = 0x67;

    /* 定位 */
    public static final int BACK_BKLOC_FALL = 0x68;
    public static final int BACK_BKLOC_SUCCESS = 0x69;

    /* 告警恢复 */
    public static final int BACK_BKWRN_FALL = 0x6A;
    public static final int BACK_BKWRN_SUCCESS = 0x6B;

    /* 密码更改 */
    public static final int BACK_BKPWD_FALL = 0x6C;
    public static final int BACK_BKPWD_SUCCESS = 0x6D;


    /* 信息 */
    public static final int BACK_BKINF = 0x6E;
    /**
     * Here the failure code comes after the data reply, the reverse of the pairs above.
     */
    public static final int BACK_BKINF_FALL = 0x6F;

    /* 版本号 */
    public static final int BACK_BKVER = 0x70;


    /* 一定时间内没收到区域验证果 */
    public static final int BACK_LOCK_FALL = 0X71;

    /* 锁车时间内没有收到验证结果 */
    public static final int BACK_UNLOCK_FALL = 0X72;
    /******* 回复的数据 *******/
}
