/*
 * A plain data record for one fingerprint list entry, with public fields and no behaviour.
 */
package com.elrofen.app.blecontrol.bean;

public class FingerprintListInfo {
    /**
     * id: 指纹ID（服务器生成）
     * no: 指纹号（机器定义）
     */
    public String id;
    public int no;
    public String userId;
    public String backpackSn;
    public String dateline;
    public String name;
}
