/*
 * Routes accessory traffic: one init call, then paired send and receive methods for two
 * accessories. Implementations choose the channels and the handlers.
 */
package com.elrofen.app.blecontrol.mvp.devpresenter;

public interface HelemetKnapAgency {
    public void initHelemetAndKnap();

    public boolean sendMessageToHelemt(byte[] message);

    public void receiveMessageHelemet(String channel, String message);

    public boolean sendMessageToKnap(byte[] message);

    public void receiveMessageKnap(String channel, String message);
}
