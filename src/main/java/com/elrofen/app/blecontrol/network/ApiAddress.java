package com.elrofen.app.blecontrol.network;

public class ApiAddress {

    public static final String JAVA_YE_LE_IP = "http://203.0.113.10:8780";

}
