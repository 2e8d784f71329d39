/*
 * Supplies the four fixed entries of a navigation drawer. Each row is a TextView with a hard-coded
 * label and a background drawable. No data backs the rows, so getItem returns null and callers
 * must work from the position or id, which are equal.
 */
package br.com.jc.android.amigosecreto.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.R;

public class DrawerMenuAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    private int mPaddingLeftPx;


    public DrawerMenuAdapter(LayoutInflater inflater) {
        mInflater = inflater;

        // Read once. getDimension converts the resource to pixels, and the cast truncates the
        // fraction.
        mPaddingLeftPx = (int) inflater.getContext().getResources().getDimension(R.dimen.drawer_item_padding_left);
    }

    @Override
    public int getCount() {
        // The count of 4 matches getView's switch: positions 0 to 2 have their own cases, and
        // position 3 falls to default.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The cast requires the row layout's root to be a
        // TextView.
        TextView title = (TextView) convertView;

        if (convertView == null) {
            title = (TextView) mInflater.inflate(R.layout.drawer_menu_list_item, parent, false);
        }

        String label = "";
        int icon = 0;
        switch (position) {
            case 0:
                label = "Meus grupos";
                icon = R.drawable.drawer_grupos;
                break;
            case 1:
                label = "Meus presentes";
                icon = R.drawable.drawer_presentes;
                break;
            case 2:
                label = "Meu perfil";
                icon = R.drawable.drawer_perfil;
                break;
            // Reached only by position 3, the help entry, given the fixed count.
            default:
                label = "Ajuda";
                icon = R.drawable.drawer_ajuda;
                break;
        }

        title.setText(label);
        title.setBackgroundResource(icon);
        // Applied after setBackgroundResource, since setting a background can change the view's
        // padding.
        title.setPadding(mPaddingLeftPx, 0, 0, 0);

        return title;
    }
}
