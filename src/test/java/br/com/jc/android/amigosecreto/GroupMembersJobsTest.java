/*
 * Robolectric tests for member-level flows: leaving a group with a new moderator, entry requests,
 * group search, the wall and gift lists. Each controller built by main, next or open is kept in
 * started and torn down after every test, newest first. Users come from signUp followed by a
 * RequestManager login, which returns UserDados whose access_token and id feed group() and the
 * later requests. open signs in, taps the group in the main list and returns the controller once
 * members are loaded. The header helpers read GrupoActivity's header at position 0 of its
 * HeaderViewListAdapter, and clicks and texts go through that header.
 */
package br.com.jc.android.amigosecreto;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.activities.GrupoActivity;
import br.com.jc.android.amigosecreto.activities.ListaPresentesUsuarioActivity;
import br.com.jc.android.amigosecreto.activities.MainActivity;
import br.com.jc.android.amigosecreto.activities.MuralActivity;
import br.com.jc.android.amigosecreto.activities.RequestsActivity;
import br.com.jc.android.amigosecreto.activities.SairDoGrupoActivity;
import br.com.jc.android.amigosecreto.activities.SearchGroupsActivity;
import br.com.jc.android.amigosecreto.models.Grupos;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.models.grupo.NewGroup;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.models.ws.ResponseGroup;
import br.com.jc.android.amigosecreto.models.ws.ResponseUser;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;

public class GroupMembersJobsTest extends AppTest {

    /**
     * Controllers in the order they were built; only the instance helpers add to it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Closes the screens, so their broadcast receivers leave the shared LocalBroadcastManager. */
    @After
    public void closeScreens() {
        // The loop walks backwards so screens close in reverse of their start order.
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop().destroy();
    }

    @Test
    public void leaveGroupNamingNewModerator() {
        User.UserDados m = user("Marta", "m15@x.com"), a = user("Ana", "a15@x.com"), b = user("Bruno", "b15@x.com");
        group(m, "Grupo 15", a, b);
        // Ana is not the moderator, so b_sair closes her screen directly.
        GrupoActivity ga = open("a15@x.com", "Grupo 15").get();
        click(ga, R.id.b_sair);
        waitUntil(ga::isFinishing);

        GrupoActivity gm = open("m15@x.com", "Grupo 15").get();
        // Ana is gone and the moderator and Bruno remain.
        assertEquals(asList("Marta", "Bruno"), texts(list(gm), R.id.tv_name));
        click(gm, R.id.b_sair);
        // The moderator's b_sair opens SairDoGrupoActivity instead, where a successor is picked.
        SairDoGrupoActivity s = next(gm, SairDoGrupoActivity.class).get();
        ListView lv = s.findViewById(R.id.lv);
        // Only Bruno is offered; the leaving moderator is left out.
        assertEquals(asList("Bruno"), texts(lv, R.id.tv_name));
        Button leave = s.findViewById(R.id.bt_leave_group);
        // The leave button stays disabled until a member is chosen.
        assertFalse(leave.isEnabled());
        lv.performItemClick(null, 0, 0);
        leave.performClick(); // unlike checkedPerformClick, runs no reply before the step below
        // The wait runs under failing(false, …) and expects the leave-error toast after the plain
        // click above.
        failing(false, () -> waitUntil(() -> ShadowToast.showedToast("Ocorreu um erro ao sair do grupo. Por favor, verifique a sua conexão com a internet e tente novamente.")));
        // checkedPerformClick also requires the button to be shown and enabled, which proves the
        // row pick enabled it.
        shadowOf(leave).checkedPerformClick();
        next(s, MainActivity.class);

        GrupoActivity gb = open("b15@x.com", "Grupo 15").get();
        assertEquals(asList("Bruno"), texts(list(gb), R.id.tv_name));
        // Bruno is now the moderator, so the header shows his name and the edit button.
        assertEquals("Moderador: Bruno", text(gb, R.id.tv_moderador));
        assertEquals(View.VISIBLE, header(gb).findViewById(R.id.b_editar).getVisibility());
    }

    @Test
    public void approveAndRefuseEntryRequests() {
        User.UserDados m = user("Marta", "m16@x.com"), a = user("Ana", "a16@x.com"), b = user("Bruno", "b16@x.com");
        String id = group(m, "Grupo 16");
        // Both users ask to enter and nobody answers, leaving two pending requests.
        ok((Callback<ResponseDefault> c) -> RequestManager.convidarGrupo(a.access_token, id, c));
        ok((Callback<ResponseDefault> c) -> RequestManager.convidarGrupo(b.access_token, id, c));
        ActivityController<GrupoActivity> g = open("m16@x.com", "Grupo 16");
        // With both flag values, RequestsActivity built from the group screen's own intent is
        // expected to show the load-error alert.
        for (boolean down : new boolean[] {true, false}) {
            // The previous dialog is kept so that the new alert can be detected.
            Dialog before = ShadowDialog.getLatestDialog();
            failing(down, () -> {
                started.add(Robolectric.buildActivity(RequestsActivity.class, g.get().getIntent()).setup());
                waitUntil(() -> ShadowDialog.getLatestDialog() != before);
            });
            assertEquals("Não foi possível carregar a lista de usuários. Por favor, tente novamente.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // The real path then goes through the header button.
        click(g.get(), R.id.b_solicitacoes);
        RequestsActivity r = next(g.get(), RequestsActivity.class).get();
        ListView lv = r.findViewById(R.id.lv);
        waitUntil(() -> lv.getAdapter() != null);
        assertEquals(asList("Ana", "Bruno"), texts(lv, R.id.tv_name));
        // Ana's row is approved first, and the list must shrink to Bruno.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ib_yes).performClick();
        waitUntil(() -> texts(lv, R.id.tv_name).equals(asList("Bruno")));
        // Refusing the last request leaves no adapter and shows the empty toast.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ib_no).performClick();
        waitUntil(() -> lv.getAdapter() == null);
        assertEquals("Não existem usuários para aprovação.", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the group screen reloads its members: Ana was added and Bruno was
        // not.
        g.pause().resume();
        waitUntil(() -> texts(list(g.get()), R.id.tv_name).equals(asList("Marta", "Ana")));
    }

    @Test
    public void searchGroupAskToEnterAndLeave() {
        group(user("Marta", "m17@x.com"), "Amigos da Firma 17");
        // Carla only signs up here; main() signs her in.
        signUp("Carla", "c17@x.com");
        MainActivity main = main("c17@x.com");
        main.findViewById(R.id.bt_buscar_grupos).performClick();
        SearchGroupsActivity s = next(main, SearchGroupsActivity.class).get();
        EditText q = s.findViewById(R.id.search_friends_edit_text);
        ListView lv = s.findViewById(R.id.friends_list_view);
        // The lower-case query "firma 17" must match "Amigos da Firma 17".
        q.setText("firma 17");
        q.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> lv.getAdapter() != null);
        assertEquals(asList("Amigos da Firma 17"), texts(lv, R.id.tv_title));
        assertEquals(asList("entrar"), texts(lv, R.id.tv_button));

        // Each reply installs a new adapter, so a changed adapter identity marks the reply.
        ListAdapter before = lv.getAdapter();
        lv.performItemClick(null, 0, 0);
        waitUntil(() -> lv.getAdapter() != before);
        assertEquals("Solicitação de entrada no grupo Amigos da Firma 17 realizada com sucesso", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("sair"), texts(lv, R.id.tv_button));
        assertEquals(asList("Aguardando moderação"), texts(lv, R.id.tv_subtitle));

        ListAdapter asked = lv.getAdapter();
        lv.performItemClick(null, 0, 0);
        waitUntil(() -> lv.getAdapter() != asked);
        assertEquals("Solicitação de saída do grupo Amigos da Firma 17 realizada com sucesso", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("entrar"), texts(lv, R.id.tv_button));

        // A query with no match ends with an empty adapter and a toast.
        q.setText("nenhum 17");
        q.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> lv.getAdapter().getCount() == 0);
        assertEquals("Não foi encontrado nenhum grupo.", ShadowToast.getTextOfLatestToast());

        // After logout, a search must not leave the refresh spinner running.
        AsApplication.getInstance().logout();
        q.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(((SwipeRefreshLayout) s.findViewById(R.id.srl)).isRefreshing());
    }

    @Test
    public void wallPostAndRead() {
        User.UserDados m = user("Marta", "m18@x.com"), a = user("Ana", "a18@x.com");
        String id = group(m, "Grupo 18", a);
        // Ana's message is posted through RequestManager before the wall is opened.
        ok((Callback<ResponseDefault> c) -> RequestManager.sendMessage(a.access_token, id, "Oi, pessoal!", c));
        GrupoActivity g = open("m18@x.com", "Grupo 18").get();
        click(g, R.id.b_mural);
        MuralActivity mu = next(g, MuralActivity.class).get();
        ListView lv = mu.findViewById(R.id.lv_msg);
        waitUntil(() -> texts(lv, R.id.tv_message).size() == 1);
        EditText et = mu.findViewById(R.id.et_msg);
        et.setText("Olá a todos");
        mu.findViewById(R.id.b_send).performClick();
        waitUntil(() -> texts(lv, R.id.tv_message).size() == 2);
        assertEquals(asList("Oi, pessoal!", "Olá a todos"), texts(lv, R.id.tv_message));
        // Ana's message shows her name, while the moderator's own message shows an empty name.
        assertEquals(asList("Ana", ""), texts(lv, R.id.tv_name));
        // The row read at adapter position 2 hides its name view entirely.
        assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_name).getVisibility());
        // The input is cleared after a successful send.
        assertEquals("", et.getText().toString());
        et.setText("Pelo teclado");
        // The keyboard send action posts like the button does.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitUntil(() -> texts(lv, R.id.tv_message).size() == 3);

        // Text made only of spaces is not sent: the error toast shows, the input keeps its text
        // and the count stays at 3.
        et.setText("   ");
        mu.findViewById(R.id.b_send).performClick();
        waitUntil(() -> "Houve um erro ao enviar a mensagem".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("   ", et.getText().toString());
        assertEquals(3, texts(lv, R.id.tv_message).size());
    }

    @Test
    public void memberGiftList() {
        User.UserDados m = user("Marta", "m19@x.com"), a = user("Ana", "a19@x.com"), b = user("Bruno", "b19@x.com");
        group(m, "Grupo 19", a, b);
        // Ana's gift note and gift "1" are set up through requests; the list later shows that
        // gift's title.
        ok((Callback<ResponseDefault> c) -> RequestManager.updateGiftMessage(a.access_token, "Gosto de livros", c));
        ok((Callback<ResponseDefault> c) -> RequestManager.addGift(a.access_token, "1", c));
        GrupoActivity g = open("m19@x.com", "Grupo 19").get();

        // Position 2 is Ana: the header is 0, Marta is 1 and Bruno is 3.
        tap(g, 2);
        ListaPresentesUsuarioActivity la = next(g, ListaPresentesUsuarioActivity.class).get();
        assertEquals("Ana", la.getTitle().toString());
        ListView lv = la.findViewById(R.id.lv);
        waitUntil(() -> texts(lv, R.id.tv_name).equals(asList("Romance clássico em capa dura")));
        assertEquals(asList("Gosto de livros"), texts(lv, R.id.tv_user_gifts_info));

        tap(g, 3);
        next(g, ListaPresentesUsuarioActivity.class);
        waitUntil(() -> "Bruno não tem presentes na lista.".equals(ShadowToast.getTextOfLatestToast()));

        // Built without an intent, the screen shows the signed-in user's own list, which is empty.
        started.add(Robolectric.buildActivity(ListaPresentesUsuarioActivity.class).setup());
        waitUntil(() -> "Você não tem presentes na lista.".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static User.UserDados user(String nome, String email) {
        signUp(nome, email);
        ResponseUser r = ok((Callback<ResponseUser> c) -> RequestManager.autenticationWithEmailAndPassword(email, "senha123", c));
        // The returned dados carry the access_token and id that group() and the requests use.
        return r.dados;
    }

    /** Moderator m creates the group; each member asks to enter and m accepts. */
    private static String group(User.UserDados m, String nome, User.UserDados... members) {
        NewGroup n = new NewGroup();
        n.access_token = m.access_token;
        n.nome = nome;
        n.valor_minimo = 20;
        n.valor_maximo = 50;
        n.data_sorteio = "2030-12-01";
        // ok returns the reply, whose dados.id is the new group's id.
        String id = ok((Callback<ResponseGroup> c) -> RequestManager.createGroup(n, c)).dados.id;
        for (User.UserDados u : members) {
            ok((Callback<ResponseDefault> c) -> RequestManager.convidarGrupo(u.access_token, id, c));
            ok((Callback<ResponseDefault> c) -> RequestManager.acceptInviteGroup(m.access_token, id, u.id, c));
        }
        return id;
    }

    @SuppressWarnings("unchecked")
    private MainActivity main(String email) {
        // The controller is recorded so closeScreens can tear it down.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, signIn(email)).setup();
        started.add(c);
        return c.get();
    }

    /** Signs in and taps the group in "Meus grupos"; the group screen's members are loaded. */
    private ActivityController<GrupoActivity> open(String email, String nome) {
        MainActivity main = main(email);
        ListView lv = main.findViewById(R.id.lv);
        waitUntil(() -> lv.getAdapter() != null);
        // Every row whose name matches is clicked, and no exact match leaves next() waiting with
        // nothing to find.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (nome.equals(((Grupos.GrupoShort) lv.getAdapter().getItem(i)).nome_grupo)) lv.performItemClick(null, i, i);
        }
        ActivityController<GrupoActivity> g = next(main, GrupoActivity.class);
        // More than one row means the header plus at least one loaded member.
        waitUntil(() -> list(g.get()).getCount() > 1);
        return g;
    }

    private <A extends Activity> ActivityController<A> next(Activity from, Class<A> type) {
        Intent[] intent = new Intent[1];
        // The lambda polls the shadow's started-activity queue; each call takes one intent off it,
        // so each start can be read only once.
        waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        ActivityController<A> c = Robolectric.buildActivity(type, intent[0]).setup();
        started.add(c);
        return c;
    }

    private static ListView list(GrupoActivity g) {
        return g.findViewById(R.id.lv);
    }

    private static View header(GrupoActivity g) {
        // Position 0 of the HeaderViewListAdapter is the header, where the group details and
        // buttons live.
        return ((HeaderViewListAdapter) list(g).getAdapter()).getView(0, null, list(g));
    }

    private static void click(GrupoActivity g, int id) {
        header(g).findViewById(id).performClick();
    }

    private static String text(GrupoActivity g, int id) {
        return ((TextView) header(g).findViewById(id)).getText().toString();
    }

    /** Taps the member row at the list position (the header is 0). */
    private static void tap(GrupoActivity g, int position) {
        View row = list(g).getAdapter().getView(position, null, list(g));
        // A DOWN then UP at (5, 5) is sent straight to the row as a tap, without going through
        // performItemClick.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The texts of the view id in each row of the list, rows without it left out. */
    private static List<String> texts(ListView lv, int id) {
        List<String> l = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        // A null adapter yields an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TextView t = a.getView(i, null, lv).findViewById(id);
            if (t != null) l.add(t.getText().toString());
        }
        return l;
    }
}
