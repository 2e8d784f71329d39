/*
 * Drives push registration, push display and opening, the help screen and the rate prompt end to
 * end through Robolectric against the test server. Each test builds activities with
 * ActivityController and takes the next started Intent with next(), so the activity chain is
 * checked screen by screen. open() stands in for a tapped push by handing a OneSignal open result
 * to whatever handler the app registered. close() expects the static MainActivity.active flag to
 * drop after destroy, so no live MainActivity carries over into the next step. The rate test keeps
 * its state in the "RateThisApp" preferences between launches.
 */
package br.com.jc.android.amigosecreto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.activities.GrupoActivity;
import br.com.jc.android.amigosecreto.activities.LoginActivity;
import br.com.jc.android.amigosecreto.activities.MainActivity;
import br.com.jc.android.amigosecreto.activities.WebViewActivity;
import br.com.jc.android.amigosecreto.models.Grupo;
import br.com.jc.android.amigosecreto.models.grupo.NewGroup;
import br.com.jc.android.amigosecreto.models.ws.ResponseGroup;
import br.com.jc.android.amigosecreto.services.MyNotificationExtenderService;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushHelpRateJobsTest extends AppTest {

    @Test
    public void mainActivityHandsThePushIdToTheServer() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                signUpAndIn("Pedro", "pedro@push.test")).setup();
        // A one-slot array lets the callback lambda store the id, since a captured local must be
        // effectively final.
        String[] id = new String[1];
        OneSignal.idsAvailable((userId, registrationId) -> id[0] = userId);
        // Passes only once the server holds, for this email, the same push token that OneSignal
        // reports as the user id.
        waitUntil(() -> id[0].equals(server.pushTokenOf("pedro@push.test")));
        close(main);
    }

    @Test
    public void pushIsShownAndOpensItsGroup() throws Exception {
        Intent push = new Intent().putExtra("title", "Novo sorteio").putExtra("body", "O sorteio foi feito!");
        // handleIntent runs the service's work on this thread, so the notification is already
        // posted when the next line reads it.
        Robolectric.buildIntentService(MyNotificationExtenderService.class, push).create().handleIntent();
        Context app = RuntimeEnvironment.getApplication();
        // Takes the first posted notification; its expected title is fixed text, not the "Novo
        // sorteio" sent in the push, while the body is used both as text and as big text.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Amigo Secreto - Centro Exemplo", n.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("O sorteio foi feito!", n.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals("O sorteio foi feito!", n.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());

        // Signing in puts the access token in the session that the group request below reads.
        signUpAndIn("Rita", "rita@push.test");
        NewGroup novo = new NewGroup();
        novo.access_token = AsApplication.getInstance().getSession().getAccessToken();
        novo.nome = "Natal da Rua";
        novo.valor_minimo = 20;
        novo.valor_maximo = 50;
        ResponseGroup[] created = new ResponseGroup[1];
        // The callback arrives asynchronously; failure rethrows as AssertionError so the test
        // stops instead of waiting forever.
        RequestManager.createGroup(novo, new Callback<ResponseGroup>() {
            @Override
            public void onResponse(Call<ResponseGroup> call, Response<ResponseGroup> response) {
                created[0] = response.body();
            }

            @Override
            public void onFailure(Call<ResponseGroup> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        waitUntil(() -> created[0] != null);
        String gid = created[0].dados.id;

        // With no activity running, opening the push is expected to start LoginActivity, which
        // starts MainActivity, which then starts GrupoActivity carrying the group.
        open(gid);
        Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                next(MainActivity.class)).setup();
        Intent grupo = next(GrupoActivity.class);
        assertEquals(gid, ((Grupo) grupo.getSerializableExtra(Grupo.class.getName())).dados.id);
        assertEquals("Natal da Rua", Robolectric.buildActivity(GrupoActivity.class, grupo).setup().get()
                .getTitle().toString());

        // With MainActivity alive, the push goes straight to GrupoActivity and MainActivity itself
        // starts nothing.
        open(gid);
        assertEquals(gid, ((Grupo) next(GrupoActivity.class).getSerializableExtra(Grupo.class.getName())).dados.id);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        AsApplication.getInstance().logout();
        open(gid);
        // Idling the main looper first lets any start posted by the handler run, so the null check
        // that follows also covers delayed starts after logout.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        close(main);
    }

    @Test
    public void helpOpensTheSiteInWebView() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                signUpAndIn("Lia", "lia@push.test")).setup();
        ListView drawer = (ListView) main.get().getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        // Position 3 of the drawer list is expected to be the help entry; the null view is
        // accepted by performItemClick.
        drawer.performItemClick(null, 3, 3);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, next(WebViewActivity.class))
                .setup().get();
        assertEquals("Ajuda", screen.getSupportActionBar().getTitle().toString());
        // The WebView is expected as the only child of the content frame, loading the site base
        // URL.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(BuildConfig.SITE_BASE_URL, shadowOf(page).getLastLoadedUrl());
        close(main);
    }

    @Test
    public void ratePromptAfterLaunchesAndDays() {
        Intent intent = signUpAndIn("Caio", "caio@push.test");
        // Expected sequence: launches 1 and 2 show nothing; after backdating, launch 3 asks and
        // "later" is chosen; after another backdate, launch 4 is silent and launch 5 asks; after
        // "no", even a backdated launch 6 stays silent.
        assertNull(launch(intent));
        assertNull(launch(intent));
        backdate();
        answer(launch(intent), DialogInterface.BUTTON_NEUTRAL);
        backdate();
        assertNull(launch(intent));
        answer(launch(intent), DialogInterface.BUTTON_NEGATIVE);
        backdate();
        assertNull(launch(intent));
    }

    private static AlertDialog launch(Intent intent) {
        // Compares dialog identity before and after setup so a dialog left from an earlier launch
        // is not taken as a new prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Dialog shown = ShadowDialog.getLatestDialog();
        close(main);
        return shown == before ? null : (AlertDialog) shown;
    }

    private static void answer(AlertDialog rate, int button) {
        assertEquals("Avalie o app", ((TextView) rate.findViewById(R.id.alertTitle)).getText().toString());
        rate.getButton(button).performClick();
        waitUntil(() -> !rate.isShowing());
    }

    private static void backdate() {
        // Sets the install date three days back: 3*24*3600*1000L = 259,200,000 ms, the long
        // literal keeping the product in long arithmetic.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("rta_install_date", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
    }

    private static void open(String gid) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        // The app reads the group id from the "identifier" key of the push's additional data.
        result.notification.payload.additionalData = new JSONObject().put("identifier", gid);
        OneSignal.getNotificationOpenedHandler().notificationOpened(result);
    }

    private static Intent next(Class<?> screen) {
        Intent[] started = new Intent[1];
        // Polls until the application records a started activity; assigning inside the condition
        // keeps the Intent that ended the wait.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static void close(ActivityController<MainActivity> main) {
        main.pause().stop().destroy();
        assertFalse(MainActivity.active);
    }
}
