/*
 * Contract for a source that holds one observer and signals init.
 */
package com.elrofen.app.blecontrol.observer;

public interface  Observable {

    void add(Observer observer);

    void remove();

    void notifyInit();
}
