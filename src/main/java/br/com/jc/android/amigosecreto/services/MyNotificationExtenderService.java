/*
 * Replaces the push SDK's default rendering of each incoming notification with one built here. The
 * payload body is used as both the short text and the expanded text. The extender only takes
 * effect when displayNotification builds the notification.
 */
package br.com.jc.android.amigosecreto.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import br.com.jc.android.amigosecreto.R;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

import org.json.JSONObject;

public class MyNotificationExtenderService extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        JSONObject data = receivedResult.payload.additionalData;
        final String message = receivedResult.payload.body;

        OverrideSettings overrideSettings = new OverrideSettings();
        // Runs when displayNotification builds the notification, and reads the captured body text.
        overrideSettings.extender = new NotificationCompat.Extender() {

            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {

                Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);

                builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
                builder.setContentTitle("Amigo Secreto - Centro Exemplo");
                builder.setContentText(message);
                builder.setLargeIcon(icon);
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                builder.setTicker("ticker");
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message)
                        .setBigContentTitle("Amigo Secreto - Centro Exemplo")
                        .setSummaryText("Amigo Secreto - Centro Exemplo"));
                // The hex string exceeds Integer.MAX_VALUE, so Integer.parseInt would throw.
                // BigInteger keeps all 32 bits, and intValue returns them as a negative signed
                // ARGB int.
                builder.setColor(new BigInteger("FF0000FF", 16).intValue());

                return builder;
            }
        };

        displayNotification(overrideSettings);
        // Returning true tells the SDK this service handled display, so it does not show its own
        // copy.
        return true;
    }
}
