/*
 * Callback that an Observable's notifyInit calls to start initialization.
 */
package com.elrofen.app.blecontrol.observer;

public interface Observer {

    void init();
}
