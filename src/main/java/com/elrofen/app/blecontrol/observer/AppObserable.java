/*
 * Keeps one app-wide holder for a single Observer: add replaces any earlier observer, remove
 * clears it, and notifyInit calls init on the current observer or does nothing when none is set.
 */
package com.elrofen.app.blecontrol.observer;

public class AppObserable implements Observable {

    private static AppObserable mInstance;

    private Observer observer;

    /**
     * Double-checked locking returns one shared instance.
     */
    public static AppObserable getInstance() {
        if (mInstance == null) {
            synchronized (AppObserable.class) {
                if (mInstance == null) {
                    mInstance = new AppObserable();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void add(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void remove() {
        if (this.observer != null) this.observer = null;
    }

    @Override
    public void notifyInit() {
        if (this.observer != null)  observer.init();
    }


}
