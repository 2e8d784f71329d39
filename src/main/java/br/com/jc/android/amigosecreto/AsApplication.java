/*
 * Application subclass that starts crash reporting, push notifications and analytics when the
 * process starts, and keeps the logged-in Session and User in memory, backed by one private
 * SharedPreferences file. onCreate stores the running object, so getInstance returns it once the
 * platform has created the application. The session and user getters load from preferences on
 * first use, and the setters write through at once. logout drops both cached objects, clears the
 * whole preferences file and logs out of Facebook. Two inner handlers react to OneSignal pushes:
 * one only logs a custom field, the other opens an activity and broadcasts the group identifier.
 */
package br.com.jc.android.amigosecreto;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.jc.android.amigosecreto.activities.LoginActivity;
import br.com.jc.android.amigosecreto.activities.MainActivity;
import br.com.jc.android.amigosecreto.models.Session;
import br.com.jc.android.amigosecreto.models.User;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class AsApplication extends Application {

    /**
     * Session, user and gender flag all share this one file, so the clear() in logout wipes every
     * one of them.
     */
    private static final String PREFS_NAME = "bxkbutpbudkgyimimbkdhjcmibicutebudic";
    private static final String PREFS_KEY_IS_MALE = "bxbxxdidigfyguhuxxxt";

    private static AsApplication mInstance;
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private Session mSession;
    private User mUser;
    /**
     * Opened when a notification is tapped; it is held as Object and cast to Class<?> in
     * MyNotificationOpenedHandler, so anything assigned here must be an Activity class.
     */
    private Object activityToLaunch = LoginActivity.class;

    public static synchronized AsApplication getInstance() {
        if (mInstance == null) {
            mInstance = new AsApplication();
        }

        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // Stores the platform-created object so that static getInstance() callers get this
        // instance and not a new one.
        mInstance = this;

        /* Init OneSignal */
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .setNotificationReceivedHandler(new MyNotificationReceivedHandler())
                .init();

        /* Analytics */
        analytics = GoogleAnalytics.getInstance(this);
        // Hits are batched locally and sent every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

    }

    /* Preferences */

    public void setSession(Session session) {
        // The object is cached before it is written, so getSession returns it without a reload; a
        // null argument fails on the save call.
        mSession = session;
        mSession.saveToPreferences(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    public Session getSession() {
        // Loaded only on first access; after that the cached object is returned until logout nulls
        // it.
        if (mSession == null) {
            mSession = Session.loadFromPreferences(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        }

        return mSession;
    }

    public void setUser(User user) {
        mUser = user;
        mUser.saveToPreferences(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    public User getCurrentUser() {
        if (mUser == null) {
            mUser = User.loadFromPreferences(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        }

        return mUser;
    }

    /**
     * Written with commit(), which saves synchronously; a null argument fails when it is unboxed
     * for putBoolean.
     */
    public void setGender(Boolean isMale) {
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(PREFS_KEY_IS_MALE, isMale).commit();
    }

    public boolean getGender() {
        // Defaults to true (male) when nothing is stored, including right after logout clears the
        // file.
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREFS_KEY_IS_MALE, true);
    }

    public void logout() {
        if (mSession.dados != null) {
            String access_token = mSession.dados.access_token;
        }
        // Nulling both caches makes the getters reload from preferences, which the next line
        // empties.
        this.mSession = null;
        this.mUser = null;
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        // Also ends the Facebook SDK login state, which is kept apart from this app's preferences.
        LoginManager.getInstance().logOut();
    }

    private void callServerLogout(String accessToken) {
    }

    /* OneSignal */

    public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {
            // additionalData can be null when the push carries no custom fields, hence the check
            // below.
            JSONObject data = notification.payload.additionalData;
            Log.d("MyNotificationReceivedH", "MyNotificationReceivedHandler");

            if (data != null) {
                // optString with a null fallback returns null for a missing key, so only present
                // values are logged.
                String customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }
        }
    }

    public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            String customKey;

            Log.d("MyNotificationOpenedHa", "Button pressed with id: ");

            // NEW_TASK is required because the start comes from the application context, and
            // REORDER_TO_FRONT brings an existing instance forward instead of stacking another.
            Intent resultIntent = new Intent(getApplicationContext(), (Class<?>) activityToLaunch);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            if (data != null) {
                // The identifier field is forwarded under PUSH_DATA_GROUP_ID both to the launched
                // activity and to receivers of RECEIVE_PUSH_NOTIFICATION; it is null when the
                // field is absent.
                customKey = data.optString("identifier", null);
                resultIntent.putExtra(Constants.PUSH_DATA_GROUP_ID, customKey);

                Intent i = new Intent(Constants.RECEIVE_PUSH_NOTIFICATION);
                i.putExtra(Constants.PUSH_DATA_GROUP_ID, customKey);
                AsApplication.this.sendBroadcast(i);
            }

            // Only launch the activity when the main screen isn't already showing
            if (!MainActivity.active)
                startActivity(resultIntent);
        }
    }

}
