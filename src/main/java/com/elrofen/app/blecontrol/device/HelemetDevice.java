/*
 * Holds a helmet's state: its latest report bean, firmware configuration, whether a headset is
 * linked and that headset's MAC address, and it reports device type 2.
 */
package com.elrofen.app.blecontrol.device;

import com.elrofen.app.blecontrol.bean.helemet.HFirmWareConfig;
import com.elrofen.app.blecontrol.bean.helemet.HReportInfo;

public class HelemetDevice extends OKAIDevice {

    public HReportInfo reportInfo = new HReportInfo();

    public HFirmWareConfig hFirmWareConfig = new HFirmWareConfig();

    public boolean headSetConnect = false;
    public String voiceMacaddress = "";


    @Override
    public int getDeviceType() {
        return 2;
    }
}
