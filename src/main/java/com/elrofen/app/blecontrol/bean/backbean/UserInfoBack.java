/*
 * Holds the signed-in user's account and profile, extending PersonalInfo. It reads mobile, region
 * and sex directly from PersonalInfo's fields. Its setters let a profile edit update the held
 * copy, but mobile, region, userExtra and the two ride totals have no setter here. Flags such as
 * course and authOption are "Y" strings, not booleans.
 */
package com.elrofen.app.blecontrol.bean.backbean;

import com.elrofen.app.blecontrol.bean.PersonalInfo;

/**
 * The signed-in user's account and profile (AccountData.info). course is "Y" once the guide
 * video was watched; authOption "Y" lets the people the user authorised bind the user's vehicles.
 * mobile, region and sex are PersonalInfo's; the older screens use its other fields (nickName,
 * head).
 */
public class UserInfoBack extends PersonalInfo {

    /**
     * Declared here, so setNickname and setAvatar change only these fields and leave the nickName
     * and head that the older screens read untouched.
     */
    private String nickname;
    private String avatar;
    private String birthday;
    /**
     * Test with "Y".equals(...) so that a null value reads as not watched.
     */
    private String course;
    private String authOption;
    /**
     * Null when the reply carries no extra profile; with no setter, edits go through the object
     * getUserExtra returns.
     */
    private UserExtraBean userExtra;

    /**
     * mobile and region get getters but no setters here, unlike sex, which gets both.
     */
    public String getMobile() {
        return mobile;
    }

    public String getRegion() {
        return region;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * sex is PersonalInfo's field, so setSex changes the value the older screens see as well.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getAuthOption() {
        return authOption;
    }

    public void setAuthOption(String authOption) {
        this.authOption = authOption;
    }

    public UserExtraBean getUserExtra() {
        return userExtra;
    }

    /**
     * Profile details; rideTime and totalMileage (0.1 km) are the totals of the uploaded rides.
     */
    public static class UserExtraBean {

        private String userName;
        private String phone;
        private String email;
        private String personalSign;
        private String isCar;
        private String useCar;
        private String occupation;
        /**
         * rideTime and totalMileage have getters only, so the app shows the server's totals and
         * never changes them; totalMileage "1234" is 123.4 km.
         */
        private String rideTime;
        private String totalMileage;
        /** "Y" while the fall alert goes to the emergency contact (phone). */
        private String urgentOption;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * This number is where the fall alert goes while urgentOption is "Y".
         */
        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPersonalSign() {
            return personalSign;
        }

        public void setPersonalSign(String personalSign) {
            this.personalSign = personalSign;
        }

        /**
         * isCar and useCar are kept as the strings the server sends; nothing here interprets them.
         */
        public String getIsCar() {
            return isCar;
        }

        public void setIsCar(String isCar) {
            this.isCar = isCar;
        }

        public String getUseCar() {
            return useCar;
        }

        public void setUseCar(String useCar) {
            this.useCar = useCar;
        }

        public String getOccupation() {
            return occupation;
        }

        public void setOccupation(String occupation) {
            this.occupation = occupation;
        }

        public String getRideTime() {
            return rideTime;
        }

        public String getTotalMileage() {
            return totalMileage;
        }

        public String getUrgentOption() {
            return urgentOption;
        }

        public void setUrgentOption(String urgentOption) {
            this.urgentOption = urgentOption;
        }
    }
}
