package com.elrofen.app.blecontrol.bean.event;

/**
 * Fall-alert dialog: state 1 show, 2 cancel.
 */
public class ShowDumpDialogEvent {

    public int state;

    public ShowDumpDialogEvent(int state) {
        this.state = state;
    }
}
