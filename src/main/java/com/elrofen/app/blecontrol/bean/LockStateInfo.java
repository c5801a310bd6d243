package com.elrofen.app.blecontrol.bean;

/**
 * Lock state event for the older control screen: vehicleLock 0 unlocked, otherwise locked.
 */
public class LockStateInfo {

    public int vehicleLock;
}
