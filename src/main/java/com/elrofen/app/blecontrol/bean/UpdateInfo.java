package com.elrofen.app.blecontrol.bean;

/**
 * WiFi module upgrade information handed to OnUpdateVersion. No caller reads a member of it.
 */
public class UpdateInfo {
}
