/*
 * Key strings for stored flags and session values: guide visibility, first launch, agreement tick,
 * language sync, abnormal exit and remote-control state, plus user id, token and user name. Each
 * key must stay distinct, because two constants with the same string would read and write the same
 * stored entry.
 */
package com.elrofen.app.blecontrol.data;

public class SharedContans {

    public static final String languageSync = "languageSync";    // bike语言是否同步
    public static final String agreeSelect = "agree_select";    // 记录协议是否勾选
    public static final String isCarGuide = "isCarGuide";    // 是否显示车模指引
    public static final String isShowGuide = "isShowGuide";    // 关闭对话弹窗是否显示指引页面
    public static final String isFirstIn = "isFirstIn";      // 是否是首次进入
    public static final String isExitApp = "isExitApp";      // 程序是否异常
    public static final String isControlStatus = "isControlStatus";     // 车是否在遥控状态
    public static final String isCarGuideNormal = "isCarGuideNormal";    // 是否显示默认的车模指引
    public static final String isHelmetGuide = "isHelmetGuide";    // 是否显示安全帽模式指引
    public static final String isWatchGuide = "isWatchGuide";    // 是否显示智能手表指引

    public static final String userId = "userId";
    public static final String token = "token";
    public static final String userName = "userName";

    public static final String isCarGuideEa10a = "isCarGuideEa10a";    // 是否显示EA10车模指引
    public static final String isCarGuideEa10b = "isCarGuideEa10b";    // 是否显示EA10B车模指引

}
