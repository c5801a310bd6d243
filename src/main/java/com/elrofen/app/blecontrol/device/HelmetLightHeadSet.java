package com.elrofen.app.blecontrol.device;

/**
 * Callbacks for the headlight screens. No range is fixed for the int arguments here. A class that
 * also implements HelmetAfteLightSet shares showCurrentColor and getCurrentLightPage.
 */
public interface HelmetLightHeadSet {
    /**
     * 发送选择的模式，保存到本地
     * @param mode
     */
    void sendShowLightMode(int mode);
    /**
     * 大灯颜色发送
     * @param ledColor
     */
    void sendChangeColor(int ledColor);

    /**
     *大灯搜寻显示页颜色色彩
     * @param ledColor
     */
    void showCurrentColor(int ledColor);

    /**
     * 切换大灯亮度模式时候的通知
     * @param mode
     */
    void sendChangeLuminanceMode(int mode);
    /**
     * 进入大灯显示页面时查看的灯光模式
     * @param mode
     */
    void LookShowLightMode(int mode);
    /**
     * 当屏幕停留在哪个灯管时候，需要记录
     * @param position
     */
    void getCurrentLightPage(int position);
}
