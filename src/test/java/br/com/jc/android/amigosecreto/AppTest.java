/*
 * Base class for the Robolectric tests. Once per class it starts the local ApiServer on a free
 * port and puts its URL in the api.base.url system property, and before each test it clears static
 * app state. waitUntil pumps the main looper while waiting. reply, ok and signUp call
 * RequestManager directly to set up data on the server, and signIn goes through the real login
 * screen. failing swaps the URL for the length of one step.
 */
package br.com.jc.android.amigosecreto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import br.com.jc.android.amigosecreto.activities.LoginActivity;
import br.com.jc.android.amigosecreto.activities.MainActivity;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.models.user.NewUser;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.models.ws.ResponseUser;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import apiserver.ApiServer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Test helper: starts the API server replacement on a free port of this machine, points the app
 * at it, and waits for its replies, which Retrofit hands to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so all tests in a class share one server and the accounts created on it.
     */
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system choose a free port.
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * MainActivity.active and the LocalBroadcastManager are static: screens a test left started
     * must not reach the next test.
     */
    @Before
    public void forgetEarlierScreens() throws Exception {
        MainActivity.active = false;
        // Clears the cached instance through its private field by reflection, so this depends on
        // the field being named mInstance.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        // The deadline is checked only after a failed check, so the condition always gets at least
        // one try.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Replies are delivered on the main looper, so it is idled before each check.
                // Without this, the callbacks would never run.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is not an Exception, so it leaves the
                    // loop unwrapped. Exceptions thrown by the condition itself are wrapped below.
                    fail("condition not reached in time");
                }
                // Gives the network threads time between rounds.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the step with the app's requests failing: with no connection (a closed port of this
     * machine) when down, else answered with HTTP 404 (a path the server does not serve).
     */
    public static void failing(boolean down, Runnable step) {
        String base = System.getProperty("api.base.url");
        // The socket only borrows a free port number and is closed when the block ends, so nothing
        // listens on that port while the step runs.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("api.base.url", down ? "http://127.0.0.1:" + closed.getLocalPort() + "/" : base + "nada/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            step.run();
        } finally {
            // Restored even when the step throws, so later steps use the real server again.
            System.setProperty("api.base.url", base);
        }
    }

    /** A user born 1990-05-20, male, with the password "senha123". */
    public static User newUser(String nome, String email) {
        User user = new User();
        user.setNome(nome);
        user.setEmail(email);
        user.setNascimento("1990-05-20");
        user.setSexo("M");
        user.setPassword("senha123");
        return user;
    }

    /** Signs a new user up through the app's RequestManager (password "senha123"). */
    public static void signUp(String nome, String email) {
        ok((Callback<ResponseUser> callback) -> RequestManager.cadastrarUsuario(new NewUser(newUser(nome, email)), callback));
    }

    /** Sends a request through the app's RequestManager and waits for the reply's body. */
    @SuppressWarnings("unchecked")
    public static <T> T reply(Consumer<Callback<T>> request) {
        // A one-slot array lets the anonymous callback hand back the result. The wait ends on the
        // first non-null value.
        Object[] body = new Object[1];
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A reply with a null body, such as an HTTP error reply, leaves the slot empty,
                // and waitUntil then fails after ten seconds.
                body[0] = response.body();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Stored as an AssertionError so that the wait ends and the failure is rethrown on
                // the test thread.
                body[0] = new AssertionError(t);
            }
        });
        waitUntil(() -> body[0] != null);
        if (body[0] instanceof AssertionError) {
            throw (AssertionError) body[0];
        }
        return (T) body[0];
    }

    /** As reply, for a request that must succeed (status 0). */
    public static <T extends ResponseDefault> T ok(Consumer<Callback<T>> request) {
        T body = reply(request);
        // When the status is not 0, msn becomes the assertion message.
        assertEquals(body.msn, 0, (int) body.status);
        return body;
    }

    /**
     * Signs in on the login screen as a user would, after logging out whoever is signed in;
     * returns the MainActivity intent it starts.
     */
    public static Intent signIn(String email) {
        if (AsApplication.getInstance().getSession() != null) {
            AsApplication.getInstance().logout();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText("senha123");
        login.findViewById(R.id.b_login).performClick();
        ShadowActivity shadow = shadowOf(login);
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        // Any other screen, such as profile completion, fails the test.
        if (!MainActivity.class.getName().equals(started[0].getComponent().getClassName())) {
            fail("login did not open MainActivity");
        }
        return started[0];
    }

    /** A new user, signed up and signed in; returns the MainActivity intent. */
    public static Intent signUpAndIn(String nome, String email) {
        signUp(nome, email);
        return signIn(email);
    }
}
