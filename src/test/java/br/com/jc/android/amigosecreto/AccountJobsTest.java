/*
 * Robolectric tests that drive the account screens against the local API server AppTest starts:
 * login, social sign-in with profile completion, password recovery, sign-up, profile view and
 * edit, logout and the navigation drawer. Each test builds activities, fills fields with type,
 * taps views or menu items, and follows started intents with next, waiting on the main looper for
 * server replies. Accounts are created on the server first with signUp or signUpAndIn. Every test
 * uses its own e-mail, so accounts do not collide on the server the class shares. failing swaps
 * the base URL for one step to check network-error messages.
 */
package br.com.jc.android.amigosecreto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.activities.CompleteLoginActivity;
import br.com.jc.android.amigosecreto.activities.ForgotPasswordActivity;
import br.com.jc.android.amigosecreto.activities.LoginActivity;
import br.com.jc.android.amigosecreto.activities.MainActivity;
import br.com.jc.android.amigosecreto.activities.RegisterActivity;
import br.com.jc.android.amigosecreto.activities.WebViewActivity;
import br.com.jc.android.amigosecreto.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

public class AccountJobsTest extends AppTest {

    /**
     * Base64 of the image bytes that camera writes as the captured picture.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==";
    /**
     * The login, sign-up and recovery checks all expect this same message for a malformed e-mail.
     */
    private static final String BAD_EMAIL = "Você deve preencher o campo E-mail com um endereço válido.";
    /**
     * Expected both when the profile request gets an error reply and when there is no session.
     */
    private static final String PROFILE_ERROR = "Ocorreu um erro ao tentar atualizar o seu perfil. Por favor, verifique a sua conexão com a internet e tente novamente.";

    @Test
    public void signInWithEmailAndPassword() {
        signUp("Ana", "ana@job1.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This address has no top-level part, so it fails the e-mail check before any request is
        // made. That is why the toast is read at once, with no wait.
        logIn(login, "ana@job1", "senha123");
        assertEquals(BAD_EMAIL, ShadowToast.getTextOfLatestToast());
        logIn(login, "ana@job1.com", "");
        assertEquals("Você deve preencher o campo Senha.", ShadowToast.getTextOfLatestToast());
        // A wrong password does reach the server. The check waits for the reply toast and then
        // confirms that no screen was started.
        logIn(login, "ana@job1.com", "errada");
        waitUntil(() -> "E-mail ou senha inválidos.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // With the base URL on a closed port the connection fails, and only the connection-error
        // toast is expected.
        failing(true, () -> {
            logIn(login, "ana@job1.com", "senha123");
            waitUntil(() -> ShadowToast.showedToast("Não foi possível fazer o login. Por favor, verifique a sua conexão com a internet e tente novamente."));
        });
        logIn(login, "ana@job1.com", "senha123");
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // The token saved by the login must still be there after restart, which builds a new
        // application object.
        String token = AsApplication.getInstance().getSession().getAccessToken();
        assertNotNull(token);
        assertEquals(token, restart().getSession().getAccessToken());
        assertEquals("Ana", AsApplication.getInstance().getCurrentUser().getNome());
    }

    @Test
    public void signInWithFacebookCompletesTheProfile() {
        // Key/value pairs set as system properties whose keys start with "facebook." for the
        // social sign-in. The finally block clears them so later tests see none.
        String[] identity = {"id", "fb-2002", "name", "Bia Souza", "email", "bia@job2.com", "gender", "female"};
        for (int i = 0; i < identity.length; i += 2) {
            System.setProperty("facebook." + identity[i], identity[i + 1]);
        }
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.b_facebook_login).performClick();
            // An account new to the server is sent to CompleteLoginActivity, and the form fills
            // the greeting and e-mail from that same intent.
            Intent intent = next(login);
            assertEquals(CompleteLoginActivity.class.getName(), intent.getComponent().getClassName());
            CompleteLoginActivity complete = Robolectric.buildActivity(CompleteLoginActivity.class, intent).setup().get();
            assertEquals("Olá, Bia Souza!", text(complete, R.id.tv_name));
            assertEquals("bia@job2.com", text(complete, R.id.et_email));
            // Each refused step fixes only the field named in the error before it, so the order of
            // the messages shows the order of the checks: e-mail, birth date, sex.
            type(complete, R.id.et_email, "");
            refused(complete, "Você deve preencher o campo E-mail.");
            type(complete, R.id.et_email, "bia@job2.com");
            // Four digits are refused as a missing birth date. The eight digits typed next are
            // accepted and saved year-first, as the assertion at the end of the test checks
            // (1992-03-15).
            type(complete, R.id.et_data_nascimento, "1503");
            refused(complete, "Você deve preencher o campo Data de Nascimento.");
            type(complete, R.id.et_data_nascimento, "15031992");
            refused(complete, "Você deve preencher o campo Sexo.");
            ((Spinner) complete.findViewById(R.id.spinner_sexo)).setSelection(2);
            // With the 404 base URL the server is reached but answers with an error, so the
            // profile error toast is expected.
            failing(false, () -> {
                shadowOf(complete).clickMenuItem(R.id.action_ok);
                waitUntil(() -> ShadowToast.showedToast(PROFILE_ERROR));
            });
            shadowOf(complete).clickMenuItem(R.id.action_ok);
            assertEquals(MainActivity.class.getName(), next(complete).getComponent().getClassName());

            // After logout, a second social sign-in with the account completed above must open
            // MainActivity directly.
            AsApplication.getInstance().logout();
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.b_facebook_login).performClick();
            assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
            User user = AsApplication.getInstance().getCurrentUser();
            // Spinner position 2 was saved as F, and the masked date was saved year-first.
            assertEquals("bia@job2.com 1992-03-15 F", user.getEmail() + " " + user.getNascimento() + " " + user.getSexo());
        } finally {
            for (int i = 0; i < identity.length; i += 2) {
                System.clearProperty("facebook." + identity[i]);
            }
        }
    }

    @Test
    public void completeProfileOpenedWithoutUser_showsTheServersAnswer() {
        // Built with no intent, so no user is handed in. The server's answer is expected as
        // exactly one toast, and the loading overlay modal_bg must be hidden again.
        CompleteLoginActivity complete = Robolectric.buildActivity(CompleteLoginActivity.class).setup().get();
        type(complete, R.id.et_email, "sem@job2.com");
        type(complete, R.id.et_data_nascimento, "15031992");
        ((Spinner) complete.findViewById(R.id.spinner_sexo)).setSelection(1);
        shadowOf(complete).clickMenuItem(R.id.action_ok);
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(View.GONE, complete.findViewById(R.id.modal_bg).getVisibility());
    }

    @Test
    public void savedSessionSkipsTheLoginScreen() {
        signUpAndIn("Caio", "caio@job3.com");
        // restart only replaces the application object. The login screen must still find the saved
        // session, finish itself and start MainActivity.
        restart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(login)).setup().get();
        assertEquals("Meus grupos", String.valueOf(main.getSupportActionBar().getTitle()));
    }

    @Test
    public void recoverPassword() {
        signUp("Eva", "eva@job4.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Whatever is typed in the login field, even an invalid address, must be carried into the
        // recovery form.
        type(login, R.id.et_login, "eva@job4");
        login.findViewById(R.id.b_forgot_password).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next(login)).setup().get();
        assertEquals("eva@job4", text(forgot, R.id.et_email));
        View bar = forgot.findViewById(R.id.action_bar);
        // Compares screen y coordinates: the field's top must not lie above the bottom edge of the
        // action bar, so the bar does not cover the form.
        int[] barAt = new int[2], fieldAt = new int[2];
        bar.getLocationOnScreen(barAt);
        forgot.findViewById(R.id.et_email).getLocationOnScreen(fieldAt);
        assertTrue(fieldAt[1] >= barAt[1] + bar.getHeight());
        forgot.findViewById(R.id.b_send).performClick();
        // On this screen an invalid e-mail is reported in a dialog, not in a toast as on the login
        // screen.
        assertEquals(BAD_EMAIL, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        type(forgot, R.id.et_email, "ninguem@job4.com");
        forgot.findViewById(R.id.b_send).performClick();
        // An unknown address gets a toast and leaves the screen open. A registered one closes the
        // screen and shows the success toast.
        waitUntil(() -> "E-mail não cadastrado.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.et_email, "eva@job4.com");
        forgot.findViewById(R.id.b_send).performClick();
        waitUntil(forgot::isFinishing);
        assertEquals("Solicitação enviada com sucesso.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void register() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.b_register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next(login)).setup().get();
        // Used twice. An empty date is refused early, and a partial date is refused only after the
        // passwords match, so full date validity is checked after the other fields.
        String badDate = "Você deve preencher o campo Data de Nascimento com uma data válida.";
        refused(register, "Você deve preencher o campo Nome.");
        type(register, R.id.et_name, "Fabio");
        refused(register, BAD_EMAIL);
        type(register, R.id.et_email, "fabio@job5.com");
        refused(register, badDate);
        // These four digits pass the early date check but not the final one, as the second badDate
        // refusal below shows.
        type(register, R.id.et_data_nascimento, "2005");
        refused(register, "Você deve preencher o sexo.");
        ((Spinner) register.findViewById(R.id.spinner_sexo)).setSelection(1);
        refused(register, "Você deve preencher o campo Senha.");
        type(register, R.id.et_password, "senha123");
        type(register, R.id.et_confirm_password, "senha12");
        refused(register, "A senha e a confirmação de senha não conferem.");
        type(register, R.id.et_confirm_password, "senha123");
        refused(register, badDate);
        type(register, R.id.et_data_nascimento, "20051990");
        shadowOf(register).clickMenuItem(R.id.action_ok);
        // A complete form signs up and opens MainActivity. The later signIn proves that the new
        // account and password work through the login screen.
        assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
        assertEquals("Fabio", AsApplication.getInstance().getCurrentUser().getNome());
        AsApplication.getInstance().logout();
        signIn("fabio@job5.com");
    }

    @Test
    public void signUpPrefilledByAUser_asksTheConfirmationAndCreatesTheAccount() {
        // A User extra in the intent pre-fills the form, but the confirmation field must still be
        // shown and must match the password.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, prefilled("Joana", "joana@job5.com")).setup().get();
        assertEquals(View.VISIBLE, register.findViewById(R.id.et_confirm_password).getVisibility());
        type(register, R.id.et_password, "senha123");
        type(register, R.id.et_confirm_password, "senha12");
        refused(register, "A senha e a confirmação de senha não conferem.");
        type(register, R.id.et_confirm_password, "senha123");
        shadowOf(register).clickMenuItem(R.id.action_ok);
        assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
        AsApplication.getInstance().logout();
        signIn("joana@job5.com");
    }

    @Test
    public void profileShowsTheUserAndLogsOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndIn("Gil", "gil@job6.com")).setup().get();
        // Drawer position 2 is the profile section. newUser's birth date 1990-05-20 shows as
        // 20/05/1990, and sex M shows as Masculino.
        section(main, 2);
        assertProfile(main, "Olá, Gil!", "gil@job6.com", "20/05/1990", "Masculino");
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        // Logout must clear both the session and the cached user.
        assertNull(AsApplication.getInstance().getSession());
        assertNull(AsApplication.getInstance().getCurrentUser());
    }

    @Test
    public void editProfileAndPhoto() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndIn("Hugo", "hugo@job7.com")).setup().get();
        section(main, 2);
        shadowOf(main).clickMenuItem(R.id.action_edit);
        // The edit item starts RegisterActivity for a result. MainActivity is set as the calling
        // activity before setup, so the form sees the caller it would have when opened from the
        // profile.
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, edit);
        shadowOf(controller.get()).setCallingActivity(main.getComponentName());
        RegisterActivity register = controller.setup().get();
        assertEquals("Hugo", text(register, R.id.et_name));
        // The form must open with no field focused.
        assertNull(register.getCurrentFocus());
        // The permission is granted first, so the click in camera is expected to start the capture
        // intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent unsent = camera(register);
        // The first picture is delivered while the API port is closed, so saving it fails with the
        // image error toast. The second, with the server back, must leave the user's photo
        // pointing at the server's base URL.
        failing(true, () -> {
            shadowOf(register).receiveResult(unsent, Activity.RESULT_OK, new Intent());
            waitUntil(() -> ShadowToast.showedToast("Não foi possível salvar sua imagem"));
        });
        shadowOf(register).receiveResult(camera(register), Activity.RESULT_OK, new Intent());
        waitUntil(() -> AsApplication.getInstance().getCurrentUser().getFoto() != null);
        assertTrue(AsApplication.getInstance().getCurrentUser().getFoto().startsWith(server.baseUrl()));

        // 01021985 is shown back as 01/02/1985, and spinner position 2 as Feminino.
        type(register, R.id.et_name, "Hugo Reis");
        type(register, R.id.et_data_nascimento, "01021985");
        ((Spinner) register.findViewById(R.id.spinner_sexo)).setSelection(2);
        shadowOf(register).clickMenuItem(R.id.action_ok);
        // Saving finishes the form with RESULT_OK. The result is then handed to main by hand, and
        // the profile section must show the new values.
        waitUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertProfile(main, "Olá, Hugo Reis!", "hugo@job7.com", "01/02/1985", "Feminino");
        // The uploaded photo must be kept after the profile edit.
        assertTrue(AsApplication.getInstance().getCurrentUser().getFoto().startsWith(server.baseUrl()));
    }

    @Test
    public void editProfileWithoutSession_hidesTheLoadingAndShowsTheError() {
        // No sign-in happens, so there is no session. With MainActivity as caller, saving must
        // still end with the overlay hidden and the profile error toast.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, prefilled("Lia", "lia@job7.com"));
        shadowOf(controller.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        RegisterActivity register = controller.setup().get();
        shadowOf(register).clickMenuItem(R.id.action_ok);
        assertEquals(View.GONE, register.findViewById(R.id.modal_bg).getVisibility());
        assertEquals(PROFILE_ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerOpensEachSection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndIn("Iris", "iris@job8.com")).setup().get();
        ListView drawer = main.findViewById(R.id.navigation_drawer);
        String[] titles = {"Meus grupos", "Meus presentes", "Meu perfil", "Ajuda"};
        // Visits the sections from last to first. For each one, both the drawer row's text and the
        // action bar title must match.
        for (int i = titles.length - 1; i >= 0; i--) {
            section(main, i);
            assertEquals(titles[i], text(drawer.getAdapter().getView(i, null, drawer)));
            assertEquals(titles[i], String.valueOf(main.getSupportActionBar().getTitle()));
            // Help also starts WebViewActivity and passes the title as an extra.
            if (i == 3) {
                Intent help = shadowOf(main).getNextStartedActivity();
                assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
                assertEquals("Ajuda", help.getStringExtra(WebViewActivity.EXTRAS_TITLE));
            }
        }
    }

    private static AsApplication restart() {
        // The instance initializer attaches the existing base context before onCreate. Only what
        // the first instance stored through that context can reach the new one.
        AsApplication app = new AsApplication() {{
            attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        }};
        app.onCreate();
        return app;
    }

    /** Opens the camera from the profile form and writes the picture it takes; returns its intent. */
    private static Intent camera(RegisterActivity register) throws Exception {
        register.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture intent's EXTRA_OUTPUT names the target file. The picture is written into
        // getFilesDir under that URI's last path segment, and the app then reads it from there.
        Files.write(new File(register.getFilesDir(), output.getLastPathSegment()).toPath(), Base64.getDecoder().decode(PNG));
        return camera.intent;
    }

    /** An intent carrying a user that pre-fills the sign-up or edit form. */
    private static Intent prefilled(String nome, String email) {
        return new Intent().putExtra(User.class.getName(), newUser(nome, email));
    }

    private static void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.et_login, email);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.b_login).performClick();
    }

    private static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        // Polls until a started intent appears, within waitUntil's ten seconds. Each call takes
        // that intent off the shadow, so two next calls need two started screens.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Focus is set both on the view and in the shadow, so getCurrentFocus returns this field
        // when the activity asks.
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        // setText fires the field's TextWatchers, so masked fields receive the digits and reformat
        // them.
        field.setText(text);
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }

    private static void refused(Activity activity, String message) {
        // Form validation errors appear as dialogs. The tap on the OK menu item must bring up a
        // dialog with exactly this message.
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        assertEquals(message, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    private static void section(MainActivity main, int position) {
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        // Opening the drawer is animated. settle runs before the item click, and again afterwards,
        // so the chosen section is in place before the checks.
        layout.openDrawer(GravityCompat.START);
        settle(main);
        shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(position);
        settle(main);
    }

    private static void settle(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        // Needs a laid-out decor view, because createBitmap refuses a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 50 rounds of 20 ms advance the main looper by one second of simulated time, drawing the
        // window each round.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    private static void assertProfile(MainActivity main, String name, String email, String date, String gender) {
        assertEquals(name, text(main, R.id.tv_name));
        assertEquals(email, text(main, R.id.et_email));
        assertEquals(date, text(main, R.id.et_data_nascimento));
        // getSelectedItem returns the spinner's label, which is compared directly with the
        // expected string.
        assertEquals(gender, ((Spinner) main.findViewById(R.id.spinner_sexo)).getSelectedItem());
    }
}
