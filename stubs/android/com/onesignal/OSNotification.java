// Stand-in for the OneSignal SDK (push service, not available here): a received push.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
