/*
 * Robolectric tests that drive the group screens of the app against replies from RequestManager.
 * Users, groups and memberships are set up through RequestManager by the helpers user, createGroup
 * and join, and the tests never touch the UI for that. MainActivity is then started signed in, and
 * the tests poll with waitUntil until the asynchronous list loads arrive. main feeds groupList or
 * openGroup, which use tap to read the next started intent and build GrupoActivity from it. The
 * dialog helpers click a button, idle the main looper and act on ShadowDialog's latest dialog, so
 * a dialog must be opened before it is read.
 */
package br.com.jc.android.amigosecreto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.activities.CriarGrupoActivity;
import br.com.jc.android.amigosecreto.activities.GrupoActivity;
import br.com.jc.android.amigosecreto.activities.MainActivity;
import br.com.jc.android.amigosecreto.models.Grupo;
import br.com.jc.android.amigosecreto.models.Grupos;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.models.grupo.NewGroup;
import br.com.jc.android.amigosecreto.models.ws.ResponseGroup;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GroupJobsTest extends AppTest {

    @Test
    public void myGroupsListsSubtitlesOpensAndReloads() {
        // user returns {token, id, email, nome}, so index 0 is the access token used by the
        // requests below.
        String[] ana = user("Ana", "ana9@x.com"), bia = user("Bia", "bia9@x.com");
        createGroup(ana[0], "Trabalho");
        String familia = createGroup(bia[0], "Familia");
        // Ana asks to enter Bia's group with her own token and nobody accepts, so Ana's list shows
        // it as waiting for moderation.
        ok(cb -> RequestManager.convidarGrupo(ana[0], familia, cb));
        MainActivity main = main("ana9@x.com");
        // Two rows are expected: the group Ana moderates plus the pending one.
        ListView lv = groupList(main, 2);
        // getView with a null convertView builds a fresh row for the position found by name, so
        // the order the server returns does not matter.
        View mod = lv.getAdapter().getView(indexOf(lv, "Trabalho"), null, lv);
        assertEquals("Moderador: Você", text(mod, R.id.tv_subtitle));
        assertEquals(View.INVISIBLE, mod.findViewById(R.id.tv_button).getVisibility());
        View waiting = lv.getAdapter().getView(indexOf(lv, "Familia"), null, lv);
        assertEquals("Aguardando moderação", text(waiting, R.id.tv_subtitle));
        assertEquals("sair", text(waiting, R.id.tv_button));
        // Only the intent is checked here; tap does not build the group screen.
        Intent opened = tap(main, lv, "Trabalho");
        assertEquals("Trabalho", ((Grupo) opened.getSerializableExtra(Grupo.class.getName())).dados.nome);
        // A third group is created on the server and the refresh broadcast is sent, after which
        // the open list must grow to 3 rows.
        createGroup(ana[0], "Vizinhos");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Constants.BROADCAST_ACTION_REFRESH_GROUPS));
        waitUntil(() -> lv.getAdapter().getCount() == 3);
    }

    /**
     * Each refused() call clicks create and compares the latest toast, so the order follows the
     * checks: name, raffle date, event after raffle, minimum, maximum, maximum above minimum.
     */
    @Test
    public void createGroupRefusalsThenValid() {
        user("Caio", "caio10@x.com");
        MainActivity main = main("caio10@x.com");
        ListView lv = groupList(main, 0);
        main.findViewById(R.id.bt_criar_grupo).performClick();
        // The click only records the intent, so the screen is built from it here.
        CriarGrupoActivity criar = Robolectric.buildActivity(CriarGrupoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        refused(criar, "Favor inserir o nome do grupo.");
        ((EditText) criar.findViewById(R.id.et_name)).setText("Natal");
        refused(criar, "Favor inserir a data do sorteio.");
        // DatePickerDialog months are zero-based, so 11 is December; the group screen later shows
        // 24/12/2030.
        pickDate(criar, R.id.b_date_raffle, 2030, 11, 20);
        // An event on the 19th before a raffle on the 20th must be refused.
        pickDate(criar, R.id.b_date_event, 2030, 11, 19);
        refused(criar, "O sorteio deve ser realizado antes da confraternização.");
        pickDate(criar, R.id.b_date_event, 2030, 11, 24);
        refused(criar, "Favor inserir o valor mínimo do presente.");
        // pickPrice clicks a list item by index; 4 for both ends gives equal values and the
        // "maximum above minimum" refusal, while 8 for the maximum later shows as R$ 100,00 to R$
        // 200,00.
        pickPrice(criar, R.id.b_price_low, 4);
        refused(criar, "Favor inserir o valor máximo do presente.");
        pickPrice(criar, R.id.b_price_high, 4);
        refused(criar, "O valor máximo deve ser maior que o mínimo.");
        pickPrice(criar, R.id.b_price_high, 8);
        // The cast relies on the time button opening a TimePickerDialog.
        TimePickerDialog time = (TimePickerDialog) open(criar, R.id.b_time_event);
        time.updateTime(20, 30);
        press(time);
        ((EditText) criar.findViewById(R.id.et_location)).setText("Casa da Ana");
        // The first create attempt runs inside failing(true, …) and must end with the
        // connection-error toast; the same click after it is expected to succeed.
        failing(true, () -> {
            criar.findViewById(R.id.b_criar).performClick();
            waitUntil(() -> ShadowToast.showedToast("Não foi possível criar o grupo. Por favor, verifique a sua conexão com a internet e tente novamente."));
        });
        criar.findViewById(R.id.b_criar).performClick();
        // The one-element array lets the lambda store the intent while waitUntil polls.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(criar).getNextStartedActivity()) != null);
        GrupoActivity grupo = Robolectric.buildActivity(GrupoActivity.class, next[0]).setup().get();
        assertEquals("Data do evento: 24/12/2030", text(grupo, R.id.tv_data_evento));
        assertEquals("Horário: 20:30", text(grupo, R.id.tv_horario_evento));
        assertEquals("Local: Casa da Ana", text(grupo, R.id.tv_local));
        assertEquals("Valor: R$ 100,00 a R$ 200,00", text(grupo, R.id.tv_valores));
        // The main list, still alive behind the new screens, is expected to pick up the new group.
        waitUntil(() -> lv.getAdapter() != null && indexOf(lv, "Natal") >= 0);
    }

    /**
     * Each picker is opened and then the screen is recreated; after idling, no fragments may
     * remain in the new activity.
     */
    @Test
    public void pickersCloseWhenTheScreenIsRecreated() {
        ActivityController<CriarGrupoActivity> criar = Robolectric.buildActivity(CriarGrupoActivity.class).setup();
        for (int button : new int[] {R.id.b_date_raffle, R.id.b_time_event}) {
            open(criar.get(), button);
            // recreate swaps the activity, so criar.get() returns the new one on the next loop
            // turn.
            criar.recreate();
            // Idling runs the posted fragment work before the fragment list is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(criar.get().getSupportFragmentManager().getFragments().isEmpty());
        }
    }

    @Test
    public void groupShowsDetailsAndMembersWithModerator() {
        String[] dani = user("Dani", "dani11@x.com"), edu = user("Edu", "edu11@x.com");
        String id = createGroup(dani[0], "Amigos");
        join(edu, dani[0], id);
        // openGroup waits for members + 1 rows because position 0 of the member list is a header.
        GrupoActivity grupo = openGroup(main("dani11@x.com"), "Amigos", 2);
        assertEquals("Amigos", text(grupo, R.id.tv_nome));
        assertEquals("Moderador: Dani", text(grupo, R.id.tv_moderador));
        // The "2030-12-01" raffle date from createGroup is shown as 01/12/2030.
        assertEquals("Data do sorteio: 01/12/2030", text(grupo, R.id.tv_data_sorteio));
        ListView lv = grupo.findViewById(R.id.lv);
        // Rows 1 and 2 are the members, after the header.
        for (int i = 1; i <= 2; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            boolean isDani = "Dani".equals(text(row, R.id.tv_name));
            // Both rows carry the "Moderador" text, but only Dani's shows it; Edu's is GONE.
            assertEquals(isDani ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_subtitle).getVisibility());
            assertEquals("Moderador", text(row, R.id.tv_subtitle));
        }
    }

    @Test
    public void editGroupSavesAndShowsNewValues() {
        String[] fabi = user("Fabi", "fabi12@x.com");
        createGroup(fabi[0], "Antigo");
        MainActivity main = main("fabi12@x.com");
        GrupoActivity grupo = openGroup(main, "Antigo", 1);
        grupo.findViewById(R.id.b_editar).performClick();
        // The for-result record keeps the request so its result can be fed back by hand.
        ShadowActivity.IntentForResult edit = shadowOf(grupo).getNextStartedActivityForResult();
        CriarGrupoActivity criar = Robolectric.buildActivity(CriarGrupoActivity.class, edit.intent).setup().get();
        ((EditText) criar.findViewById(R.id.et_name)).setText("Novo");
        ((EditText) criar.findViewById(R.id.et_location)).setText("Parque");
        // Index 12 sets the maximum to 300, while the minimum stays 50 from createGroup, giving
        // "R$ 50,00 a R$ 300,00".
        pickPrice(criar, R.id.b_price_high, 12);
        shadowOf(criar).clickMenuItem(R.id.action_ok);
        waitUntil(criar::isFinishing);
        // Robolectric does not pass results between activities built separately, so the result
        // code and intent are delivered to grupo here.
        shadowOf(grupo).receiveResult(edit.intent, shadowOf(criar).getResultCode(), shadowOf(criar).getResultIntent());
        assertEquals("Novo", text(grupo, R.id.tv_nome));
        assertEquals("Local: Parque", text(grupo, R.id.tv_local));
        assertEquals("Valor: R$ 50,00 a R$ 300,00", text(grupo, R.id.tv_valores));
        // The main list behind the group screen must also show the new name.
        ListView lv = main.findViewById(R.id.lv);
        waitUntil(() -> indexOf(lv, "Novo") >= 0);
    }

    @Test
    public void drawGivesEachMemberAnotherMember() {
        String[] gil = user("Gil", "gil13@x.com"), hugo = user("Hugo", "hugo13@x.com"), iris = user("Iris", "iris13@x.com");
        String id = createGroup(gil[0], "Sorteio");
        join(hugo, gil[0], id);
        join(iris, gil[0], id);
        // Before the draw, a member's screen hides b_meu_amigo.
        GrupoActivity before = openGroup(main("hugo13@x.com"), "Sorteio", 3);
        assertEquals(View.GONE, before.findViewById(R.id.b_meu_amigo).getVisibility());
        GrupoActivity mod = openGroup(main("gil13@x.com"), "Sorteio", 3);
        // The moderator confirms the draw through the positive button of its dialog.
        confirm(mod, R.id.b_sortear);
        waitUntil(() -> "Sorteio realizado".equals(text(mod, R.id.tv_sorteado)));
        Set<String> drawn = new HashSet<>();
        for (String[] u : Arrays.asList(gil, hugo, iris)) {
            // u[2] is the email, so each member signs in in turn.
            GrupoActivity grupo = openGroup(main(u[2]), "Sorteio", 3);
            // The previous dialog is kept so a new one can be told apart once the reply arrives.
            Dialog before0 = ShadowDialog.getLatestDialog();
            grupo.findViewById(R.id.b_meu_amigo).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() != before0);
            String friend = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
            // u[3] is the member's own name, and nobody may draw themselves.
            assertNotEquals(u[3], friend);
            assertTrue(Arrays.asList("Gil", "Hugo", "Iris").contains(friend));
            drawn.add(friend);
        }
        // Three different names for three members means each member is drawn exactly once.
        assertEquals(3, drawn.size());
    }

    @Test
    public void moderatorRemovesMemberBySwipeThenDeletesGroup() {
        String[] jo = user("Jo", "jo14@x.com"), kai = user("Kai", "kai14@x.com"), leo = user("Leo", "leo14@x.com");
        String id = createGroup(jo[0], "Turma");
        join(kai, jo[0], id);
        join(leo, jo[0], id);
        MainActivity main = main("jo14@x.com");
        GrupoActivity grupo = openGroup(main, "Turma", 3);
        ListView lv = grupo.findViewById(R.id.lv);
        // The search starts at 1 to skip the header.
        int pos = 1;
        while (!"Kai".equals(((User.UserDados) lv.getItemAtPosition(pos)).nome)) pos++;
        // setSelection scrolls Kai's row into view and the idle lays it out; the child index is
        // the position minus the first visible position.
        lv.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        // A horizontal drag from x 20 to x 170, then a one-second pause, then a plain tap at x 20;
        // after these the list must drop to 3 rows: the header, Jo and Leo.
        touch(row, 20, 170);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(row, 20, 20);
        waitUntil(() -> lv.getAdapter().getCount() == 3);
        for (int i = 1; i < 3; i++) assertNotEquals("Kai", ((User.UserDados) lv.getItemAtPosition(i)).nome);
        confirm(grupo, R.id.b_excluir);
        // Confirming the deletion closes the group screen.
        waitUntil(grupo::isFinishing);
        ListView mine = main.findViewById(R.id.lv);
        // The moderator's main list ends with no adapter, since no group is left.
        waitUntil(() -> mine.getAdapter() == null);
        // The former member Leo must also see an empty list.
        groupList(main("leo14@x.com"), 0);
    }

    /** Signs a user up and in; returns {token, id, email, nome}. */
    private static String[] user(String nome, String email) {
        // The session read below holds the user signed in last, so it must be read right after
        // signUpAndIn.
        signUpAndIn(nome, email);
        return new String[] {session().getAccessToken(), session().getUserId(), email, nome};
    }

    private static br.com.jc.android.amigosecreto.models.Session session() {
        return AsApplication.getInstance().getSession();
    }

    private static MainActivity main(String email) {
        // signIn(email) provides the intent that MainActivity starts with.
        return Robolectric.buildActivity(MainActivity.class, signIn(email)).setup().get();
    }

    /**
     * Every group gets the raffle date 2030-12-01 and prices 50 to 100, which the tests above read
     * back.
     */
    private static String createGroup(String token, String nome) {
        NewGroup g = new NewGroup();
        g.access_token = token;
        g.nome = nome;
        g.data_sorteio = "2030-12-01";
        g.valor_minimo = 50;
        g.valor_maximo = 100;
        ResponseGroup r = reply(cb -> RequestManager.createGroup(g, cb));
        return r.dados.id;
    }

    /**
     * The member asks to enter with their own token, then the moderator accepts them by their id
     * (index 1).
     */
    private static void join(String[] member, String modToken, String id) {
        ok(cb -> RequestManager.convidarGrupo(member[0], id, cb));
        ok(cb -> RequestManager.acceptInviteGroup(modToken, id, member[1], cb));
    }

    private static ListView groupList(MainActivity main, int count) {
        ListView lv = main.findViewById(R.id.lv);
        // With no groups the adapter may never be set, so the visible empty view is awaited
        // instead.
        if (count == 0) {
            waitUntil(() -> main.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        } else {
            waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        }
        return lv;
    }

    private static int indexOf(ListView lv, String nome) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Items are read as Grupos.GrupoShort and matched on nome_grupo; -1 means no match,
            // and a caller passing it on fails in getView.
            if (nome.equals(((Grupos.GrupoShort) lv.getAdapter().getItem(i)).nome_grupo)) return i;
        }
        return -1;
    }

    private static Intent tap(MainActivity main, ListView lv, String nome) {
        int i = indexOf(lv, nome);
        // The item click gets a freshly built row, with position and id both set to i.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The tap must start GrupoActivity and no other screen.
        assertEquals(GrupoActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static GrupoActivity openGroup(MainActivity main, String nome, int members) {
        ListView lv = main.findViewById(R.id.lv);
        waitUntil(() -> lv.getAdapter() != null && indexOf(lv, nome) >= 0);
        GrupoActivity grupo = Robolectric.buildActivity(GrupoActivity.class, tap(main, lv, nome)).setup().get();
        ListView list = grupo.findViewById(R.id.lv);
        // The count covers the header plus every member, so loading is done only once all rows are
        // in.
        waitUntil(() -> list.getAdapter().getCount() == members + 1);
        return grupo;
    }

    private static String text(Object in, int id) {
        // Accepts a View or an Activity; anything else fails on the cast.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void refused(CriarGrupoActivity criar, String message) {
        criar.findViewById(R.id.b_criar).performClick();
        // The latest toast is compared, so a click that shows no new toast would be checked
        // against the previous one.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static Dialog open(android.app.Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Idling runs the click's posted work so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void pickDate(CriarGrupoActivity criar, int button, int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) open(criar, button);
        d.updateDate(year, month, day);
        press(d);
    }

    private static void pickPrice(CriarGrupoActivity criar, int button, int index) {
        shadowOf((AlertDialog) open(criar, button)).clickOnItem(index);
    }

    private static void confirm(GrupoActivity grupo, int button) {
        press((AlertDialog) open(grupo, button));
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the dialog's listener and its posted work run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View row, float from, float to) {
        // All three events share the down time t, with the move at t + 50 and the up at t + 100 on
        // row y 10; when from equals to, the move is skipped, giving a tap.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        if (from != to) row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }
}
