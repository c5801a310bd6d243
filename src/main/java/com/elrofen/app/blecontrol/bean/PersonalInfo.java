package com.elrofen.app.blecontrol.bean;

import java.util.List;

/**
 * Profile as sent by the server, with numbers, flags and coordinates all kept as strings. Flag
 * codes differ: isVideo uses 1/2 while isCar uses 1/0.
 */
public class PersonalInfo {

    public String id;
    public String userId;
    /** 头像 */
    public String head;
    /** 昵称 */
    public String nickName;
    /** 用户名（真实姓名）第一紧急联系人或者注册手机号码时登录 */
    public String userName;
    /** 注册手机号码 用户账号 */
    public String mobile;
    /** 是否显示我的行程视频 1是  2否 */
    public String isVideo;
    /** 是否已绑定行程视频设备 1是  0否 */
    public String isCar;
    /** 车型 */
    public String useCar;
    /** 个人签名 */
    public String personalSign;
    /** 骑行时间 */
    public String rideTime;
    /** 总共里程（单位：km） */
    public String totalMileage;

    /**
     * Each entry marks its own selection with the text "1".
     */
    public List<CarApplication> carApplication;



    // 个人资料
    /** 国家简写 */
    public String countryId;
    /** 性别 0女1男默认男 */
    public String sex;
    /** 国家/地区名（显示国家，国内显示地区（精确到县）） */
    public String region;
    /** 邮箱 */
    public String email;
    /** 职业 */
    public String occupation;
    /** 紧急联系人手机号码 */
    public String phone;
    /** 电子邮箱 */
    public String emailExtra;
    /** ID号码 */
    public String idExtra;
    /** 第一紧急联系人 */
    public String urgentUser;
    /** 第一联系人电话 */
    public String urgentUserName;
    /** 经度 */
    public String longitude;
    /** 纬度 */
    public String latitude;
    /** 地区 */
    public String regionExtra;

    public String time;

    public String enableTime;

}
