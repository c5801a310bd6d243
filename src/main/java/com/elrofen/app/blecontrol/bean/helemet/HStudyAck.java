/*
 * Four int fields with no initializers, so each starts at zero.
 */
package com.elrofen.app.blecontrol.bean.helemet;

public class HStudyAck {

    public int studyFlag;
    public int keyNo;
    public int keyType;
    public int ackType;
}
