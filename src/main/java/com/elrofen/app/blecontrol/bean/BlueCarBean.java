/*
 * Carries one car's five strings between screens and the car list, rebuilt by Android through
 * CREATOR when the "carInformation" extra is read back. The Parcel constructor and writeToParcel
 * must handle the fields in the same order (type, address, sn, name, passWord). The no-argument
 * constructor and setters build a bean field by field.
 */
package com.elrofen.app.blecontrol.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car found by a scan or kept in CarManagerControlDB: type (broadcast name), MAC address, SN,
 * display name and BLE password. Passed between screens as the "carInformation" extra.
 */
public class BlueCarBean implements Parcelable {

    private String type;
    private String address;
    private String sn;
    private String name;
    private String passWord;

    public BlueCarBean() {
    }

    /**
     * Reads the strings in the exact order writeToParcel writes them; adding, removing or
     * reordering a field on only one side shifts every later value into the wrong field.
     */
    protected BlueCarBean(Parcel in) {
        type = in.readString();
        address = in.readString();
        sn = in.readString();
        name = in.readString();
        passWord = in.readString();
    }

    /**
     * Parcel looks this field up by the name CREATOR, so it must stay public, static and final;
     * createFromParcel only delegates to the Parcel constructor.
     */
    public static final Creator<BlueCarBean> CREATOR = new Creator<BlueCarBean>() {
        @Override
        public BlueCarBean createFromParcel(Parcel in) {
            return new BlueCarBean(in);
        }

        @Override
        public BlueCarBean[] newArray(int size) {
            return new BlueCarBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(address);
        dest.writeString(sn);
        dest.writeString(name);
        dest.writeString(passWord);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }
}
