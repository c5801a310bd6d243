/*
 * Holds a backpack's state and reports device type 1. Only the report bean is created up front;
 * the fingerprint, version and LED-list fields start null until assigned, so readers must check
 * them first.
 */
package com.elrofen.app.blecontrol.device;

import com.elrofen.app.blecontrol.bean.kanpsack.KReadFingerprintInfo;
import com.elrofen.app.blecontrol.bean.kanpsack.KReadOutLedInfo;
import com.elrofen.app.blecontrol.bean.kanpsack.KReadVersionInfo;
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo;

import java.util.List;

public class KnapDevice extends OKAIDevice {
    //背包上报信息
    public KReportStateInfo reportStateInfo = new KReportStateInfo();

    //背包指纹信息
    public KReadFingerprintInfo fingerprintInfo;


    //背包版本号信息
    public KReadVersionInfo kReadVersionInfo;


    //背包灯光信息
    public  List<KReadOutLedInfo> ledInfoList;
    @Override
    public  int getDeviceType(){return 1;}
}
