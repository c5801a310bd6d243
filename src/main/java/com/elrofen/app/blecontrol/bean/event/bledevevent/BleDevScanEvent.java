/*
 * Scan event: code is one of the request or result constants below, obj an optional attachment.
 * The field starts at 0, which matches none of them.
 */
package com.elrofen.app.blecontrol.bean.event.bledevevent;

public class BleDevScanEvent {

    public int code = 0;

    public Object obj;

    public BleDevScanEvent(int code,Object obj) {
        this.code = code;
        this.obj = obj;
    }

    /* 信息颁发 */

    /* 扫描设备 */
    public static final int REQUEST_SCAN_DEV = 0x00000001;
    public static final int REQUEST_STOP_SCAN_DEV = 0x00000002;

    /* 信息回调 */
    /* 发现设备 */
    public static final int RESULT_DISCOVER_DEV = 0x00000003;
    public static final int RESULT_NOT_DISCOVER_DEV = 0x00000004;
}
