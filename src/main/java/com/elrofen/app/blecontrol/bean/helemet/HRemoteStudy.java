/*
 * Holds a study mode, key number and key type, all zero initially.
 */
package com.elrofen.app.blecontrol.bean.helemet;

public class HRemoteStudy {

    public int studyMode = 0;
    public int keyNo = 0;
    public int keyType = 0;
}
