// Stand-in for the OneSignal SDK (push service, not available here): a posted notification's id.
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}
