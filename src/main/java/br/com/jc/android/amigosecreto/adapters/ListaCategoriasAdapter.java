/*
 * Shows categories as one TextView row each, displaying seg_descricao. The list is sorted in place
 * by first letter when the adapter is built.
 */
package br.com.jc.android.amigosecreto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.Categorias;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListaCategoriasAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<Categorias.Categoria> mCategorias;

    public ListaCategoriasAdapter(Context context, List<Categorias.Categoria> categorias) {
        mInflater = LayoutInflater.from(context);

        mCategorias = categorias;

        // Sorts once, in the constructor, and reorders the caller's list itself. Only the
        // uppercased first character is compared. For example, "banho" and "Acessórios" give 'B'
        // against 'A', so "Acessórios" comes first. Collections.sort is stable, so entries with
        // the same first letter keep their order. Each seg_descricao must be non-null and
        // non-empty for charAt(0).
        Collections.sort(mCategorias, new Comparator<Categorias.Categoria>() {
            @Override
            public int compare(Categorias.Categoria lhs, Categorias.Categoria rhs) {
                char lhsFirstChar = lhs.seg_descricao.toUpperCase().charAt(0);
                char rhsFirstChar = rhs.seg_descricao.toUpperCase().charAt(0);

                if (lhsFirstChar < rhsFirstChar)
                    return -1;
                else if (rhsFirstChar < lhsFirstChar)
                    return 1;

                return 0;
            }

        });
    }

    @Override
    public int getCount() {
        return mCategorias.size();
    }

    @Override
    public Object getItem(int i) {
        return mCategorias.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows are reused as they are. The cast requires the row layout's root to be a
        // TextView.
        TextView tv = (TextView) view;

        if (view == null) {
            tv = (TextView) mInflater.inflate(R.layout.lista_lojas_list_item, viewGroup, false);
        }

        Categorias.Categoria c = mCategorias.get(i);

        tv.setText(c.seg_descricao);

        return tv;
    }

}
