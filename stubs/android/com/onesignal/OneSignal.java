// Stand-in for the OneSignal SDK (push service, not available here): init() keeps the handlers
// (public static getters for tests); idsAvailable hands a device id made once (UUID) and kept in
// the preferences of the startInit context, as both userId and registrationId.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static Context sContext;
    private static NotificationOpenedHandler sOpenedHandler;
    private static NotificationReceivedHandler sReceivedHandler;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static NotificationOpenedHandler getNotificationOpenedHandler() {
        return sOpenedHandler;
    }

    public static NotificationReceivedHandler getNotificationReceivedHandler() {
        return sReceivedHandler;
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        SharedPreferences prefs = sContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).commit();
        }
        handler.idsAvailable(id, id);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * The option is ignored; the real SDK uses it to choose how a push is shown while the app
         * is in the foreground.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        /**
         * This is also ignored; the real SDK then unsubscribes the device while the system has its
         * notifications turned off.
         */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            sContext = context;
            sOpenedHandler = openedHandler;
            sReceivedHandler = receivedHandler;
        }
    }
}
