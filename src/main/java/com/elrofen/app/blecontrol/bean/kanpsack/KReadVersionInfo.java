/*
 * Five public string fields, SN and four versions, left null until assigned.
 */
package com.elrofen.app.blecontrol.bean.kanpsack;

public class KReadVersionInfo {

    public String SN;
    public String BWVer;
    public String BSVer;
    public String FWVer;
    public String FSVer;
}
