package com.elrofen.app.blecontrol.instruct;

/**
 * Helmet command codes (0x30 to 0x66) travel in HelmetPackage frames.
 */
public class HelmetCmdFlag extends BaseCmdFlag {

    /**
     * Helmet frames go over the car's link, so they take their numbers from the car's counter.
     */
    public static String getCmdNo() {
        return CarCmdFlag.getCmdNo();
    }

    @Override
    public ProtocolType getType() {
        return ProtocolType.HELMET;
    }
}
