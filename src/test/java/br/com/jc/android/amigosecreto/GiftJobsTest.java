/*
 * Robolectric tests for the gift screens: the user's own list and its message, the top, store,
 * category and price tabs, adding and removing gifts, dialing and the picture dialog, plus expired
 * tokens and failing requests. openGifts starts MainActivity from a sign-in intent, opens drawer
 * item 1 and keeps the activity in main, which later checks read started intents from. Lists are
 * read through their adapters. row builds a fresh row view to read or tap, gift finds a position
 * by name, and page and list wait for child fragments and their ListView before use.
 */
package br.com.jc.android.amigosecreto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.activities.ListaPresentesActivity;
import br.com.jc.android.amigosecreto.activities.ListaPresentesPorValorActivity;
import br.com.jc.android.amigosecreto.activities.MainActivity;
import br.com.jc.android.amigosecreto.fragments.ImageDialogFragment;
import br.com.jc.android.amigosecreto.fragments.ListaCategoriasFragment;
import br.com.jc.android.amigosecreto.fragments.ListaLojasFragment;
import br.com.jc.android.amigosecreto.fragments.ListaPresentesFragment;
import br.com.jc.android.amigosecreto.fragments.MeusPresentesFragment;
import br.com.jc.android.amigosecreto.fragments.PresentesPorValorFragment;
import br.com.jc.android.amigosecreto.models.Presente;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GiftJobsTest extends AppTest {

    /**
     * Set by openGifts. The tap checks read the intents started from it.
     */
    private MainActivity main;

    @Test
    public void editAndSendListMessage() {
        // A new user has no gifts, so the empty hint shows and the my-list link stays hidden until
        // something is saved.
        View v = openGifts(signUpAndIn("Ana", "ana20@x.com")).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_no_gifts).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ll_my_list).getVisibility());
        v.findViewById(R.id.ll_not_found).performClick();
        v.findViewById(R.id.tv_gift_message).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText("Prefiro livros");
        // The dialog's text must appear in tv_gift_message. The send tap then saves it, after
        // which the my-list link must be visible.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Prefiro livros".equals(text(v, R.id.tv_gift_message)));
        v.findViewById(R.id.tv_send_gift_message).performClick();
        waitUntil(() -> ShadowToast.showedToast("Mensagem da lista atualizada com sucesso."));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_my_list).getVisibility());
        v.findViewById(R.id.ll_my_list).performClick();
        assertEquals(ListaPresentesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Replaces the session token with one the server rejects, so the next send must report an
        // expired session.
        AsApplication.getInstance().getSession().dados.access_token = "vencido";
        v.findViewById(R.id.tv_send_gift_message).performClick();
        waitUntil(() -> ShadowToast.showedToast("Sessão expirada. Faça o login novamente."));
        // Signing in again and reopening the section shows that the message was kept on the
        // server.
        View again = openGifts(signIn("ana20@x.com")).getView();
        assertEquals("Prefiro livros", text(again, R.id.tv_gift_message));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_my_list).getVisibility());
    }

    @Test
    public void myListRemoveGifts() {
        signUpAndIn("Bia", "bia21@x.com");
        String token = AsApplication.getInstance().getSession().getAccessToken();
        // Data is set up directly through RequestManager with the token, and a new sign-in then
        // loads it into the screen.
        ok(cb -> RequestManager.addGift(token, "1", cb));
        ok(cb -> RequestManager.addGift(token, "24", cb));
        ok(cb -> RequestManager.updateGiftMessage(token, "Tamanho M", cb));
        MeusPresentesFragment f = openGifts(signIn("bia21@x.com"));
        waitUntil(() -> f.getView().findViewById(R.id.ll_my_list).getVisibility() == View.VISIBLE);
        f.getView().findViewById(R.id.ll_my_list).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(4, i.getIntExtra(ListaPresentesActivity.LIST_TYPE_EXTRA, -1));
        ActivityController<ListaPresentesActivity> screen = Robolectric.buildActivity(ListaPresentesActivity.class, i).setup();
        // After recreate, the screen must hold exactly one ListaPresentesFragment, not a restored
        // one plus a new one.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(ListaPresentesFragment.class::isInstance).count());
        ListView lv = list(screen.get());
        // Three rows: the two added gifts plus a row at position 2 that shows the saved message.
        // Rows for the user's own gifts offer Remover.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        assertEquals("Tamanho M", text(row(lv, 2), R.id.tv_user_gifts_info));
        assertEquals("Remover", text(row(lv, 0), R.id.tv_add));
        // Each removal reloads the list, going from 3 rows to 2 and then to 1. Removing the last
        // gift shows the empty-list toast.
        row(lv, gift(lv, "Romance clássico em capa dura")).findViewById(R.id.tv_add).performClick();
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("Meias divertidas", ((Presente) lv.getAdapter().getItem(0)).pro_nome);
        row(lv, 0).findViewById(R.id.tv_add).performClick();
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertTrue(ShadowToast.showedToast("Você não tem presentes na lista."));
    }

    @Test
    public void browseTabsAddDialAndPicture() {
        MeusPresentesFragment f = openGifts(signUpAndIn("Caio", "caio22@x.com"));
        ListView top = list(page(f, ListaPresentesFragment.class));
        // The top tab lists 25 gifts once loaded.
        waitUntil(() -> top.getAdapter() != null && top.getAdapter().getCount() == 25);
        View caneca = row(top, gift(top, "Caneca de cerâmica"));
        assertEquals("Adicionar", text(caneca, R.id.tv_add));
        caneca.findViewById(R.id.tv_add).performClick();
        waitUntil(() -> ShadowToast.showedToast("Presente adicionado com sucesso."));
        // An added gift moves to position 0, and its button reads Adicionado.
        waitUntil(() -> gift(top, "Caneca de cerâmica") == 0);
        assertEquals("Adicionado", text(row(top, 0), R.id.tv_add));
        row(top, 0).findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(21) 25551020", dial.getDataString());
        row(top, 0).findViewById(R.id.wciv_picture).performClick();
        // The picture opens a dialog fragment in the framework fragment manager. Pending
        // transactions are run so it can be found by tag, and its argument must equal the gift's
        // pro_imagem.
        main.getFragmentManager().executePendingTransactions();
        ImageDialogFragment image = (ImageDialogFragment) main.getFragmentManager().findFragmentByTag(ImageDialogFragment.KEY);
        assertEquals(((Presente) top.getAdapter().getItem(0)).pro_imagem, image.getArguments().getString(ImageDialogFragment.IMAGE));

        tab(f, "Lojas");
        ListView lojas = list(page(f, ListaLojasFragment.class));
        waitUntil(() -> lojas.getAdapter() != null);
        // One-letter header rows are interleaved with the store rows, so the second store is at
        // position 3.
        assertEquals("[A, Ateliê Estilo & Cia, C, Casa Aconchego Utilidades, L, Livraria Página Viva, P, Ponto Digital Eletrônicos]", texts(lojas));
        lojas.performItemClick(row(lojas, 3), 3, 3);
        ListView casa = opened("Casa Aconchego Utilidades", 6);
        // The gift added on the top tab must show as added in the store list too, and a gift that
        // was not added must still offer Adicionar.
        assertEquals("Adicionado", text(row(casa, gift(casa, "Caneca de cerâmica")), R.id.tv_add));
        assertEquals("Adicionar", text(row(casa, gift(casa, "Vela aromática")), R.id.tv_add));

        tab(f, "Categorias");
        ListView categorias = list(page(f, ListaCategoriasFragment.class));
        waitUntil(() -> categorias.getAdapter() != null);
        assertEquals("[Brinquedos e Jogos, Casa e Decoração, Eletrônicos, Livros, Moda e Acessórios]", texts(categorias));
        categorias.performItemClick(row(categorias, 0), 0, 0);
        ListView brinquedos = opened("Brinquedos e Jogos", 3);
        assertEquals("Adicionar", text(row(brinquedos, gift(brinquedos, "Drone de brinquedo")), R.id.tv_add));
    }

    @Test
    public void giftsByPriceRange() {
        MeusPresentesFragment f = openGifts(signUpAndIn("Duda", "duda23@x.com"));
        tab(f, "Por valor");
        View v = page(f, PresentesPorValorFragment.class).getView();
        // Nothing has been chosen yet, so showing the list is refused.
        v.findViewById(R.id.b_ver_lista).performClick();
        assertEquals("Favor inserir o valor mínimo ou máximo do presente.", dialogMessage());
        // Positions follow the steps checked in priceSteps: 0 is R$ 0,00, 1 is R$ 25,00, 4 is R$
        // 100,00, 5 is R$ 125,00. A maximum of 0 with a minimum of 25 is refused when the list is
        // requested.
        choose(v, R.id.b_max, 0);
        choose(v, R.id.b_min, 1);
        v.findViewById(R.id.b_ver_lista).performClick();
        assertEquals("O valor máximo deve ser maior que o mínimo.", dialogMessage());
        // Maximum 100, then minimum 125: choosing that minimum is refused at once.
        choose(v, R.id.b_max, 4);
        choose(v, R.id.b_min, 5);
        assertEquals("O valor mínimo deve ser menor que o máximo.", dialogMessage());
        // Minimum 50, then maximum 25: the maximum is refused and b_max keeps R$ 100,00, so a
        // refused choice is not applied and the range stays 50 to 100.
        choose(v, R.id.b_min, 2);
        choose(v, R.id.b_max, 1);
        assertEquals("O valor máximo deve ser maior que o mínimo.", dialogMessage());
        assertEquals("R$ 100,00", text(v, R.id.b_max));
        v.findViewById(R.id.b_ver_lista).performClick();
        // The started intent carries the range. Under the 404 URL the activity must show the load
        // error, and a fresh build then loads 8 rows priced within 50 to 100.
        Intent i = shadowOf(main).getNextStartedActivity();
        failing(false, () -> {
            Robolectric.buildActivity(ListaPresentesPorValorActivity.class, i).setup();
            waitUntil(() -> ShadowToast.showedToast("Houve um erro ao carregar os produtos"));
        });
        ListaPresentesPorValorActivity a = Robolectric.buildActivity(ListaPresentesPorValorActivity.class, i).setup().get();
        ListView lv = list(a);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 8);
        checkPrices(lv, 50, 100);
        assertEquals("R$ 50,00", text(a.getWindow().getDecorView(), R.id.b_min));
        choose(a.getWindow().getDecorView(), R.id.b_min, 0);
        choose(a.getWindow().getDecorView(), R.id.b_max, 1);
        // The new range of 0 to 25 reloads the same list in place, leaving 4 rows.
        a.findViewById(R.id.iv_ver_lista).performClick();
        waitUntil(() -> lv.getAdapter().getCount() == 4);
        checkPrices(lv, 0, 25);
        int vela = gift(lv, "Vela aromática");
        row(lv, vela).findViewById(R.id.tv_add).performClick();
        waitUntil(() -> "Adicionado".equals(text(row(lv, vela), R.id.tv_add)));
        assertTrue(ShadowToast.showedToast("Presente adicionado com sucesso."));

        // With a rejected token, reloading must report the expired session, and adding a gift must
        // fail with the add error.
        AsApplication.getInstance().getSession().dados.access_token = "vencido";
        a.findViewById(R.id.iv_ver_lista).performClick();
        waitUntil(() -> ShadowToast.showedToast("Sessão expirada. Faça o login novamente."));
        row(lv, gift(lv, "Meias divertidas")).findViewById(R.id.tv_add).performClick();
        waitUntil(() -> ShadowToast.showedToast("Houve um erro ao adicionar o presente à lista"));
    }

    @Test
    public void priceRangeFragment_listsOnlyTheGiftsInTheRange() {
        signUpAndIn("Fabi", "fabi@x.com");
        ListaPresentesActivity host = Robolectric.buildActivity(ListaPresentesActivity.class).setup().get();
        // Built directly with range 50 to 100 on a bare host. It lists 7 rows, one fewer than the
        // price activity shows for the same range.
        ListaPresentesFragment f = ListaPresentesFragment.newInstance(ListaPresentesFragment.GIFTS_TYPE_TOP, 50, 100);
        host.getSupportFragmentManager().beginTransaction().add(R.id.activity_lista_presentes, f).commitNow();
        ListView lv = list(f);
        waitUntil(() -> lv.getAdapter() != null);
        assertEquals(7, lv.getAdapter().getCount());
        checkPrices(lv, 50, 100);
    }

    @Test
    public void priceSteps_25To975Then1000To4000Then5000To20000() {
        MeusPresentesFragment f = openGifts(signUpAndIn("Eva", "eva@x.com"));
        tab(f, "Por valor");
        page(f, PresentesPorValorFragment.class).getView().findViewById(R.id.b_min).performClick();
        CharSequence[] steps = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // 48 steps: 0 to 975 by 25 gives 40 entries (indices 0–39), 1000 to 4000 by 1000 gives 4
        // (40–43), and 5000 to 20000 by 5000 gives 4 (44–47).
        assertEquals(48, steps.length);
        String[] expected = {"R$ 0,00", "R$ 25,00", "R$ 975,00", "R$ 1000,00", "R$ 4000,00", "R$ 5000,00", "R$ 20000,00"};
        int[] at = {0, 1, 39, 40, 43, 44, 47};
        for (int k = 0; k < at.length; k++) assertEquals(expected[k], steps[at[k]].toString());
        // Opened directly with a minimum of 25. The b_min label must show it, and b_max must offer
        // the same steps.
        Intent i = new Intent().putExtra(ListaPresentesPorValorActivity.MIN_VALUE_EXTRA, 25).putExtra(ListaPresentesPorValorActivity.MAX_VALUE_EXTRA, -1);
        ListaPresentesPorValorActivity a = Robolectric.buildActivity(ListaPresentesPorValorActivity.class, i).setup().get();
        assertEquals("R$ 25,00", text(a.getWindow().getDecorView(), R.id.b_min));
        a.findViewById(R.id.b_max).performClick();
        assertArrayEquals(steps, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        // Step 40 is the first of the thousands, R$ 1000,00.
        choose(a.getWindow().getDecorView(), R.id.b_min, 40);
        assertEquals("R$ 1000,00", text(a.getWindow().getDecorView(), R.id.b_min));
    }

    private MeusPresentesFragment openGifts(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The drawer fragment's view is the ListView itself, and position 1 opens the gifts
        // section.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MeusPresentesFragment);
        MeusPresentesFragment f = (MeusPresentesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Waits until the tab strip tpi is visible, which tab and page rely on.
        waitUntil(() -> f.getView().findViewById(R.id.tpi).getVisibility() == View.VISIBLE);
        return f;
    }

    private ListView opened(String title, int count) {
        ListaPresentesActivity a = Robolectric.buildActivity(ListaPresentesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(title, a.getTitle().toString());
        ListView lv = list(a);
        waitUntil(() -> lv.getAdapter() != null);
        assertEquals(count, lv.getAdapter().getCount());
        return lv;
    }

    private static void checkPrices(ListView lv, double min, double max) {
        // Starts at row 1, so row 0 is not checked. Every other row's pro_valorCheio must parse as
        // a number within the bounds, inclusive.
        for (int p = 1; p < lv.getAdapter().getCount(); p++) {
            double price = Double.parseDouble(((Presente) lv.getAdapter().getItem(p)).pro_valorCheio);
            assertTrue(price >= min && price <= max);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(MeusPresentesFragment f, Class<T> type) {
        // Polls the child fragments until one of the given type has a view. When several match,
        // the last one wins.
        Fragment[] found = new Fragment[1];
        waitUntil(() -> {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c) && c.getView() != null) found[0] = c;
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    private static void tab(MeusPresentesFragment f, String title) {
        // The tabs are the children of tpi's first child. Each is a TextView matched by its text,
        // and every match is clicked.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.tpi)).getChildAt(0);
        for (int t = 0; t < tabs.getChildCount(); t++) {
            if (title.equals(((TextView) tabs.getChildAt(t)).getText().toString())) tabs.getChildAt(t).performClick();
        }
    }

    private static void choose(View v, int button, int item) {
        v.findViewById(button).performClick();
        // Clicks the item in the latest dialog, which the button tap has just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static ListView list(Object screen) {
        // For an activity the whole decor view is searched, so a list inside any of its fragments
        // is found.
        View root = screen instanceof Fragment ? ((Fragment) screen).getView() : ((android.app.Activity) screen).getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.lv) != null);
        return (ListView) root.findViewById(R.id.lv);
    }

    private static View row(ListView lv, int position) {
        // Builds a new row view with nothing to reuse, so it reflects the adapter's current data
        // rather than what is on screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static int gift(ListView lv, String name) {
        ListAdapter a = lv.getAdapter();
        for (int p = 0; p < a.getCount(); p++) {
            // Skips items that are not Presente. Returns -1 when no gift has that name.
            if (a.getItem(p) instanceof Presente && name.equals(((Presente) a.getItem(p)).pro_nome)) return p;
        }
        return -1;
    }

    private static String texts(ListView lv) {
        StringBuilder s = new StringBuilder("[");
        // Each row must itself be a TextView, as the store and category rows are.
        for (int p = 0; p < lv.getAdapter().getCount(); p++) s.append(p > 0 ? ", " : "").append(((TextView) row(lv, p)).getText());
        return s.append("]").toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

}
