/*
 * Callback contract through which a helmet settings screen passes user choices, such as riding
 * mode, screen-off display, tail-light mode and matrix-light image, to its implementer.
 */
package com.elrofen.app.blecontrol.device;

public interface HelmetSendRidingMode {
    //发送选择的设备模式，保存到本地
    void sendRidingMode(int forwordmode);

    //设置感受方向
    void sendFeelingTowards(int position);

    //发送选择的熄屏显示模式
    void sendTrunOnShowMode(int position);

    //发送尾灯的模式
    void sendTurnOnBackMode(int position);

    //设置矩阵灯界面模式
    void setImageResouse(int imageIndex, int imageResouce);

    //告知滑动手势改变界面
    void setRbGroupPostion(int position);

    //弹出无线设置界面
    void showRFDialog();
}
