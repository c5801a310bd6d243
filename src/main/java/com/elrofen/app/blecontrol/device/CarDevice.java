/*
 * Holds the app-side state of one vehicle: bean objects for its run state, reports, dial style,
 * ambient light, NFC and battery, plus ride-tracking fields such as position, pause position, ride
 * time and mileage, and the link status of a paired helmet and backpack. Every bean is created
 * with the object, so these fields start non-null.
 */
package com.elrofen.app.blecontrol.device;

import com.elrofen.app.blecontrol.bean.CarRunState;
import com.elrofen.app.blecontrol.bean.device.carbean.AtmosphereInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.BatteryInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.DevStateInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.DialStyleInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.NfcInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.ReportInfo;

public class CarDevice extends OKAIDevice {


    public boolean isNeedClearClock = false;
    public CarRunState carRunState = new CarRunState();
    public DevStateInfo devStateInfo = new DevStateInfo();
    public ReportInfo reportInfo = new ReportInfo();
    public DialStyleInfo dialStyleInfo = new DialStyleInfo();
    public AtmosphereInfo atmosphereInfo = new AtmosphereInfo();
    public NfcInfo nfcInfo = new NfcInfo();
    public BatteryInfo batteryInfo = new BatteryInfo();

    /**
     * Boxed Doubles start at 0.0, so an unset position reads as 0,0 rather than null.
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    //骑行状态
    public boolean isRiding = false;
    public String lastTime = "0";
    //骑行时间
    public long lastRidingTime = 0;

    public String lastRidingRecordDate = "0";
    //骑行暂停时间
    public long lastPauseRidingDate = 0;
    //骑行里程
    public int lastRidingMilage = 0;


    public boolean isPauseRiding = false;
    public Double pauselatitude = 0.0;
    public Double pauselongitude = 0.0;






    //安全帽在线状态
    public boolean helemetStatusConnect = false;
    //安全帽SN
    public String helemetSn = "";
    //背包联网标识
    public boolean knapsackStatusConnect = false;
    //背包SN
    public String knapsackSn = "";

    @Override
    public int getDeviceType() {
        // Type code 0 marks a vehicle; the backpack subclass returns 1 and the helmet subclass 2.
        return 0;
    }
}
