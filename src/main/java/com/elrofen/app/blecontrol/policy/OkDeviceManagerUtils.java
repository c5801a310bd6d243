/*
 * Process-wide holder of the currently selected car, knapsack and Helemet devices. The fields are
 * volatile, so a device stored on one thread is seen by others. initDeviceDate fills only empty
 * slots with new device objects, the setters replace a slot, and the typed getters cast the stored
 * OKAIDevice back to its concrete class.
 */
package com.elrofen.app.blecontrol.policy;

import android.util.Log;

import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;

public class OkDeviceManagerUtils {
    public volatile OKAIDevice currentCarDevice;
    public volatile OKAIDevice currentKnapsackDevice;
    public volatile OKAIDevice currentHelemetDevice;
    private static OkDeviceManagerUtils managerUtils;

    /**
     * Double-checked locking returns one shared instance.
     */
    public static OkDeviceManagerUtils getInstance() {
        if (managerUtils == null) {
            synchronized (OkDeviceManagerUtils.class) {
                if (managerUtils == null) {
                    managerUtils = new OkDeviceManagerUtils();
                }
            }
        }
        return managerUtils;
    }


    /**
     * Calling it again leaves devices that are already set untouched.
     */
    public void initDeviceDate() {
        if (currentCarDevice == null) {
            currentCarDevice = new CarDevice();
        }
        if (currentKnapsackDevice == null) {
            currentKnapsackDevice = new KnapDevice();
        }
        if (currentHelemetDevice == null) {
            currentHelemetDevice = new HelemetDevice();
        }
    }

    /**
     * device must be non-null, because its sn is logged right after it is stored.
     */
    public void setCurrentCarDevice(CarDevice device) {
        this.currentCarDevice = device;
        Log.i("device", device.sn);

    }

    public void setCurrentKnapsackDevice(KnapDevice device) {
        this.currentKnapsackDevice = device;
    }

    public void setCurrentHelemetDevice(HelemetDevice device) {
        this.currentHelemetDevice = device;
    }


    /**
     * The cast works while the slot holds a CarDevice, as initDeviceDate and setCurrentCarDevice
     * store; a null slot returns null.
     */
    public CarDevice getCurrentCarObject() {
        return (CarDevice) currentCarDevice;
    }

    public KnapDevice getCurrentKnapsackObject() {
        return (KnapDevice) currentKnapsackDevice;
    }

    public HelemetDevice getCurrentHelemetObject() {
        return (HelemetDevice) currentHelemetDevice;
    }


}
