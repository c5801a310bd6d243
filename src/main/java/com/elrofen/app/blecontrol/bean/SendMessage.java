package com.elrofen.app.blecontrol.bean;

/**
 * One chunk queued for writing to a GATT characteristic (channel UUID string).
 */
public class SendMessage {
    public String channel;
    public byte[] data;

    public SendMessage(String channel, byte[] data) {
        this.channel = channel;
        this.data = data;
    }
}
