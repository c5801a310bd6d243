package com.elrofen.app.blecontrol.bean;

/**
 * The car's initial information handed to OnCmdInitInfoResult. No caller reads a member of it.
 */
public class InitInfo {
}
