/*
 * Checks three list adapters by calling getView directly on a bare FrameLayout parent, with no
 * ListView around them. The gift adapter's button follows each gift's nalista flag and the list
 * mode and reports clicks with the row's position; the store adapter sorts names and adds pinned
 * letter headers; the category adapter sorts by first letter only.
 */
package br.com.jc.android.amigosecreto.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.Categorias;
import br.com.jc.android.amigosecreto.models.Lojas;
import br.com.jc.android.amigosecreto.models.Presente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GiftAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    @Test
    public void presentesButtonFollowsNalistaAndListKind() {
        // Positions 0, 1 and 2 carry nalista "S", "N" and null.
        List<Presente> gifts = Arrays.asList(gift("S"), gift("N"), gift(null));
        ListaPresentesAdapter adapter = new ListaPresentesAdapter(context, gifts);
        List<String> calls = new ArrayList<>();
        adapter.setOnClickListener(new ListaPresentesAdapter.OnClickListener() {
            public void onClickAdd(int position) { calls.add("add" + position); }
            public void onClickRemove(int position) { calls.add("rem" + position); }
            public void onClickPhone(int position) { calls.add("tel" + position); }
        });
        // Position 1 ("N") shows "Adicionar"; the phone is expected with its hyphen shown as a
        // space and the price with an "R$ " prefix.
        View row = adapter.getView(1, null, parent);
        TextView button = row.findViewById(R.id.tv_add);
        assertEquals("Adicionar", button.getText().toString());
        assertEquals("(21) 2555 1020", ((TextView) row.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("R$ 34.90", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        // A click reports "add1" and disables the button.
        button.performClick();
        assertFalse(button.isEnabled());
        // Reusing the row for position 0 ("S") must return the same view, now labelled
        // "Adicionado", enabled but with no click listener.
        assertSame(row, adapter.getView(0, row, parent));
        assertEquals("Adicionado", button.getText().toString());
        assertTrue(button.isEnabled());
        assertFalse(button.hasOnClickListeners());
        // The phone listener is now bound to position 0, hence "tel0".
        row.findViewById(R.id.tv_phone).performClick();
        // A null nalista hides the button while not in my-list mode.
        assertEquals(View.GONE, adapter.getView(2, row, parent).findViewById(R.id.tv_add).getVisibility());
        // In my-list mode the same gift shows "Remover" and its click reports "rem2".
        adapter.setIsMyList(true);
        adapter.getView(2, row, parent);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Remover", button.getText().toString());
        button.performClick();
        assertEquals(Arrays.asList("add1", "tel0", "rem2"), calls);
    }

    @Test
    public void lojasGroupedUnderSortedLetterSections() {
        // Sorting ignores case, so "Alfa" comes before "azul" and "bela" before "Beta", with one
        // uppercase letter header per first letter.
        List<Lojas.Loja> lojas = Arrays.asList(loja("bela"), loja("Casa"), loja("Alfa"), loja("Beta"), loja("azul"));
        ListaLojasAdapter adapter = new ListaLojasAdapter(context, lojas);
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < adapter.getCount(); p++) {
            rows.add(((TextView) adapter.getView(p, null, parent)).getText().toString());
        }
        assertEquals(Arrays.asList("A", "Alfa", "azul", "B", "bela", "Beta", "C", "Casa"), rows);
        assertArrayEquals(new String[]{"A", "B", "C"}, (String[]) adapter.getSections());
        // Rows are A, Alfa, azul, B, bela, Beta, C, Casa: section 1 (B) starts at 3, position 5
        // (Beta) is in section 1, and header row 6 is not clickable while row 7 is.
        assertEquals(3, adapter.getPositionForSection(1));
        assertEquals(1, adapter.getSectionForPosition(5));
        assertFalse(adapter.isEnabled(6));
        assertTrue(adapter.isEnabled(7));
        assertTrue(adapter.isItemViewTypePinned(adapter.getItemViewType(0)));
        assertFalse(adapter.isItemViewTypePinned(adapter.getItemViewType(1)));
    }

    @Test
    public void categoriasSortedByFirstLetterKeepingTies() {
        List<Categorias.Categoria> list = new ArrayList<>();
        // "brinquedos" and "Bolsas" share the letter b, so they keep their input order while the
        // rest are ordered by letter.
        for (String name : new String[]{"Moda", "brinquedos", "Livros", "Bolsas", "casa"}) {
            Categorias.Categoria c = new Categorias.Categoria();
            c.seg_descricao = name;
            list.add(c);
        }
        ListaCategoriasAdapter adapter = new ListaCategoriasAdapter(context, list);
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < adapter.getCount(); p++) {
            rows.add(((TextView) adapter.getView(p, null, parent)).getText().toString());
        }
        assertEquals(Arrays.asList("brinquedos", "Bolsas", "casa", "Livros", "Moda"), rows);
    }

    private static Presente gift(String nalista) {
        Presente p = new Presente();
        p.pro_nome = "Caneca";
        p.pro_valorCheio = "34.90";
        p.contato = "(21) 2555-1020";
        p.nalista = nalista;
        return p;
    }

    private static Lojas.Loja loja(String name) {
        Lojas.Loja l = new Lojas.Loja();
        l.loj_descricao = name;
        return l;
    }
}
