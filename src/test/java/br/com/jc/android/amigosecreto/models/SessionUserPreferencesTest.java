/*
 * Robolectric tests that save a session, a current user and a gender flag through AsApplication,
 * then read them back from a fresh instance made by restart. That instance attaches the
 * Robolectric application's base context, so only what was stored there survives. Logout is
 * expected to clear all three values, and absent fields are expected to load as null.
 */
package br.com.jc.android.amigosecreto.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.jc.android.amigosecreto.AsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SessionUserPreferencesTest {

    @Test
    public void sessionUserAndGenderSurviveARestartUntilLogout() {
        AsApplication app = AsApplication.getInstance();
        assertNull(app.getSession());
        assertNull(app.getCurrentUser());
        // Before anything is saved, the gender flag reads true.
        assertTrue(app.getGender());
        User user = new User();
        user.setDados(new User.UserDados());
        User.UserDados d = user.dados;
        d.access_token = "tok";
        d.id = "7";
        d.nome = "Ana";
        d.nascimento = "1990-05-20";
        d.email = "ana@x.com";
        d.sexo = "F";
        d.mensagemLista = "livros";
        d.facebook = "fb7";
        d.moderador = "S";
        d.aprovado = "N";
        d.foto = "http://x/f.png";
        Session session = new Session();
        session.setDados(d);
        app.setSession(session);
        app.setUser(user);
        app.setGender(false);

        AsApplication again = restart();
        assertEquals("tok 7", again.getSession().getAccessToken() + " " + again.getSession().getUserId());
        User.UserDados l = again.getCurrentUser().dados;
        // All ten fields are compared as one list, so a failure shows every mismatch at once.
        assertEquals(Arrays.asList("7", "Ana", "1990-05-20", "ana@x.com", "F", "livros", "fb7", "S", "N", "http://x/f.png"),
                Arrays.asList(l.id, l.nome, l.nascimento, l.email, l.sexo, l.mensagemLista, l.facebook, l.moderador, l.aprovado, l.foto));
        assertFalse(again.getGender());

        again.logout();
        AsApplication after = restart();
        assertNull(after.getSession());
        assertNull(after.getCurrentUser());
        assertTrue(after.getGender());
    }

    @Test
    public void absentValuesLoadAsNull() {
        AsApplication app = AsApplication.getInstance();
        User user = new User();
        user.setNome("Sem id");
        user.setAcessToken("tok");
        Session session = new Session();
        session.setDados(user.dados);
        app.setSession(session);
        app.setUser(user);
        // The user has a name and a token but no id, so the session still loads with a null user
        // id, while the current user does not load at all.
        assertNull(restart().getSession().getUserId());
        assertNull(restart().getCurrentUser());

        user.dados.id = "8";
        app.setUser(user);
        User loaded = restart().getCurrentUser();
        assertEquals("Sem id", loaded.getNome());
        assertNull(loaded.getEmail());
        assertNull(loaded.getFoto());

        // Clearing the token and saving the session again makes the next load return no session.
        user.setAcessToken(null);
        session.setDados(user.dados);
        app.setSession(session);
        assertNull(restart().getSession());
    }

    private static AsApplication restart() {
        // attachBaseContext is protected, so an anonymous subclass calls it from an instance
        // initializer on the new instance.
        return new AsApplication() {{
            attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        }};
    }
}
