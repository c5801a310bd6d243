package com.elrofen.app.blecontrol.bean;

/**
 * Failure details handed to the port callbacks (OnCmdResult, OnCmdReport, ...). No caller reads a
 * member of it.
 */
public class ErrorInfo {
}
