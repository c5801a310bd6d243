/*
 * Holds a device-parts response. It has an int e, a message and a list of DataBean entries. Each
 * entry ties one part record to an optional device, backpack and helmet object. DataBean and those
 * three nested part types implement Parcelable, so they can be flattened into an Android Parcel
 * and rebuilt from it. Each writeToParcel writes its fields in one fixed order, and the matching
 * protected Parcel constructor reads them back in exactly that order. The outer holder and
 * BatteryDtoBean have plain accessors only, and some fields in every parcelable type are left out
 * of the parcel.
 */
package com.elrofen.app.blecontrol.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Plain accessor holder that does not implement Parcelable, so e and msg cannot be put into a
 * Parcel through this type. Only the individual DataBean entries from getData can be.
 */
public class DevicePartBean {

    /**
     * Stays 0 until setE is called, since nothing else in this class assigns it.
     */
    private int e;
    private String msg;
    /**
     * Null until setData is called. getData hands back this same list object, not a copy, so
     * anything added or removed through the returned list is seen here too.
     */
    private List<DataBean> data;

    public int getE() {
        return e;
    }

    public void setE(int e) {
        this.e = e;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One part record, flattened to and from a Parcel. It writes and reads eight values: five
     * strings, then the device, backpack and helmet objects. The two extra fields pair and newest
     * are not among them. The only constructor takes a Parcel and is protected, so ordinary code
     * outside this package or a subclass gets new instances through CREATOR.
     */
    public static class DataBean implements Parcelable {

        private String id;
        private String userId;
        private String type;
        private String partsCode;
        private String partsName;
        /**
         * Any of these three part objects may be null. writeParcelable writes a null marker for a
         * null value, and readParcelable turns that marker back into null, so a record with, say,
         * only a helmet still round-trips.
         */
        private DeviceInfoDtoBean deviceInfoDto;
        private BackpackBean backpack;
        private HelmetBean helmet;

        /**
         * Returns the pair field declared further down. That field is not part of the parcel, so a
         * DataBean rebuilt from a Parcel always reports false here until setPair is called again.
         */
        public boolean isPair() {
            return pair;
        }

        /**
         * There is no getPartsName. The part name is read and written through getDeviceName and
         * setDeviceName, which both use the partsName field, and that field is parceled fifth.
         */
        public String getDeviceName() {
            return partsName;
        }

        public void setDeviceName(String partsName) {
            this.partsName = partsName;
        }

        public void setPair(boolean pair) {
            this.pair = pair;
        }

        /**
         * Excluded from writeToParcel and from the Parcel constructor, so after a round trip it
         * falls back to the Java default of false.
         */
        private boolean pair;

        public int getNewest() {
            return newest;
        }

        public void setNewest(int newest) {
            this.newest = newest;
        }

        /**
         * Like pair, this is not parceled, so a copy rebuilt from a Parcel starts with 0 whatever
         * value the sender held.
         */
        private int newest;

        /**
         * Reads values in the exact order writeToParcel writes them. A Parcel has no field names,
         * only a sequence, so both lists must change together. For example, if partsCode and
         * partsName were swapped on one side only, both are strings, so no error would occur and
         * the two values would silently trade places.
         */
        protected DataBean(Parcel in) {
            id = in.readString();
            userId = in.readString();
            type = in.readString();
            partsCode = in.readString();
            partsName = in.readString();
            // The nested type's class loader is passed so readParcelable can locate that type's
            // CREATOR. The same pattern is used for the backpack and helmet on the next two lines.
            deviceInfoDto = in.readParcelable(DeviceInfoDtoBean.class.getClassLoader());
            backpack = in.readParcelable(BackpackBean.class.getClassLoader());
            helmet = in.readParcelable(HelmetBean.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(userId);
            dest.writeString(type);
            dest.writeString(partsCode);
            dest.writeString(partsName);
            // The incoming flags are passed on unchanged, so each nested object is written under
            // the same flags as this record.
            dest.writeParcelable(deviceInfoDto, flags);
            dest.writeParcelable(backpack, flags);
            dest.writeParcelable(helmet, flags);
        }

        @Override
        public int describeContents() {
            // Zero means the flattened contents hold no file descriptors. None of the fields
            // written here carry one.
            return 0;
        }

        /**
         * Parcelable requires a public static final field named CREATOR. readParcelable and typed
         * array reads look it up to rebuild DataBean instances from a Parcel.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Returns an array of the requested length with every slot null. Filling it is
                // left to whoever asked for the array.
                return new DataBean[size];
            }
        };

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPartsCode() {
            return partsCode;
        }

        public void setPartsCode(String partsCode) {
            this.partsCode = partsCode;
        }

        /**
         * The nested device object is exposed as getDevice and setDevice, although the field is
         * named deviceInfoDto.
         */
        public DeviceInfoDtoBean getDevice() {
            return deviceInfoDto;
        }

        public void setDevice(DeviceInfoDtoBean deviceInfo) {
            this.deviceInfoDto = deviceInfo;
        }

        public BackpackBean getBackpack() {
            return backpack;
        }

        public void setBackpack(BackpackBean backpack) {
            this.backpack = backpack;
        }

        public HelmetBean getHelmet() {
            return helmet;
        }

        public void setHelmet(HelmetBean helmet) {
            this.helmet = helmet;
        }


        /**
         * Helmet part. It parcels 13 values: id, name, helmetCode, imageUrl, model, then six
         * numbers, then activeTime and macAddress. The two Object fields errorInfo and updateTime
         * are never written, so they are null in any copy rebuilt from a Parcel.
         */
        public static class HelmetBean implements Parcelable {
            /**
             * id : 2
             * name : 00001a51
             * helmetCode : E009
             * model : 001
             * color : 20
             * durationHour : 10
             * batteryCapacity : 3000
             * ridingMode : 1
             * returnMode : 1
             * steeringMode : 0
             * errorInfo : []
             * activeTime : 2022-03-24 14:18:24
             * updateTime : null
             */

            private String id;
            private String name;
            private String helmetCode;
            private String model;
            /**
             * Plain int, written with writeInt and read with readInt. No conversion or range check
             * is applied in either direction.
             */
            private int color;
            /**
             * Float, carried with writeFloat and readFloat. On each side the type must match as
             * well as the position, or the bytes are taken in as a different kind of value.
             */
            private float durationHour;
            /**
             * Declared after durationHour but parceled fourth, right after helmetCode. The parcel
             * order is set by writeToParcel and is independent of declaration order.
             */
            private String imageUrl;
            private int batteryCapacity;
            private int ridingMode;
            private int returnMode;
            private int steeringMode;
            /**
             * Typed as Object and left out of the parcel. After a round trip it is null, not
             * whatever the sender held.
             */
            private Object errorInfo;
            private String activeTime;
            /**
             * Also Object and not parceled, so a rebuilt helmet always has null here.
             */
            private Object updateTime;

            public String getMacAddress() {
                return macAddress;
            }

            public void setMacAddress(String macAddress) {
                this.macAddress = macAddress;
            }

            /**
             * Parceled last on both sides. Any new field placed after it must also be written
             * after macAddress and read after it.
             */
            private String macAddress;

            /**
             * Reads the same 13 values writeToParcel writes, in the same order. Strings and ints
             * alternate in places: activeTime is a string read after four ints. One misplaced read
             * would shift every later value, so all following fields come out wrong.
             */
            protected HelmetBean(Parcel in) {
                id = in.readString();
                name = in.readString();
                helmetCode = in.readString();
                imageUrl = in.readString();
                model = in.readString();
                color = in.readInt();
                // Must stay a readFloat at this position, because writeToParcel puts a writeFloat
                // of durationHour seventh.
                durationHour = in.readFloat();
                batteryCapacity = in.readInt();
                ridingMode = in.readInt();
                returnMode = in.readInt();
                steeringMode = in.readInt();
                activeTime = in.readString();
                macAddress = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(name);
                dest.writeString(helmetCode);
                dest.writeString(imageUrl);
                dest.writeString(model);
                dest.writeInt(color);
                dest.writeFloat(durationHour);
                dest.writeInt(batteryCapacity);
                dest.writeInt(ridingMode);
                dest.writeInt(returnMode);
                dest.writeInt(steeringMode);
                dest.writeString(activeTime);
                dest.writeString(macAddress);
            }

            @Override
            public int describeContents() {
                // Zero because none of the 13 parceled values is a file descriptor.
                return 0;
            }

            /**
             * Found by name when readParcelable rebuilds the helmet held inside a DataBean. It
             * delegates to the protected Parcel constructor.
             */
            public static final Creator<HelmetBean> CREATOR = new Creator<HelmetBean>() {
                @Override
                public HelmetBean createFromParcel(Parcel in) {
                    return new HelmetBean(in);
                }

                @Override
                public HelmetBean[] newArray(int size) {
                    return new HelmetBean[size];
                }
            };

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getHelmetCode() {
                return helmetCode;
            }

            public void setHelmetCode(String helmetCode) {
                this.helmetCode = helmetCode;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }

            public float getDurationHour() {
                return durationHour;
            }

            public void setDurationHour(float durationHour) {
                this.durationHour = durationHour;
            }

            public int getBatteryCapacity() {
                return batteryCapacity;
            }

            public void setBatteryCapacity(int batteryCapacity) {
                this.batteryCapacity = batteryCapacity;
            }

            public int getRidingMode() {
                return ridingMode;
            }

            public void setRidingMode(int ridingMode) {
                this.ridingMode = ridingMode;
            }

            public int getReturnMode() {
                return returnMode;
            }

            public void setReturnMode(int returnMode) {
                this.returnMode = returnMode;
            }

            public int getSteeringMode() {
                return steeringMode;
            }

            public void setSteeringMode(int steeringMode) {
                this.steeringMode = steeringMode;
            }

            /**
             * Holds whatever was assigned through setErrorInfo. Because the field is not parceled,
             * this returns null on a helmet that came out of a Parcel.
             */
            public Object getErrorInfo() {
                return errorInfo;
            }

            public void setErrorInfo(Object errorInfo) {
                this.errorInfo = errorInfo;
            }

            public String getActiveTime() {
                return activeTime;
            }

            public void setActiveTime(String activeTime) {
                this.activeTime = activeTime;
            }

            public Object getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(Object updateTime) {
                this.updateTime = updateTime;
            }
        }

        /**
         * Backpack part. It parcels 20 values in a mix of strings and ints, with flashLightColor
         * and ambientLightColor carried as strings while their neighbours are ints. The two Object
         * fields errorInfo and updateTime are not written, so they come back null after a round
         * trip.
         */
        public static class BackpackBean implements Parcelable {
            /**
             * id : 114
             * bleName : 00001a53
             * backpackSn : 2837414475716874
             * model : P011
             * color : 1
             * backpackState : 0
             * flashLightState : 0
             * headLightState : 0
             * headLightColor : 3
             * disinfectionState : 0
             * disinfectionTime : 0
             * lastDisinfectionTime : 0
             * powerBankBattery : 0
             * wirelessChargeState : 0
             * comeHomeLightMode : 0
             * comeHomeLightColor : 0x0032CD
             * fingerprintNum : 2
             * errorInfo : []
             * activeTime : 2022-03-23 18:18:01
             * updateTime : null
             */

            private String id;
            private String bleName;
            private String backpackSn;
            private String imageUrl;
            private String model;
            private int color;
            private int backpackState;
            private int flashLightState;
            private int ambientLightState;
            /**
             * A String even though it sits among int state fields, so it is parceled with
             * writeString and readString at its tenth position.
             */
            private String flashLightColor;
            private int disinfectionState;
            private int disinfectionTime;
            private int lastDisinfectionTime;
            private int powerBankBattery;
            private int wirelessChargeState;
            private int ambientLightMode;
            /**
             * Also a String, carried in the seventeenth parcel slot between the int
             * ambientLightMode and the int fingerprintNum.
             */
            private String ambientLightColor;
            private int fingerprintNum;
            /**
             * Typed as Object and not part of the parcel.
             */
            private Object errorInfo;
            private String activeTime;
            /**
             * Also not parceled, so a rebuilt backpack has null here.
             */
            private Object updateTime;
            private String macAddress;

            public String getMacAddress() {
                return macAddress;
            }

            public void setMacAddress(String macAddress) {
                this.macAddress = macAddress;
            }

            /**
             * Returns the same static CREATOR object declared near the end of this class. Static
             * fields are set when the class is initialised, before any static method runs, so this
             * never returns null even though CREATOR appears further down.
             */
            public static Creator<BackpackBean> getCREATOR() {
                return CREATOR;
            }

            /**
             * Reads the 20 parceled values in write order. Position 10 is the string
             * flashLightColor between int reads, and position 17 is the string ambientLightColor.
             * A reorder on one side only would make a string read land on bytes written as an int,
             * and every later value would then be read from the wrong place.
             */
            protected BackpackBean(Parcel in) {
                id = in.readString();
                bleName = in.readString();
                backpackSn = in.readString();
                imageUrl = in.readString();
                model = in.readString();
                color = in.readInt();
                backpackState = in.readInt();
                flashLightState = in.readInt();
                ambientLightState = in.readInt();
                // Must stay a readString here, matching the writeString of flashLightColor that
                // comes right after the writeInt of ambientLightState.
                flashLightColor = in.readString();
                disinfectionState = in.readInt();
                disinfectionTime = in.readInt();
                lastDisinfectionTime = in.readInt();
                powerBankBattery = in.readInt();
                wirelessChargeState = in.readInt();
                ambientLightMode = in.readInt();
                // Matches the writeString of ambientLightColor, the last string before the int
                // fingerprintNum.
                ambientLightColor = in.readString();
                fingerprintNum = in.readInt();
                activeTime = in.readString();
                macAddress = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(bleName);
                dest.writeString(backpackSn);
                dest.writeString(imageUrl);
                dest.writeString(model);
                dest.writeInt(color);
                dest.writeInt(backpackState);
                dest.writeInt(flashLightState);
                dest.writeInt(ambientLightState);
                dest.writeString(flashLightColor);
                dest.writeInt(disinfectionState);
                dest.writeInt(disinfectionTime);
                dest.writeInt(lastDisinfectionTime);
                dest.writeInt(powerBankBattery);
                dest.writeInt(wirelessChargeState);
                dest.writeInt(ambientLightMode);
                dest.writeString(ambientLightColor);
                dest.writeInt(fingerprintNum);
                dest.writeString(activeTime);
                dest.writeString(macAddress);
            }

            @Override
            public int describeContents() {
                // Zero because nothing written here is a file descriptor.
                return 0;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getBleName() {
                return bleName;
            }

            public void setBleName(String bleName) {
                this.bleName = bleName;
            }

            public String getBackpackSn() {
                return backpackSn;
            }

            public void setBackpackSn(String backpackSn) {
                this.backpackSn = backpackSn;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }

            public int getBackpackState() {
                return backpackState;
            }

            public void setBackpackState(int backpackState) {
                this.backpackState = backpackState;
            }

            public int getFlashLightState() {
                return flashLightState;
            }

            public void setFlashLightState(int flashLightState) {
                this.flashLightState = flashLightState;
            }

            public int getAmbientLightState() {
                return ambientLightState;
            }

            public void setAmbientLightState(int ambientLightState) {
                this.ambientLightState = ambientLightState;
            }

            public String getFlashLightColor() {
                return flashLightColor;
            }

            public void setFlashLightColor(String flashLightColor) {
                this.flashLightColor = flashLightColor;
            }

            public int getDisinfectionState() {
                return disinfectionState;
            }

            public void setDisinfectionState(int disinfectionState) {
                this.disinfectionState = disinfectionState;
            }

            public int getDisinfectionTime() {
                return disinfectionTime;
            }

            public void setDisinfectionTime(int disinfectionTime) {
                this.disinfectionTime = disinfectionTime;
            }

            public int getLastDisinfectionTime() {
                return lastDisinfectionTime;
            }

            public void setLastDisinfectionTime(int lastDisinfectionTime) {
                this.lastDisinfectionTime = lastDisinfectionTime;
            }

            public int getPowerBankBattery() {
                return powerBankBattery;
            }

            public void setPowerBankBattery(int powerBankBattery) {
                this.powerBankBattery = powerBankBattery;
            }

            public int getWirelessChargeState() {
                return wirelessChargeState;
            }

            public void setWirelessChargeState(int wirelessChargeState) {
                this.wirelessChargeState = wirelessChargeState;
            }

            public int getAmbientLightMode() {
                return ambientLightMode;
            }

            public void setAmbientLightMode(int ambientLightMode) {
                this.ambientLightMode = ambientLightMode;
            }

            public String getAmbientLightColor() {
                return ambientLightColor;
            }

            public void setAmbientLightColor(String ambientLightColor) {
                this.ambientLightColor = ambientLightColor;
            }

            public int getFingerprintNum() {
                return fingerprintNum;
            }

            public void setFingerprintNum(int fingerprintNum) {
                this.fingerprintNum = fingerprintNum;
            }

            /**
             * Set only through setErrorInfo. Because it is not parceled, it is null on any
             * backpack rebuilt from a Parcel.
             */
            public Object getErrorInfo() {
                return errorInfo;
            }

            public void setErrorInfo(Object errorInfo) {
                this.errorInfo = errorInfo;
            }

            public String getActiveTime() {
                return activeTime;
            }

            public void setActiveTime(String activeTime) {
                this.activeTime = activeTime;
            }

            public Object getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(Object updateTime) {
                this.updateTime = updateTime;
            }

            /**
             * Declared after the accessors, but as a static final it is ready once the class is
             * initialised. Both getCREATOR and readParcelable see it.
             */
            public static final Creator<BackpackBean> CREATOR = new Creator<BackpackBean>() {
                @Override
                public BackpackBean createFromParcel(Parcel in) {
                    return new BackpackBean(in);
                }

                @Override
                public BackpackBean[] newArray(int size) {
                    return new BackpackBean[size];
                }
            };
        }

        /**
         * Device record. It parcels 36 values: 31 strings, the ints speed, totalMileage and color,
         * and the two doubles longitude and latitude. The nested batteryDto is not written, so a
         * device rebuilt from a Parcel has a null battery until setBean is called.
         */
        public static class DeviceInfoDtoBean implements Parcelable {

            private String id;
            private String imei;
            private String batterySn;
            private String name;
            private String img;
            private String password;
            private String deviceModel;
            private String mode;
            /**
             * An int while its neighbours mode and speedMode are strings, so it is parceled with
             * writeInt at position nine.
             */
            private int speed;
            private String speedMode;
            private String unit;
            private String deviceVer;
            private String meterSoftVer;
            private String meterHardVer;
            private String cpuSoftVer;
            private String cpuHardVer;
            private String bmsSoftVer;
            private String bmsHardVer;
            private String status;
            /**
             * Parceled with writeDouble, directly followed by latitude. Both are doubles, so
             * swapping their order on one side only would trade the two coordinates without any
             * error. For example, a longitude of 120.5 would come back as the latitude.
             */
            private double longitude;
            private double latitude;
            private String useStatus;
            private String activeStatus;
            private String powerStart;
            private String updateTime;
            private String meterSn;
            private String activeTime;
            private String deviceType;
            private String cruiseMode;
            private String isFailure;
            private String macAddress;
            private String smodel;
            private String isWarn;
            /**
             * Parceled with writeInt as the 34th value, between the strings isWarn and rideTime.
             */
            private int totalMileage;
            private String rideTime;
            private int color;
            /**
             * Not part of the parcel, because BatteryDtoBean does not implement Parcelable and
             * this class neither writes nor reads it.
             */
            private BatteryDtoBean batteryDto;

            /**
             * The battery object is exposed as getBean and setBean rather than under its field
             * name batteryDto.
             */
            public BatteryDtoBean getBean() {
                return batteryDto;
            }

            public void setBean(BatteryDtoBean bean) {
                this.batteryDto = bean;
            }

            /**
             * Plain battery data holder with only accessors. It has no Parcel support, so it is
             * not carried when the enclosing device object goes through a Parcel.
             */
            public static class BatteryDtoBean{

                /**
                 * "id": 5,
                 *             "snCode": "0101010105",
                 *             "power": 57,
                 *             "powerUse": 43,
                 *             "cycleNum": 270,
                 *             "temp": 30,
                 *             "score": 120,
                 *             "voltage": 54,
                 *             "electricCurrent": 50,
                 *             "pow": 270,
                 *             "estimatedMileage": 270
                 */


                private String id;
                private String snCode;
                /**
                 * Plain int with no range check here. Any value passed to setPower is stored as
                 * given.
                 */
                private int power;
                private int temp;
                private int powerUse;
                private int cycleNum;
                private int score;
                private int voltage;
                private int electricCurrent;//电流 A
                private int pow;//瓦数 pow
                private int estimatedMileage;//预计

                /**
                 * The id is a String here, so whatever text is set is stored and returned
                 * unchanged.
                 */
                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getSnCode() {
                    return snCode;
                }

                public void setSnCode(String snCode) {
                    this.snCode = snCode;
                }

                public int getPower() {
                    return power;
                }

                public void setPower(int power) {
                    this.power = power;
                }

                public int getPowerUse() {
                    return powerUse;
                }

                public void setPowerUse(int powerUse) {
                    this.powerUse = powerUse;
                }

                public int getCycleNum() {
                    return cycleNum;
                }

                public void setCycleNum(int cycleNum) {
                    this.cycleNum = cycleNum;
                }

                public int getTemp() {
                    return temp;
                }

                public void setTemp(int temp) {
                    this.temp = temp;
                }

                public int getScore() {
                    return score;
                }

                public void setScore(int score) {
                    this.score = score;
                }

                public int getVoltage() {
                    return voltage;
                }

                public void setVoltage(int voltage) {
                    this.voltage = voltage;
                }

                public int getElectricCurrent() {
                    return electricCurrent;
                }

                public void setElectricCurrent(int electricCurrent) {
                    this.electricCurrent = electricCurrent;
                }

                public int getPow() {
                    return pow;
                }

                public void setPow(int pow) {
                    this.pow = pow;
                }

                public int getEstimatedMileage() {
                    return estimatedMileage;
                }

                public void setEstimatedMileage(int estimatedMileage) {
                    this.estimatedMileage = estimatedMileage;
                }
            }

            /**
             * Reads the 36 parceled values in the exact order of writeToParcel further down.
             * Strings and numbers alternate at several points: speed at 9, the two doubles at 20
             * and 21, totalMileage at 34 and color at 36. Each must keep both its position and its
             * read type, or every value after it is misread.
             */
            protected DeviceInfoDtoBean(Parcel in) {
                id = in.readString();
                imei = in.readString();
                batterySn = in.readString();
                name = in.readString();
                img = in.readString();
                password = in.readString();
                deviceModel = in.readString();
                mode = in.readString();
                // The only int read among the first eighteen values, matching writeInt of speed as
                // the ninth value.
                speed = in.readInt();
                speedMode = in.readString();
                unit = in.readString();
                deviceVer = in.readString();
                meterSoftVer = in.readString();
                meterHardVer = in.readString();
                cpuSoftVer = in.readString();
                cpuHardVer = in.readString();
                bmsSoftVer = in.readString();
                bmsHardVer = in.readString();
                status = in.readString();
                // Two readDouble calls in a row, longitude first and latitude second, matching the
                // two writeDouble calls in writeToParcel.
                longitude = in.readDouble();
                latitude = in.readDouble();
                useStatus = in.readString();
                activeStatus = in.readString();
                powerStart = in.readString();
                updateTime = in.readString();
                meterSn = in.readString();
                activeTime = in.readString();
                deviceType = in.readString();
                cruiseMode = in.readString();
                isFailure = in.readString();
                macAddress = in.readString();
                smodel = in.readString();
                isWarn = in.readString();
                // Matches writeInt of totalMileage, the 34th value, followed by the string
                // rideTime and then the int color.
                totalMileage = in.readInt();
                rideTime = in.readString();
                // Last value in the parcel. batteryDto is deliberately absent from this list.
                color = in.readInt();
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getImei() {
                return imei;
            }

            public void setImei(String imei) {
                this.imei = imei;
            }

            public String getBatterySn() {
                return batterySn;
            }

            public void setBatterySn(String batterySn) {
                this.batterySn = batterySn;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getPassword() {
                return password;
            }

            public void setPassword(String password) {
                this.password = password;
            }

            public String getDeviceModel() {
                return deviceModel;
            }

            public void setDeviceModel(String deviceModel) {
                this.deviceModel = deviceModel;
            }

            public String getMode() {
                return mode;
            }

            public void setMode(String mode) {
                this.mode = mode;
            }

            public int getSpeed() {
                return speed;
            }

            public void setSpeed(int speed) {
                this.speed = speed;
            }

            public String getSpeedMode() {
                return speedMode;
            }

            public void setSpeedMode(String speedMode) {
                this.speedMode = speedMode;
            }

            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public String getDeviceVer() {
                return deviceVer;
            }

            public void setDeviceVer(String deviceVer) {
                this.deviceVer = deviceVer;
            }

            public String getMeterSoftVer() {
                return meterSoftVer;
            }

            public void setMeterSoftVer(String meterSoftVer) {
                this.meterSoftVer = meterSoftVer;
            }

            public String getMeterHardVer() {
                return meterHardVer;
            }

            public void setMeterHardVer(String meterHardVer) {
                this.meterHardVer = meterHardVer;
            }

            public String getCpuSoftVer() {
                return cpuSoftVer;
            }

            public void setCpuSoftVer(String cpuSoftVer) {
                this.cpuSoftVer = cpuSoftVer;
            }

            public String getCpuHardVer() {
                return cpuHardVer;
            }

            public void setCpuHardVer(String cpuHardVer) {
                this.cpuHardVer = cpuHardVer;
            }

            public String getBmsSoftVer() {
                return bmsSoftVer;
            }

            public void setBmsSoftVer(String bmsSoftVer) {
                this.bmsSoftVer = bmsSoftVer;
            }

            public String getBmsHardVer() {
                return bmsHardVer;
            }

            public void setBmsHardVer(String bmsHardVer) {
                this.bmsHardVer = bmsHardVer;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            /**
             * Returns the double as stored. Nothing here validates it as a coordinate range.
             */
            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public String getUseStatus() {
                return useStatus;
            }

            public void setUseStatus(String useStatus) {
                this.useStatus = useStatus;
            }

            public String getActiveStatus() {
                return activeStatus;
            }

            public void setActiveStatus(String activeStatus) {
                this.activeStatus = activeStatus;
            }

            public String getPowerStart() {
                return powerStart;
            }

            public void setPowerStart(String powerStart) {
                this.powerStart = powerStart;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public String getMeterSn() {
                return meterSn;
            }

            public void setMeterSn(String meterSn) {
                this.meterSn = meterSn;
            }

            public String getActiveTime() {
                return activeTime;
            }

            public void setActiveTime(String activeTime) {
                this.activeTime = activeTime;
            }

            public String getDeviceType() {
                return deviceType;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public String getCruiseMode() {
                return cruiseMode;
            }

            public void setCruiseMode(String cruiseMode) {
                this.cruiseMode = cruiseMode;
            }

            public String getIsFailure() {
                return isFailure;
            }

            public void setIsFailure(String isFailure) {
                this.isFailure = isFailure;
            }

            public String getMacAddress() {
                return macAddress;
            }

            public void setMacAddress(String macAddress) {
                this.macAddress = macAddress;
            }

            public String getSmodel() {
                return smodel;
            }

            public void setSmodel(String smodel) {
                this.smodel = smodel;
            }

            public String getIsWarn() {
                return isWarn;
            }

            public void setIsWarn(String isWarn) {
                this.isWarn = isWarn;
            }

            /**
             * Returns the int as stored. Nothing in this class computes or updates it.
             */
            public int getTotalMileage() {
                return totalMileage;
            }

            public void setTotalMileage(int totalMileage) {
                this.totalMileage = totalMileage;
            }

            public String getRideTime() {
                return rideTime;
            }

            public void setRideTime(String rideTime) {
                this.rideTime = rideTime;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(imei);
                dest.writeString(batterySn);
                dest.writeString(name);
                dest.writeString(img);
                dest.writeString(password);
                dest.writeString(deviceModel);
                dest.writeString(mode);
                dest.writeInt(speed);
                dest.writeString(speedMode);
                dest.writeString(unit);
                dest.writeString(deviceVer);
                dest.writeString(meterSoftVer);
                dest.writeString(meterHardVer);
                dest.writeString(cpuSoftVer);
                dest.writeString(cpuHardVer);
                dest.writeString(bmsSoftVer);
                dest.writeString(bmsHardVer);
                dest.writeString(status);
                // These two writes must stay in this order to match the readDouble pair in the
                // constructor.
                dest.writeDouble(longitude);
                dest.writeDouble(latitude);
                dest.writeString(useStatus);
                dest.writeString(activeStatus);
                dest.writeString(powerStart);
                dest.writeString(updateTime);
                dest.writeString(meterSn);
                dest.writeString(activeTime);
                dest.writeString(deviceType);
                dest.writeString(cruiseMode);
                dest.writeString(isFailure);
                dest.writeString(macAddress);
                dest.writeString(smodel);
                dest.writeString(isWarn);
                dest.writeInt(totalMileage);
                dest.writeString(rideTime);
                dest.writeInt(color);
            }

            @Override
            public int describeContents() {
                // Zero because none of the 36 written values is a file descriptor.
                return 0;
            }

            /**
             * Found by name when DataBean's constructor calls readParcelable for its
             * deviceInfoDto. It delegates to the protected Parcel constructor above.
             */
            public static final Creator<DeviceInfoDtoBean> CREATOR = new Creator<DeviceInfoDtoBean>() {
                @Override
                public DeviceInfoDtoBean createFromParcel(Parcel in) {
                    return new DeviceInfoDtoBean(in);
                }

                @Override
                public DeviceInfoDtoBean[] newArray(int size) {
                    // Returns an array of the requested length with every slot null.
                    return new DeviceInfoDtoBean[size];
                }
            };
        }
    }
}
