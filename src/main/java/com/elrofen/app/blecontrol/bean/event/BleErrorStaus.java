package com.elrofen.app.blecontrol.bean.event;

/**
 * The car reported a fault: its code is in CarConfig.ybCode ("0" for none).
 */
public class BleErrorStaus {
}
