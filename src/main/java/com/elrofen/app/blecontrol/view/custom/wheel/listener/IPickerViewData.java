/*
 * Implemented by data objects so a picker can get the text it displays.
 */
package com.elrofen.app.blecontrol.view.custom.wheel.listener;

public interface IPickerViewData {

    /**
     * 获取Picker的显示的文本。
     */
    String getPickerViewText();
}
