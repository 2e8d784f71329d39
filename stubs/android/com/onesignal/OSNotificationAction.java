// Stand-in for the OneSignal SDK (push service, not available here): how a push was opened.
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType { Opened, ActionTaken }

    public ActionType type;
}
