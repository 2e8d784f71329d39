/*
 * Tests SearchGroupsAdapter's row text, color and button for each group state, and GrupoAdapter's
 * swipe-to-reveal rows through synthetic touch events. members() puts a two-member list into a
 * real ListView on the shared host activity and idles the looper so rows exist before gestures are
 * sent. swipe() sends down, move and up at one height, then idles so row animations finish before
 * positions are checked.
 */
package br.com.jc.android.amigosecreto.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.Grupo;
import br.com.jc.android.amigosecreto.models.GruposBusca;
import br.com.jc.android.amigosecreto.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupAdaptersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void groupRowsSubtitleAndButtonFollowRoleApprovalAndDraw() {
        // Arguments are moderator, approved and drawn flags, in that order.
        GruposBusca busca = new GruposBusca();
        busca.dados = Arrays.asList(grupo("S", "S", null), grupo("N", "N", null), grupo("N", null, null),
                grupo("N", "S", null), grupo("S", "S", "S"), grupo("N", null, "S"));
        SearchGroupsAdapter adapter = new SearchGroupsAdapter(activity, busca);
        // Row 0 is the user's own moderated group; row 1 is awaiting approval ("sair"); row 2 has
        // no request yet ("entrar"); row 3 is an approved member; rows 4 and 5 add the drawn
        // suffix and never show a button.
        String[][] expected = {{"Moderador: Você", null}, {"Aguardando moderação", "sair"}, {"Moderador: Ana", "entrar"},
                {"Moderador: Ana", null}, {"Moderador: Ana (Sorteio já realizado)", null}, {"Moderador: Ana (Sorteio já realizado)", null}};
        // min(i, 2) selects the color: row 0 uses the first, row 1 the second, rows 2 to 5 the
        // gray one.
        int[] colors = {Color.rgb(238, 90, 0), Color.rgb(197, 26, 27), Color.rgb(128, 128, 128)};
        View row = null;
        // Walks backwards while reusing one row view, so each state must reset what the previous
        // state set, such as visibility.
        for (int i = 5; i >= 0; i--) {
            row = adapter.getView(i, row, null);
            TextView subtitle = row.findViewById(R.id.tv_subtitle), button = row.findViewById(R.id.tv_button);
            assertEquals(expected[i][0], subtitle.getText().toString());
            assertEquals(colors[Math.min(i, 2)], subtitle.getCurrentTextColor());
            assertEquals(expected[i][1] == null ? View.INVISIBLE : View.VISIBLE, button.getVisibility());
            if (expected[i][1] != null) assertEquals(expected[i][1], button.getText().toString());
        }
    }

    @Test
    public void swipeOpensOnlyAnotherMembersRowRightwardForModerator() {
        ListView member = members(false, new ArrayList<>());
        // A rightward drag of 150 px; a non-moderator cannot open any row.
        swipe(row(member, 1), 20, 170);
        assertEquals(0f, front(member, 1).getX(), 0);
        ListView moderator = members(true, new ArrayList<>());
        // The moderator's own row does not open, and a leftward drag does not open another
        // member's row.
        swipe(row(moderator, 0), 20, 170);
        swipe(row(moderator, 1), 170, 20);
        assertEquals(0f, front(moderator, 0).getX(), 0);
        assertEquals(0f, front(moderator, 1).getX(), 0);
        swipe(row(moderator, 1), 20, 170);
        // A rightward drag opens Bia's row by exactly the button width.
        assertEquals(width(), front(moderator, 1).getX(), 0);
    }

    @Test
    public void tapOpensMemberOnClosedRowAndOnOpenRowClosesOrRemovesOnButton() {
        List<String> calls = new ArrayList<>();
        ListView lv = members(true, calls);
        // A 3 px move still counts as a tap on a closed row and reports the front click.
        swipe(row(lv, 1), 20, 23);
        assertEquals(Arrays.asList("front Bia"), calls);
        swipe(row(lv, 1), 20, 170);
        // A tap past the button width on an open row closes it without any callback.
        swipe(row(lv, 1), width() + 50, width() + 50);
        assertEquals(0f, front(lv, 1).getX(), 0);
        swipe(row(lv, 1), 20, 170);
        // A tap at x=20 on an open row falls inside the revealed button, reporting "left Bia" and
        // closing the row.
        swipe(row(lv, 1), 20, 20);
        assertEquals(Arrays.asList("front Bia", "left Bia"), calls);
        assertEquals(0f, front(lv, 1).getX(), 0);
    }

    private static Grupo.GrupoDados grupo(String moderador, String aprovado, String sorteado) {
        Grupo.GrupoDados g = new Grupo.GrupoDados();
        g.nome = "Grupo";
        g.nome_moderador = "Ana";
        g.moderador = moderador;
        g.aprovado = aprovado;
        g.sorteado = sorteado;
        return g;
    }

    private static User.UserDados user(String id, String nome, String moderador) {
        User.UserDados u = new User.UserDados();
        u.id = id;
        u.nome = nome;
        u.moderador = moderador;
        return u;
    }

    private ListView members(boolean isModerator, List<String> calls) {
        User.UserDados me = user("1", "Ana", isModerator ? "S" : "N");
        GrupoAdapter adapter = new GrupoAdapter(activity, me, isModerator);
        // The other member's moderator flag is the opposite of the current user's.
        adapter.setUsers(Arrays.asList(me, user("2", "Bia", isModerator ? "N" : "S")));
        adapter.setOnClickListener(new GrupoAdapter.OnClickListener() {
            @Override
            public void onClickFront(User.UserDados userDados) {
                calls.add("front " + userDados.nome);
            }

            @Override
            public void onClickLeft(User.UserDados userDados) {
                calls.add("left " + userDados.nome);
            }
        });
        ListView lv = new ListView(activity);
        lv.setAdapter(adapter);
        activity.setContentView(lv);
        shadowOf(Looper.getMainLooper()).idle();
        return lv;
    }

    private static View row(ListView lv, int i) {
        return lv.getChildAt(i);
    }

    private static View front(ListView lv, int i) {
        return row(lv, i).findViewById(R.id.rl_front);
    }

    private float width() {
        return activity.getResources().getDimension(R.dimen.swipe_button_width_grupo);
    }

    private static void swipe(View row, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // All events use y=10 and a 50 ms step, so only the horizontal distance decides between a
        // tap and a swipe.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
