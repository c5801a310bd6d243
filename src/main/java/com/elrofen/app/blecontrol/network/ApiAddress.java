package com.elrofen.app.blecontrol.network;

public class ApiAddress {

    public static final String JAVA_YE_LE_IP = "http://203.0.113.10:8780";

    /**
     * The setting that points the app's servers at another host (runs and tests: the stand-in
     * server on this machine), e.g. -Dblecontrol.server=http://127.0.0.1:8780. Unset, each address
     * stays as the code names it.
     */
    public static final String SERVER_SETTING = "blecontrol.server";

    /**
     * The address with its scheme, host and port taken from the setting; path and fragment stay.
     */
    public static String of(String address) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) {
            return address;
        }
        int path = address.indexOf('/', address.indexOf("//") + 2);
        return server + (path < 0 ? "" : address.substring(path));
    }

}
