/*
 * Bundles everything a connection request needs: the target serial, the device object, a task
 * type, a binding-request value, part details and an isSaveWorld flag. The fields are public and
 * set once by the constructor. The nested PartDeviceInformation holds a part's name, serial and
 * type. Because it implements Parcelable, it can be written into an Android Parcel and rebuilt
 * from one.
 */
package com.elrofen.app.blecontrol.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrofen.app.blecontrol.device.OKAIDevice;

public class ConnectTask {

    /**
     * requestBinding comes first in the argument list but is stored in requestIsBinding; the other
     * arguments map to fields of the same name.
     */
    public ConnectTask(int requestBinding, String connectSn, OKAIDevice connectdevice, int connectTaskType,PartDeviceInformation partInformation,boolean isSaveWorld) {
        this.connectSn = connectSn;
        this.connectdevice = connectdevice;
        this.connectTaskType = connectTaskType;
        requestIsBinding=requestBinding;
        this.partInformation =partInformation;
        this.isSaveWorld =isSaveWorld;
    }

    public String connectSn;
    public OKAIDevice connectdevice;
    public int connectTaskType;
    public int requestIsBinding;
    public PartDeviceInformation partInformation;
    public boolean isSaveWorld;
    public static class PartDeviceInformation implements Parcelable {

        public String connectName;
        public String connectSN;
        public String PartType;

        public PartDeviceInformation(String name, String connectSn, String partType) {
            this.connectName=name;
            this.connectSN= connectSn;
            PartType=partType;
            
        }
    
        /**
         * Reads the three strings in the same order writeToParcel writes them: name, serial, then
         * type. If one order changes, the other must change too, or the fields come back swapped.
         */
        protected PartDeviceInformation(Parcel in) {
            connectName = in.readString();
            connectSN = in.readString();
            PartType = in.readString();
        }
    
        /**
         * Android looks up this public static CREATOR field by name to rebuild the object from a
         * Parcel.
         */
        public static final Creator<PartDeviceInformation> CREATOR = new Creator<PartDeviceInformation>() {
            @Override
            public PartDeviceInformation createFromParcel(Parcel in) {
                return new PartDeviceInformation(in);
            }
    
            @Override
            public PartDeviceInformation[] newArray(int size) {
                return new PartDeviceInformation[size];
            }
        };
    
        @Override
        public int describeContents() {
            return 0;
        }
    
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(connectName);
            dest.writeString(connectSN);
            dest.writeString(PartType);
        }
    }
}
