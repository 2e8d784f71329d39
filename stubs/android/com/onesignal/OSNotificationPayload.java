// Stand-in for the OneSignal SDK (push service, not available here): a push's content.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    /** The push's custom fields; null when it carries none. */
    public JSONObject additionalData;
}
