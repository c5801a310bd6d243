package com.elrofen.app.blecontrol.bean.backbean;

import java.util.List;

/**
 * One page of the ride records the vehicle kept itself; refreshFlag is true while more pages
 * follow.
 */
public class AutoRecordBeanBack {

    private List<DeviceAutoTrackBean> deviceAutoTrack;
    private boolean refreshFlag;

    public List<DeviceAutoTrackBean> getDeviceAutoTrack() {
        return deviceAutoTrack;
    }

    public boolean getRefreshFlag() {
        return refreshFlag;
    }

    /**
     * One ride record read from the vehicle.
     */
    public static class DeviceAutoTrackBean {

        private String number;
        private String mileage;
        private String carbonEmission;
        private String consumption;

        public String getNumber() {
            return number;
        }

        public String getMileage() {
            return mileage;
        }

        public String getCarbonEmission() {
            return carbonEmission;
        }

        public String getConsumption() {
            return consumption;
        }
    }
}
