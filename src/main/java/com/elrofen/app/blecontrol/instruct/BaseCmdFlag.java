/*
 * Tags each command-flag class with the device protocol its codes belong to.
 */
package com.elrofen.app.blecontrol.instruct;

public abstract class BaseCmdFlag {
    public enum ProtocolType{
        CAR,
        BACKPACK,
        HELMET,
    }

     public abstract ProtocolType getType();
}
