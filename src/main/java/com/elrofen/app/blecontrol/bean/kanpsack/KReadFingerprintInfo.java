/*
 * Holds ten int state slots in an array allocated at construction, all zero.
 */
package com.elrofen.app.blecontrol.bean.kanpsack;

public class KReadFingerprintInfo {

    public int[] states = new int[10];
}
