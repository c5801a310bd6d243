/*
 * Holds one page of ride history as three levels: the page, its days and each day's rides. Every
 * value, times and numbers included, is kept as the string received, so callers parse it before
 * any arithmetic. A field absent from the reply stays null.
 */
package com.elrofen.app.blecontrol.bean.backbean;

import java.util.List;

/**
 * One page of a vehicle's rides grouped by day, newest first; refreshFlag is true while more
 * pages follow.
 */
public class TrackRecordList {

    private List<DayDeviceTrackInfosBean> dayDeviceTrackInfos;
    /**
     * False means this page is the last; a caller pages on only while it is true.
     */
    private boolean refreshFlag;

    public List<DayDeviceTrackInfosBean> getDayDeviceTrackInfos() {
        return dayDeviceTrackInfos;
    }

    public boolean getRefreshFlag() {
        return refreshFlag;
    }

    /**
     * The rides of one day: its start (ms) and its total mileage.
     */
    public static class DayDeviceTrackInfosBean {

        /**
         * Milliseconds as text; Long.parseLong("1700000000000") yields a number that a date
         * formatter can use, and a non-numeric value throws NumberFormatException.
         */
        private String dayTimeStamp;
        /**
         * Kept as received; it is not summed from deviceTracks here, so nothing checks that it
         * matches them.
         */
        private String dayMileage;
        /**
         * Null when the reply has no rides for the day; check it before iterating.
         */
        private List<DeviceTracksBean> deviceTracks;

        public String getDayTimeStamp() {
            return dayTimeStamp;
        }

        public String getDayMileage() {
            return dayMileage;
        }

        public List<DeviceTracksBean> getDeviceTracks() {
            return deviceTracks;
        }

        /**
         * One ride; times in ms, mileage in m, coordinates "lat,lng", power in %.
         */
        public static class DeviceTracksBean {

            private String beginTime;
            private String endTime;
            private String beginAddress;
            private String endAddress;
            /**
             * Metres as text, unlike the user totals in 0.1 km; "1500" is 1.5 km.
             */
            private String mileage;
            /**
             * trackFile and trackImg are held only as strings; nothing here loads them.
             */
            private String trackFile;
            private String trackImg;
            /**
             * Split on the comma to get numbers: "31.23,121.47" gives latitude 31.23 and longitude
             * 121.47.
             */
            private String beginTrackCoord;
            private String endTrackCoord;
            /**
             * Percent as text; beginPower "80" and endPower "65" mean the ride used 15 points of
             * charge.
             */
            private String beginPower;
            private String endPower;

            public String getBeginTime() {
                return beginTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getBeginAddress() {
                return beginAddress;
            }

            public String getEndAddress() {
                return endAddress;
            }

            public String getMileage() {
                return mileage;
            }

            public String getTrackFile() {
                return trackFile;
            }

            public String getTrackImg() {
                return trackImg;
            }

            public String getBeginTrackCoord() {
                return beginTrackCoord;
            }

            public String getEndTrackCoord() {
                return endTrackCoord;
            }

            public String getBeginPower() {
                return beginPower;
            }

            public String getEndPower() {
                return endPower;
            }
        }
    }
}
