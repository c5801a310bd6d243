package com.elrofen.app.blecontrol.bean.kanpsack;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One light timer read with CLP?: slot number, on/off, weekday mask ("0" for a free slot) and the
 * open and close times. Passed to the edit screen as the "clock_info" extra.
 */
public class KReadOutLedInfo implements Parcelable {

    public int num;
    public int state;
    public String openWeek;
    public int openHour;
    public int openMin;
    public int closeHour;
    public int closeMin;

    public KReadOutLedInfo() {
    }

    protected KReadOutLedInfo(Parcel in) {
        num = in.readInt();
        state = in.readInt();
        openWeek = in.readString();
        openHour = in.readInt();
        openMin = in.readInt();
        closeHour = in.readInt();
        closeMin = in.readInt();
    }

    public static final Creator<KReadOutLedInfo> CREATOR = new Creator<KReadOutLedInfo>() {
        @Override
        public KReadOutLedInfo createFromParcel(Parcel in) {
            return new KReadOutLedInfo(in);
        }

        @Override
        public KReadOutLedInfo[] newArray(int size) {
            return new KReadOutLedInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num);
        dest.writeInt(state);
        dest.writeString(openWeek);
        dest.writeInt(openHour);
        dest.writeInt(openMin);
        dest.writeInt(closeHour);
        dest.writeInt(closeMin);
    }
}
