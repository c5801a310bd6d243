/*
 * A Parcelable record of one ride track. It holds start and end time, address,
 * "latitude,longitude" strings, mileage and electric values, plus route and image paths. The full
 * constructor sets both ends from a single point, and refreshLocate then moves only the end side
 * forward as the ride goes on. The Parcel constructor and writeToParcel must keep the same field
 * order for the object to rebuild correctly.
 */
package com.elrofen.app.blecontrol.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrofen.app.blecontrol.bean.track.TrackRecord;

public class TrackBean implements Parcelable {
    public long timeStamp;
    public long startTime;
    public long endTime;
    public String startAdd;
    public String endAdd;
    public String startLat;
    public String endLat;
    public int startMile;
    public int endMile;
    public long mile;
    public long runTime;
    public int startEle;
    public int endEle;
    public int tagNum;
    /**
     * url, imgUrl and routePath start as empty strings, so they are not null even after the
     * no-argument constructor. routeImagePath and the other strings start null.
     */
    public boolean isOver = false;
    public String url = "";
    public String imgUrl = "";
    public String routePath = "";
    public String routeImagePath;


    /**
     * Sets the start and end fields to the same values, so a new track has zero span. record must
     * not be null because it is read here. For example, latitude 30.1 and longitude 120.2 give
     * "30.1,120.2".
     */
    public TrackBean(long time, String add, final TrackRecord record, int secMile, int elect, String routePath, String routeImagePath) {
        this.startTime = time;
        this.endTime = time;
        this.startAdd = add;
        this.endAdd = add;
        this.startLat = record.latitude + "," + record.longitude;
        this.endLat = record.latitude + "," + record.longitude;
        this.startMile = secMile;
        this.endMile = secMile;
        this.startEle = elect;
        this.endEle = elect;
        this.routeImagePath = routeImagePath;
        this.routePath = routePath;
    }

    public TrackBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; isOver comes back true for any
     * byte other than 0.
     */
    protected TrackBean(Parcel in) {
        timeStamp = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        startAdd = in.readString();
        endAdd = in.readString();
        startLat = in.readString();
        endLat = in.readString();
        startMile = in.readInt();
        endMile = in.readInt();
        mile = in.readLong();
        runTime = in.readLong();
        startEle = in.readInt();
        endEle = in.readInt();
        tagNum = in.readInt();
        isOver = in.readByte() != 0;
        url = in.readString();
        imgUrl = in.readString();
        routePath = in.readString();
        routeImagePath = in.readString();
    }

    public static final Creator<TrackBean> CREATOR = new Creator<TrackBean>() {
        @Override
        public TrackBean createFromParcel(Parcel in) {
            return new TrackBean(in);
        }

        @Override
        public TrackBean[] newArray(int size) {
            return new TrackBean[size];
        }
    };

    /**
     * Updates only the end side: position, address, electric value and the long mile field, which
     * is taken from the int argument. endMile is left unchanged. timeStamp and endTime get the
     * same current time in milliseconds.
     */
    public void refreshLocate(final TrackRecord record, String add, int mile, int electr) {
        this.endLat = record.latitude + "," + record.longitude;
        this.endAdd = add;
        this.mile = mile;
        this.endEle = electr;
        this.timeStamp = this.endTime = System.currentTimeMillis();
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeStamp);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(startAdd);
        dest.writeString(endAdd);
        dest.writeString(startLat);
        dest.writeString(endLat);
        dest.writeInt(startMile);
        dest.writeInt(endMile);
        dest.writeLong(mile);
        dest.writeLong(runTime);
        dest.writeInt(startEle);
        dest.writeInt(endEle);
        dest.writeInt(tagNum);
        dest.writeByte((byte) (isOver ? 1 : 0));
        dest.writeString(url);
        dest.writeString(imgUrl);
        dest.writeString(routePath);
        dest.writeString(routeImagePath);
    }
}
