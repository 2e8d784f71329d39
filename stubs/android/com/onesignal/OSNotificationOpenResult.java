// Stand-in for the OneSignal SDK (push service, not available here): an opened push.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
