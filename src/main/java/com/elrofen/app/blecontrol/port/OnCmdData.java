/*
 * Single-method callback that hands its implementer one String value.
 */
package com.elrofen.app.blecontrol.port;

/**
 * 解析车返回数据
 */

public interface OnCmdData {
    void cmdData(String string);
}
