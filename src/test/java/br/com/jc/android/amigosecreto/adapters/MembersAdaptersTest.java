/*
 * Robolectric tests that give the group-leaving adapter and the message-wall adapter hand-built
 * model objects and inflate their rows into a FrameLayout parent. The helpers at the bottom fill
 * only the fields the assertions need and find the tv_name view in a row. The wall test stores a
 * session on the application before creating its adapter. It then expects the message whose
 * facebook field equals that session's id to render as the user's own.
 */
package br.com.jc.android.amigosecreto.adapters;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.Convidados;
import br.com.jc.android.amigosecreto.models.Mensagem;
import br.com.jc.android.amigosecreto.models.Session;
import br.com.jc.android.amigosecreto.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MembersAdaptersTest {

    /**
     * The cast to AsApplication in the wall test only works when Robolectric creates the app's own
     * application class as this instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ViewGroup parent = new FrameLayout(app);

    @Test
    public void sairDoGrupoListsEveryoneButTheUserInOrder() {
        Convidados convidados = new Convidados();
        convidados.dados = asList(member("1", "Ana"), member("2", "Eu"), member("3", "Bruno"));
        User me = new User();
        // A new String gives an id that is equal in value but is not the same object, so the
        // expected count of 2 holds only when ids are compared by content.
        me.setDados(member(new String("2"), "Eu"));
        SairDoGrupoAdapter adapter = new SairDoGrupoAdapter(app, convidados, me);
        assertEquals(2, adapter.getCount());
        // With Eu left out, position 1 is Bruno, the third entry of dados.
        assertEquals(convidados.dados.get(2), adapter.getItem(1));
        assertEquals("Ana", name(adapter.getView(0, null, parent)).getText().toString());
    }

    @Test
    public void muralShowsOldestFirstOwnMessagesOutgoingWithUserDates() {
        Session session = new Session();
        session.setDados(member("7", "Eu"));
        ((AsApplication) app).setSession(session);
        // These are given newest first, while the expected table below is oldest first; the middle
        // message has no author id, yet it still shows as someone else's.
        List<Mensagem> newestFirst = new ArrayList<>(asList(
                message("7", "Eu", "terceira", "2024-03-05 14:07:09"),
                message(null, "Sem id", "segunda", "2024-01-02 08:00:00"),
                message("8", "Ana", "primeira", "2023-12-31 23:59:00")));
        MuralAdapter adapter = new MuralAdapter(app);
        adapter.setMessages(newestFirst);
        assertEquals(2, adapter.getViewTypeCount());

        String[][] expected = {{"primeira", "31/12/2023 23:59:00", "Ana"}, {"segunda", "02/01/2024 08:00:00", "Sem id"}, {"terceira", "05/03/2024 14:07:09", ""}};
        for (int i = 0; i < 3; i++) {
            ViewGroup row = (ViewGroup) adapter.getView(i, null, parent);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
            assertEquals(expected[i][2], name(row).getText().toString());
            boolean own = i == 2;
            assertEquals(own ? View.GONE : View.VISIBLE, name(row).getVisibility());
            // Own rows have the fl_badge view as the row's second child, other rows as the first.
            assertEquals(R.id.fl_badge, row.getChildAt(own ? 1 : 0).getId());
        }
    }

    private static TextView name(View row) {
        return row.findViewById(R.id.tv_name);
    }

    private static User.UserDados member(String id, String nome) {
        User.UserDados u = new User.UserDados();
        u.id = id;
        u.nome = nome;
        return u;
    }

    private static Mensagem message(String autor, String nome, String texto, String data) {
        Mensagem m = new Mensagem();
        m.facebook = autor;
        m.nome = nome;
        m.mensagem = texto;
        m.data_mensagem = data;
        return m;
    }
}
