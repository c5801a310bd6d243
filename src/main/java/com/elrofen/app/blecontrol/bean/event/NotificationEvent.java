package com.elrofen.app.blecontrol.bean.event;

/**
 * A push notification or message arrived; the screens show the "new message" icon.
 */
public class NotificationEvent {
}
