/*
 * Declares an empty class in the device config package, with no fields or methods.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

public class InfoConfigActivity {}
