package com.elrofen.app.blecontrol.policy.load.event;

/**
 * Posted on EventBus by LoadManager for each download result; obj is the FileInfo. code: 0 started,
 * 1 start failed, 2 progress, 3 stopped, 4 deleted, 5 failed, 6 finished.
 */
public class OnLoadEvent {

    public int code;
    public Object obj;

    public OnLoadEvent(int code, Object obj) {
        this.code = code;
        this.obj = obj;
    }
}
