// Stand-in for the OneSignal SDK (push service, not available here). A push is an intent with the
// String extras "title", "body" and "custom" (a JSON object string, the additionalData; absent =
// null). onHandleIntent builds the result and calls onNotificationProcessing; displayNotification
// posts the push through NotificationManager with the override's extender applied.
package com.onesignal;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {

    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";
    private static int sNextId = 1;
    private OSNotificationPayload currentPayload;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    protected void onHandleIntent(Intent intent) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = intent.getStringExtra("title");
        payload.body = intent.getStringExtra("body");
        String custom = intent.getStringExtra("custom");
        try {
            payload.additionalData = custom == null ? null : new JSONObject(custom);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        currentPayload = payload;
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = payload;
        // The returned value is ignored, so nothing is shown unless the override calls
        // displayNotification; the real SDK displays the push itself when this returns false.
        onNotificationProcessing(result);
    }

    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Default",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = getResources().getIdentifier("ic_stat_onesignal_default", "drawable", getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : getApplicationInfo().icon)
                .setContentTitle(currentPayload.title)
                .setContentText(currentPayload.body)
                .setAutoCancel(true);
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = sNextId++;
        manager.notify(result.androidNotificationId, builder.build());
        return result;
    }
}
