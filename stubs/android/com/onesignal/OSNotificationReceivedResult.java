// Stand-in for the OneSignal SDK (push service, not available here): a push handed to the extender.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
