/*
 * Holds one device record: a user-level header with ids, a parts code and name, a type, a pairing
 * flag and an int marker, plus nested Parcelable beans for a helmet, a backpack and a user-device
 * info block, and that block nests a battery bean. Each class moves its state through an Android
 * Parcel. writeToParcel appends fields in a fixed sequence, and the protected Parcel constructor,
 * reached through the static CREATOR, reads them back in that same sequence. The outer bean hands
 * each nested bean to that bean's own writeToParcel and CREATOR, so the nested records sit inline
 * in the parcel between the outer fields. Apart from parceling, every class is a plain mutable
 * holder with getter and setter pairs.
 */
package com.elrofen.app.blecontrol.bean.backbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The only constructor takes a Parcel, so in this class new instances come from
 * CREATOR.createFromParcel and not from field-by-field construction.
 */
public class DeviceMessageBean implements Parcelable {

    /**
     * Nested beans go through writeParcelable and readParcelable, which store the class name
     * before the body, so each may be null and is restored as null.
     */
    private BackpackBean backpack;
    private HelmetBean helmet;
    private String id;
    private int newest;
    /**
     * Carried in the parcel as a single byte, not as a boolean primitive.
     */
    private boolean pair;
    /**
     * Field initializers run before the constructor body, so the Parcel constructor replaces this
     * empty string with the stored value, which is null if null was written.
     */
    private String partsCode = "";
    private String partsName;
    private String type;
    private UserDeviceInfoDtoBean userDeviceInfoDto;
    private String userId;
    private String authUser;

    /**
     * A parcel is a flat stream with no field names, so these reads must follow writeToParcel's
     * order exactly. Moving, adding or removing one read without the matching write shifts every
     * later value; for example, a readInt landing on string data yields a wrong number and
     * misaligns the rest. Each nested bean is read with its own class's loader so readParcelable
     * can resolve the class name that writeParcelable stored.
     */
    protected DeviceMessageBean(Parcel in) {
        // Backpack is read first because writeToParcel writes it first.
        backpack = in.readParcelable(BackpackBean.class.getClassLoader());
        helmet = in.readParcelable(HelmetBean.class.getClassLoader());
        id = in.readString();
        newest = in.readInt();
        // Any nonzero byte becomes true; writeToParcel only ever writes 1 for true and 0 for
        // false.
        pair = in.readByte() != 0;
        partsCode = in.readString();
        partsName = in.readString();
        type = in.readString();
        // userDeviceInfoDto sits between type and userId in both directions; moving it here needs
        // the same move in writeToParcel.
        userDeviceInfoDto = in.readParcelable(UserDeviceInfoDtoBean.class.getClassLoader());
        userId = in.readString();
        authUser = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is passed unchanged to each nested bean's write. With backpack set, helmet null,
        // id "A", newest 3 and pair true, the stream begins with the backpack entry, a null marker
        // for helmet, then "A", 3 and the byte 1, and the constructor reads these back in that
        // order.
        dest.writeParcelable(backpack, flags);
        dest.writeParcelable(helmet, flags);
        dest.writeString(id);
        dest.writeInt(newest);
        // Maps true to 1 and false to 0 so the reader can test the byte against zero.
        dest.writeByte((byte) (pair ? 1 : 0));
        dest.writeString(partsCode);
        dest.writeString(partsName);
        dest.writeString(type);
        // Written after type and before userId, matching the constructor's read position.
        dest.writeParcelable(userDeviceInfoDto, flags);
        dest.writeString(userId);
        dest.writeString(authUser);
    }

    @Override
    public int describeContents() {
        // Zero means none of the contents are file descriptors, so the CONTENTS_FILE_DESCRIPTOR
        // bit is not set.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds the object. It must stay
     * public, static and typed to this class, or readParcelable and similar calls cannot construct
     * it.
     */
    public static final Creator<DeviceMessageBean> CREATOR = new Creator<DeviceMessageBean>() {
        @Override
        public DeviceMessageBean createFromParcel(Parcel in) {
            // The protected constructor is reachable here because this anonymous class is nested
            // inside DeviceMessageBean.
            return new DeviceMessageBean(in);
        }

        @Override
        public DeviceMessageBean[] newArray(int size) {
            // Returns an array of the requested length with every slot null; the framework fills
            // it when it reads typed arrays.
            return new DeviceMessageBean[size];
        }
    };

    //--------------背包信息
    public BackpackBean getBackpack() {
        // Returns the held reference, so changes made to the returned bean also show up in this
        // record and in any later writeToParcel.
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNewest() {
        return newest;
    }

    public void setNewest(int newest) {
        this.newest = newest;
    }

    /**
     * Reflects the byte read in the constructor or the last setPair call; it defaults to false
     * before either.
     */
    public boolean isPair() {
        return pair;
    }

    public void setPair(boolean pair) {
        this.pair = pair;
    }

    public String getPartsCode() {
        return partsCode;
    }

    public void setPartsCode(String partsCode) {
        this.partsCode = partsCode;
    }

    public String getPartsName() {
        return partsName;
    }

    public void setPartsName(String partsName) {
        this.partsName = partsName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public UserDeviceInfoDtoBean getUserDeviceInfoDto() {
        return userDeviceInfoDto;
    }

    public void setUserDeviceInfoDto(UserDeviceInfoDtoBean userDeviceInfoDto) {
        this.userDeviceInfoDto = userDeviceInfoDto;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthUser() {
        return authUser;
    }

    public void setAuthUser(String authUser) {
        this.authUser = authUser;
    }

    //-------------头盔
    public static class HelmetBean implements Parcelable {

        /**
         * Fields are written and read in declaration order, so the constructor and writeToParcel
         * can be compared line by line against this list.
         */
        private String activeTime;
        private int batteryCapacity;
        private int color;
        /**
         * Boxed Float so it can be null; the parcel marks its presence with an extra byte because
         * writeFloat only takes a primitive.
         */
        private Float durationHour;
        private String errorInfo;
        private String helmetCode;
        private String id;
        private String imageUrl;
        private String macAddress;
        private String voiceMacAddress;
        private String mainHardVersion;
        private String mainSoftVersion;
        private String model;
        private String musicHardVersion;
        private String musicSoftVersion;
        private String name;
        private int returnMode;
        private int ridingMode;
        private int steeringMode;
        private String updateTime;

        /**
         * Reads and writes voiceMacAddress, which the parcel carries right after macAddress; the
         * accessor names are spelled "Macaddress" and must be called that way.
         */
        public String getVoiceMacaddress() {
            return voiceMacAddress;
        }

        public void setVoiceMacaddress(String voiceMacAddress) {
            this.voiceMacAddress = voiceMacAddress;
        }

        /**
         * Returns the same CREATOR instance that is declared further down in this class.
         */
        public static Creator<HelmetBean> getCREATOR() {
            return CREATOR;
        }

        /**
         * Reads fields in writeToParcel's order; the only conditional read is durationHour.
         */
        protected HelmetBean(Parcel in) {
            activeTime = in.readString();
            batteryCapacity = in.readInt();
            color = in.readInt();
            // A zero presence byte means durationHour was null and no float follows. Otherwise the
            // float comes next. Reading a float whatever the byte says would take the next
            // string's data as a number and misalign every later field.
            if (in.readByte() == 0) {
                durationHour = null;
            } else {
                durationHour = in.readFloat();
            }
            errorInfo = in.readString();
            helmetCode = in.readString();
            id = in.readString();
            imageUrl = in.readString();
            macAddress = in.readString();
            voiceMacAddress = in.readString();
            mainHardVersion = in.readString();
            mainSoftVersion = in.readString();
            model = in.readString();
            musicHardVersion = in.readString();
            musicSoftVersion = in.readString();
            name = in.readString();
            // The three modes are plain ints, always present, read in the order return, riding,
            // steering.
            returnMode = in.readInt();
            ridingMode = in.readInt();
            steeringMode = in.readInt();
            updateTime = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(activeTime);
            dest.writeInt(batteryCapacity);
            dest.writeInt(color);
            // A null Float writes only the byte 0. A value of 2.5f writes byte 1 and then 2.5.
            // Passing a null durationHour to writeFloat would unbox it and throw
            // NullPointerException, which this branch avoids.
            if (durationHour == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeFloat(durationHour);
            }
            dest.writeString(errorInfo);
            dest.writeString(helmetCode);
            dest.writeString(id);
            dest.writeString(imageUrl);
            dest.writeString(macAddress);
            dest.writeString(voiceMacAddress);
            dest.writeString(mainHardVersion);
            dest.writeString(mainSoftVersion);
            dest.writeString(model);
            dest.writeString(musicHardVersion);
            dest.writeString(musicSoftVersion);
            dest.writeString(name);
            dest.writeInt(returnMode);
            dest.writeInt(ridingMode);
            dest.writeInt(steeringMode);
            dest.writeString(updateTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * readParcelable in DeviceMessageBean reaches this CREATOR through the class name stored
         * by writeParcelable.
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

        public String getActiveTime() {
            return activeTime;
        }

        public void setActiveTime(String activeTime) {
            this.activeTime = activeTime;
        }

        public int getBatteryCapacity() {
            return batteryCapacity;
        }

        public void setBatteryCapacity(int batteryCapacity) {
            this.batteryCapacity = batteryCapacity;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        /**
         * May return null if nothing was set or the parcel carried presence byte 0; unboxing it to
         * float in that case throws NullPointerException.
         */
        public Float getDurationHour() {
            return durationHour;
        }

        /**
         * Accepts null, which writeToParcel then encodes as the single byte 0.
         */
        public void setDurationHour(Float durationHour) {
            this.durationHour = durationHour;
        }

        public String getErrorInfo() {
            return errorInfo;
        }

        public void setErrorInfo(String errorInfo) {
            this.errorInfo = errorInfo;
        }

        public String getHelmetCode() {
            return helmetCode;
        }

        public void setHelmetCode(String helmetCode) {
            this.helmetCode = helmetCode;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getMainHardVersion() {
            return mainHardVersion;
        }

        public void setMainHardVersion(String mainHardVersion) {
            this.mainHardVersion = mainHardVersion;
        }

        public String getMainSoftVersion() {
            return mainSoftVersion;
        }

        public void setMainSoftVersion(String mainSoftVersion) {
            this.mainSoftVersion = mainSoftVersion;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getMusicHardVersion() {
            return musicHardVersion;
        }

        public void setMusicHardVersion(String musicHardVersion) {
            this.musicHardVersion = musicHardVersion;
        }

        public String getMusicSoftVersion() {
            return musicSoftVersion;
        }

        public void setMusicSoftVersion(String musicSoftVersion) {
            this.musicSoftVersion = musicSoftVersion;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getReturnMode() {
            return returnMode;
        }

        public void setReturnMode(int returnMode) {
            this.returnMode = returnMode;
        }

        public int getRidingMode() {
            return ridingMode;
        }

        public void setRidingMode(int ridingMode) {
            this.ridingMode = ridingMode;
        }

        public int getSteeringMode() {
            return steeringMode;
        }

        public void setSteeringMode(int steeringMode) {
            this.steeringMode = steeringMode;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }

    //------------背包
    public static class BackpackBean implements Parcelable {

        /**
         * All twenty-two fields are String or int, so no presence bytes are needed: writeString
         * handles null itself and ints are always present.
         */
        private String activeTime;
        private String ambientLightColor;
        private int ambientLightMode;
        private int ambientLightState;
        private String backpackSn;
        private int backpackState;
        private String bleName;
        private int color;
        private int disinfectionState;
        private int disinfectionTime;
        private String errorInfo;
        private int fingerprintNum;
        private String flashLightColor;
        private int flashLightState;
        private String id;
        private String imageUrl;
        private int lastDisinfectionTime;
        private String macAddress;
        private String model;
        private int powerBankBattery;
        private String updateTime;
        private int wirelessChargeState;


        /**
         * This order must equal writeToParcel's. For example, ambientLightColor, a String, comes
         * before ambientLightMode, an int; swapping only one side would make readInt consume
         * string data and shift everything after it.
         */
        protected BackpackBean(Parcel in) {
            activeTime = in.readString();
            ambientLightColor = in.readString();
            ambientLightMode = in.readInt();
            ambientLightState = in.readInt();
            backpackSn = in.readString();
            backpackState = in.readInt();
            bleName = in.readString();
            color = in.readInt();
            disinfectionState = in.readInt();
            disinfectionTime = in.readInt();
            errorInfo = in.readString();
            fingerprintNum = in.readInt();
            flashLightColor = in.readString();
            flashLightState = in.readInt();
            id = in.readString();
            imageUrl = in.readString();
            // lastDisinfectionTime is read as an int between imageUrl and macAddress, which
            // matches where it is written.
            lastDisinfectionTime = in.readInt();
            macAddress = in.readString();
            model = in.readString();
            powerBankBattery = in.readInt();
            updateTime = in.readString();
            wirelessChargeState = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(activeTime);
            dest.writeString(ambientLightColor);
            dest.writeInt(ambientLightMode);
            dest.writeInt(ambientLightState);
            dest.writeString(backpackSn);
            dest.writeInt(backpackState);
            dest.writeString(bleName);
            dest.writeInt(color);
            dest.writeInt(disinfectionState);
            dest.writeInt(disinfectionTime);
            dest.writeString(errorInfo);
            dest.writeInt(fingerprintNum);
            dest.writeString(flashLightColor);
            dest.writeInt(flashLightState);
            dest.writeString(id);
            dest.writeString(imageUrl);
            dest.writeInt(lastDisinfectionTime);
            dest.writeString(macAddress);
            dest.writeString(model);
            dest.writeInt(powerBankBattery);
            dest.writeString(updateTime);
            dest.writeInt(wirelessChargeState);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used when DeviceMessageBean's constructor reads the backpack entry with BackpackBean's
         * class loader.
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

        public String getActiveTime() {
            return activeTime;
        }

        public void setActiveTime(String activeTime) {
            this.activeTime = activeTime;
        }

        public String getAmbientLightColor() {
            return ambientLightColor;
        }

        public void setAmbientLightColor(String ambientLightColor) {
            this.ambientLightColor = ambientLightColor;
        }

        public int getAmbientLightMode() {
            return ambientLightMode;
        }

        public void setAmbientLightMode(int ambientLightMode) {
            this.ambientLightMode = ambientLightMode;
        }

        public int getAmbientLightState() {
            return ambientLightState;
        }

        public void setAmbientLightState(int ambientLightState) {
            this.ambientLightState = ambientLightState;
        }

        public String getBackpackSn() {
            return backpackSn;
        }

        public void setBackpackSn(String backpackSn) {
            this.backpackSn = backpackSn;
        }

        public int getBackpackState() {
            return backpackState;
        }

        public void setBackpackState(int backpackState) {
            this.backpackState = backpackState;
        }

        public String getBleName() {
            return bleName;
        }

        public void setBleName(String bleName) {
            this.bleName = bleName;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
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

        public String getErrorInfo() {
            return errorInfo;
        }

        public void setErrorInfo(String errorInfo) {
            this.errorInfo = errorInfo;
        }

        public int getFingerprintNum() {
            return fingerprintNum;
        }

        public void setFingerprintNum(int fingerprintNum) {
            this.fingerprintNum = fingerprintNum;
        }

        public String getFlashLightColor() {
            return flashLightColor;
        }

        public void setFlashLightColor(String flashLightColor) {
            this.flashLightColor = flashLightColor;
        }

        public int getFlashLightState() {
            return flashLightState;
        }

        public void setFlashLightState(int flashLightState) {
            this.flashLightState = flashLightState;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getLastDisinfectionTime() {
            return lastDisinfectionTime;
        }

        public void setLastDisinfectionTime(int lastDisinfectionTime) {
            this.lastDisinfectionTime = lastDisinfectionTime;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        /**
         * Returns the int read from the parcel or set directly; it is 0 if neither happened.
         */
        public int getPowerBankBattery() {
            return powerBankBattery;
        }

        public void setPowerBankBattery(int powerBankBattery) {
            this.powerBankBattery = powerBankBattery;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public int getWirelessChargeState() {
            return wirelessChargeState;
        }

        public void setWirelessChargeState(int wirelessChargeState) {
            this.wirelessChargeState = wirelessChargeState;
        }
    }


    /**
     * Parcelable holder made mostly of Strings, with three ints (color, speed, totalMileage) and
     * two nullable Doubles for the coordinates.
     */
    public static class UserDeviceInfoDtoBean implements Parcelable {

        private  String activeStatus;
        private  String activeTime;
        // not written to the parcel
        private  BatteryDtoBean batteryDto;
        private  String batterySn;
        private  String bmsHardVer;
        private  String bmsSoftVer;

        private int color;

        private String cpuHardVer;
        private String cpuSoftVer;
        private String cruiseMode;
        private String deviceModel;
        private String deviceType;
        private String deviceVer;
        private String id;
        private String imei;
        private String img;
        private String isFailure;
        private String isWarn;
        /**
         * Boxed so that a missing coordinate stays null and is not turned into 0.0; the parcel
         * code marks each one with its own presence byte.
         */
        private Double latitude;
        private Double longitude;
        private String macAddress;
        private String meterHardVer;
        private String meterSn;
        private String meterSoftVer;
        private String mode;
        private String name;
        private String password;
        private String powerStart;
        private String rideTime;
        private String smodel;
        private int speed;
        private String speedMode;
        private String status;
        private int totalMileage;
        private String unit;
        private String updateTime;
        private String useStatus;

        /**
         * Reads fields in writeToParcel's order; batterySn comes right after activeTime in both.
         */
        protected UserDeviceInfoDtoBean(Parcel in) {
            activeStatus = in.readString();
            activeTime = in.readString();
            batterySn = in.readString();
            bmsHardVer = in.readString();
            bmsSoftVer = in.readString();
            // color is the first int in the stream and follows bmsSoftVer.
            color = in.readInt();
            cpuHardVer = in.readString();
            cpuSoftVer = in.readString();
            cruiseMode = in.readString();
            deviceModel = in.readString();
            deviceType = in.readString();
            deviceVer = in.readString();
            id = in.readString();
            imei = in.readString();
            img = in.readString();
            isFailure = in.readString();
            isWarn = in.readString();
            // Each nullable Double travels as a presence byte followed by the double itself, but
            // only when that byte is nonzero. The byte must be tested before any double is read, or
            // every field after this point is read from the wrong position.
            if (in.readByte() == 0) {
                latitude = null;
            } else {
                latitude = in.readDouble();
            }
            if (in.readByte() == 0) {
                longitude = null;
            } else {
                longitude = in.readDouble();
            }
            macAddress = in.readString();
            meterHardVer = in.readString();
            meterSn = in.readString();
            meterSoftVer = in.readString();
            mode = in.readString();
            name = in.readString();
            password = in.readString();
            powerStart = in.readString();
            rideTime = in.readString();
            smodel = in.readString();
            // speed and totalMileage are the only ints after the coordinates; each sits between
            // the same neighbours as in writeToParcel.
            speed = in.readInt();
            speedMode = in.readString();
            status = in.readString();
            totalMileage = in.readInt();
            unit = in.readString();
            updateTime = in.readString();
            useStatus = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(activeStatus);
            dest.writeString(activeTime);
            dest.writeString(batterySn);
            dest.writeString(bmsHardVer);
            dest.writeString(bmsSoftVer);
            dest.writeInt(color);
            dest.writeString(cpuHardVer);
            dest.writeString(cpuSoftVer);
            dest.writeString(cruiseMode);
            dest.writeString(deviceModel);
            dest.writeString(deviceType);
            dest.writeString(deviceVer);
            dest.writeString(id);
            dest.writeString(imei);
            dest.writeString(img);
            dest.writeString(isFailure);
            dest.writeString(isWarn);
            // This mirrors the constructor. A null latitude writes the single byte 0 and no double.
            // Latitude 22.5 writes byte 1 and then 22.5. Longitude follows with its own presence
            // byte, so the two can be null independently.
            if (latitude == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeDouble(latitude);
            }
            if (longitude == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeDouble(longitude);
            }
            dest.writeString(macAddress);
            dest.writeString(meterHardVer);
            dest.writeString(meterSn);
            dest.writeString(meterSoftVer);
            dest.writeString(mode);
            dest.writeString(name);
            dest.writeString(password);
            dest.writeString(powerStart);
            dest.writeString(rideTime);
            dest.writeString(smodel);
            dest.writeInt(speed);
            dest.writeString(speedMode);
            dest.writeString(status);
            // totalMileage goes between status and unit, matching its read position.
            dest.writeInt(totalMileage);
            dest.writeString(unit);
            dest.writeString(updateTime);
            dest.writeString(useStatus);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * readParcelable in DeviceMessageBean reaches this CREATOR using UserDeviceInfoDtoBean's
         * class loader.
         */
        public static final Creator<UserDeviceInfoDtoBean> CREATOR = new Creator<UserDeviceInfoDtoBean>() {
            @Override
            public UserDeviceInfoDtoBean createFromParcel(Parcel in) {
                return new UserDeviceInfoDtoBean(in);
            }

            @Override
            public UserDeviceInfoDtoBean[] newArray(int size) {
                return new UserDeviceInfoDtoBean[size];
            }
        };


        public String getActiveStatus() {
            return activeStatus;
        }

        public void setActiveStatus(String activeStatus) {
            this.activeStatus = activeStatus;
        }

        public String getActiveTime() {
            return activeTime;
        }

        public void setActiveTime(String activeTime) {
            this.activeTime = activeTime;
        }

        public BatteryDtoBean getBatteryDto() {
            return batteryDto;
        }

        public void setBatteryDto(BatteryDtoBean batteryDto) {
            this.batteryDto = batteryDto;
        }

        public String getBatterySn() {
            return batterySn;
        }

        public void setBatterySn(String batterySn) {
            this.batterySn = batterySn;
        }

        public String getBmsHardVer() {
            return bmsHardVer;
        }

        public void setBmsHardVer(String bmsHardVer) {
            this.bmsHardVer = bmsHardVer;
        }

        public String getBmsSoftVer() {
            return bmsSoftVer;
        }

        public void setBmsSoftVer(String bmsSoftVer) {
            this.bmsSoftVer = bmsSoftVer;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getCpuHardVer() {
            return cpuHardVer;
        }

        public void setCpuHardVer(String cpuHardVer) {
            this.cpuHardVer = cpuHardVer;
        }

        public String getCpuSoftVer() {
            return cpuSoftVer;
        }

        public void setCpuSoftVer(String cpuSoftVer) {
            this.cpuSoftVer = cpuSoftVer;
        }

        public String getCruiseMode() {
            return cruiseMode;
        }

        public void setCruiseMode(String cruiseMode) {
            this.cruiseMode = cruiseMode;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDeviceVer() {
            return deviceVer;
        }

        public void setDeviceVer(String deviceVer) {
            this.deviceVer = deviceVer;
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

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getIsFailure() {
            return isFailure;
        }

        public void setIsFailure(String isFailure) {
            this.isFailure = isFailure;
        }

        public String getIsWarn() {
            return isWarn;
        }

        public void setIsWarn(String isWarn) {
            this.isWarn = isWarn;
        }

        /**
         * Null when the parcel's presence byte was 0. A stored 0.0 stays distinct from null,
         * because the byte marks absence and the value does not.
         */
        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        /**
         * Same rule as latitude: null means absent, and any real value, including 0.0, came with
         * presence byte 1.
         */
        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getMeterHardVer() {
            return meterHardVer;
        }

        public void setMeterHardVer(String meterHardVer) {
            this.meterHardVer = meterHardVer;
        }

        public String getMeterSn() {
            return meterSn;
        }

        public void setMeterSn(String meterSn) {
            this.meterSn = meterSn;
        }

        public String getMeterSoftVer() {
            return meterSoftVer;
        }

        public void setMeterSoftVer(String meterSoftVer) {
            this.meterSoftVer = meterSoftVer;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPowerStart() {
            return powerStart;
        }

        public void setPowerStart(String powerStart) {
            this.powerStart = powerStart;
        }

        public String getRideTime() {
            return rideTime;
        }

        public void setRideTime(String rideTime) {
            this.rideTime = rideTime;
        }

        public String getSmodel() {
            return smodel;
        }

        public void setSmodel(String smodel) {
            this.smodel = smodel;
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

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Returns the int exactly as parceled or set; no unit conversion is applied here.
         */
        public int getTotalMileage() {
            return totalMileage;
        }

        public void setTotalMileage(int totalMileage) {
            this.totalMileage = totalMileage;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getUseStatus() {
            return useStatus;
        }

        public void setUseStatus(String useStatus) {
            this.useStatus = useStatus;
        }

        /**
         * Battery record with eleven fields, nine ints and two Strings, parceled in declaration
         * order with no presence bytes.
         */
        public static class BatteryDtoBean implements Parcelable {

            private int cycleNum;
            private int electricCurrent;
            private int estimatedMileage;
            private String id;
            private int pow;
            private int power;
            private int powerUse;
            private int score;
            private String snCode;
            private int temp;
            private int voltage;

            /**
             * Reads in writeToParcel's order: three ints, id, four ints, snCode, then two ints.
             * Every int read must line up with an int write, or every later value is misread.
             */
            protected BatteryDtoBean(Parcel in) {
                cycleNum = in.readInt();
                electricCurrent = in.readInt();
                estimatedMileage = in.readInt();
                id = in.readString();
                pow = in.readInt();
                power = in.readInt();
                powerUse = in.readInt();
                score = in.readInt();
                snCode = in.readString();
                temp = in.readInt();
                voltage = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(cycleNum);
                dest.writeInt(electricCurrent);
                dest.writeInt(estimatedMileage);
                dest.writeString(id);
                dest.writeInt(pow);
                dest.writeInt(power);
                dest.writeInt(powerUse);
                dest.writeInt(score);
                dest.writeString(snCode);
                dest.writeInt(temp);
                dest.writeInt(voltage);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Lets this bean be rebuilt wherever it is parceled with writeParcelable or as a typed
             * Parcelable.
             */
            public static final Creator<BatteryDtoBean> CREATOR = new Creator<BatteryDtoBean>() {
                @Override
                public BatteryDtoBean createFromParcel(Parcel in) {
                    return new BatteryDtoBean(in);
                }

                @Override
                public BatteryDtoBean[] newArray(int size) {
                    return new BatteryDtoBean[size];
                }
            };

            /**
             * Each accessor here touches only its own field; none of them reparcels the bean or
             * updates the enclosing record.
             */
            public int getCycleNum() {
                return cycleNum;
            }

            public void setCycleNum(int cycleNum) {
                this.cycleNum = cycleNum;
            }

            public int getElectricCurrent() {
                return electricCurrent;
            }

            public void setElectricCurrent(int electricCurrent) {
                this.electricCurrent = electricCurrent;
            }

            public int getEstimatedMileage() {
                return estimatedMileage;
            }

            public void setEstimatedMileage(int estimatedMileage) {
                this.estimatedMileage = estimatedMileage;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getPow() {
                return pow;
            }

            public void setPow(int pow) {
                this.pow = pow;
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

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public String getSnCode() {
                return snCode;
            }

            public void setSnCode(String snCode) {
                this.snCode = snCode;
            }

            public int getTemp() {
                return temp;
            }

            public void setTemp(int temp) {
                this.temp = temp;
            }

            /**
             * Returns the int as stored; 0 if it was never set or the parcel carried 0.
             */
            public int getVoltage() {
                return voltage;
            }

            public void setVoltage(int voltage) {
                this.voltage = voltage;
            }
        }
    }
}
