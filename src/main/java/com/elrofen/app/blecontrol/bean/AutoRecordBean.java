/*
 * A plain holder for one ride record: a sequence number plus mileage, carbon emission, consumption
 * and device time counters, all public ints.
 */
package com.elrofen.app.blecontrol.bean;

public class AutoRecordBean {
    public int number;//骑行序号
    public int mileage;
    public int carbonEmission;
    public int consumption;
    public int deviceTime;

    /**
     * Sets deviceTime to 0 explicitly; the other int fields also start at 0 by default.
     */
    public AutoRecordBean(){
        deviceTime=0;
    }

    public AutoRecordBean(int number, int mileage, int carbonEmission, int consumption, int deviceTime) {
        this.number = number;
        this.mileage = mileage;
        this.carbonEmission = carbonEmission;
        this.consumption = consumption;
        this.deviceTime = deviceTime;
    }


    /**
     * Prints each value in quotes, with number last even though it is declared first.
     */
    @Override
    public String toString() {
        return "AutoRecordBean{" +
                "mileage='" + mileage + '\'' +
                ", carbonEmission='" + carbonEmission + '\'' +
                ", consumption='" + consumption + '\'' +
                ", deviceTime='" + deviceTime + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
