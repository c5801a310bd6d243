package com.elrofen.app.blecontrol.device;

/**
 * Callbacks for the tail-light screens. showCurrentColor and getCurrentLightPage have the same
 * signatures as in HelmetLightHeadSet, so a class implementing both has one method for each pair.
 */
public interface HelmetAfteLightSet {
    /**
     * 发送选择的模式，保存到本地
     * @param mode
     */
    void sendShowAfterLightMode(int mode);
    /**
     * 发送选择的模式，保存到本地
     * @param mode
     */
    void sendBrakePictureMode(int mode);
    /**
     * 后尾灯大灯颜色发送
     * @param ledColor
     */
    void sendAfterChangeColor(int ledColor);
    /**
     *后尾灯搜寻显示页颜色色彩
     * @param ledColor
     */
    void showCurrentColor(int ledColor);
    /**
     *后尾灯搜寻显示页颜色色彩
     * @param ledColor
     */
    void lookAfterLightColor(int ledColor);
    /**
     * 切换亮度模式时候的通知
     * @param mode
     */
    void sendAfterChangeLuminanceMode(int mode);
    /**
     * 进入尾灯显示页面时查看的灯光模式
     * @param mode
     */
    void LookfterLightMode(int mode);
    /**
     * 亮度模式变化时，界面的按钮变化
     * @param mode
     */
    void LookBrakePictureMode(int mode);
    /**
     * 当屏幕停留在哪个灯管时候，需要记录
     * @param position
     */
    void getCurrentLightPage(int position);





}
