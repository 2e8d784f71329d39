/*
 * Builds a flat, letter-sectioned list of stores for a list view with pinned headers and a
 * fast-scroll index. The constructor sorts the stores by the upper-cased first character of their
 * description. It then walks them, inserting a one-letter String header before the first store of
 * each letter and recording each header's position and the ordered letters. Every view, type and
 * section method reads that one combined list: String entries are disabled, pinned headers and
 * Lojas.Loja entries are selectable rows.
 */
package br.com.jc.android.amigosecreto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.Lojas;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Combined list holds Strings for headers and Lojas.Loja for stores, and the two types are told
 * apart with instanceof.
 */
public class ListaLojasAdapter extends BaseAdapter implements SectionIndexer, PinnedSectionListView.PinnedSectionListAdapter  {

    static final int TYPE_SECTION = 0;
    static final int TYPE_ITEM = 1;

    private LayoutInflater mInflater;
    private List<Object> mCombinedItems;
    private Map<String, Integer> mMapIndex;
    private String[] mSections;

    public ListaLojasAdapter(Context context, List<Lojas.Loja> lojas) {
        mInflater = LayoutInflater.from(context);
        mCombinedItems = new ArrayList<Object>();

        // Sorts the caller's list in place and compares only the first upper-cased character, so
        // stores sharing a letter keep their input order because Collections.sort is stable; an
        // empty description throws at charAt(0).
        Collections.sort(lojas, new Comparator<Lojas.Loja>() {
            @Override
            public int compare(Lojas.Loja lhs, Lojas.Loja rhs) {
                char l = lhs.loj_descricao.toUpperCase().charAt(0);
                char r = rhs.loj_descricao.toUpperCase().charAt(0);
                if (l < r) return -1;
                if (r < l) return 1;
                return 0;
            }
        });
        mMapIndex = new LinkedHashMap<String, Integer>();
        List<String> idx = new ArrayList<String>();
        for (Lojas.Loja loja : lojas) {
            // The key uses the same first upper-cased character as the comparator, so equal keys
            // arrive consecutively. For example, "casa" then "Centro" add header "C" once,
            // followed by both stores.
            String key = loja.loj_descricao.toUpperCase().substring(0,1);
            if (mMapIndex.get(key) == null) {
                idx.add(key);
                mCombinedItems.add(key);
                // Stores the index of the header just added: with stores A1, A2, B1 the list
                // becomes [A, A1, A2, B, B1] and the map holds A→0, B→3.
                mMapIndex.put(key, mCombinedItems.size()-1);
            }
            mCombinedItems.add(loja);
        }

        // Letters stay in sorted order, which the binary search in getSectionForPosition depends
        // on.
        mSections = new String[idx.size()];
        idx.toArray(mSections);
    }


    @Override
    public int getCount() {
        return mCombinedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mCombinedItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if (obj instanceof Lojas.Loja) {
            return TYPE_ITEM;
        }
        return TYPE_SECTION;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView works for both layouts because getViewTypeCount reports 2 types, so
        // the list only recycles a view into a row of the same type; both layouts must have a
        // TextView as their root.
        TextView textV = (TextView) convertView;
        Object item_obj = mCombinedItems.get(position);
        if (textV == null) {
            if (getItemViewType(position) == TYPE_ITEM)
                textV = (TextView) mInflater.inflate(R.layout.lista_lojas_list_item, parent, false);
            else
                textV = (TextView) mInflater.inflate(R.layout.lista_lojas_list_section, parent, false);
        }
        // Both kinds of row show toString() of their entry, so a header shows its letter.
        textV.setText(item_obj.toString());

        return textV;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the header's index in the combined list, so fast scrolling lands on the pinned
        // header; an out-of-range section throws.
        String letter = mSections[section];
        return mMapIndex.get(letter);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Takes the row text's first upper-cased letter and finds it in the sorted letters; with
        // sections [A, C, F], a row starting with "C" gives 1.
        String s = mCombinedItems.get(position).toString().toUpperCase().substring(0,1);
        return Arrays.binarySearch(mSections, s);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stick to the top while scrolling.
        return viewType == TYPE_SECTION;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
