/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.elrofen.app.blecontrol.view.activity.main.device;

public class DeviceManagerActivity {
}
