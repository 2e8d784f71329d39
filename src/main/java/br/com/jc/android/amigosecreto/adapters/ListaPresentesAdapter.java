/*
 * Shows gift rows with an image, name, description, price, store and phone, plus one action button
 * whose look and behaviour depend on the gift's nalista value and on my-list mode. Rows reuse
 * views through ViewHolder. Taps on phone, add and remove are reported as row positions to the
 * single OnClickListener, while taps on the image open ImageDialogFragment directly from the
 * adapter. setPresentes only swaps the list reference and does not call notifyDataSetChanged.
 */
package br.com.jc.android.amigosecreto.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.fragments.ImageDialogFragment;
import br.com.jc.android.amigosecreto.models.Presente;
import br.com.jc.android.amigosecreto.util.ImageLoader;

import java.util.List;

public class ListaPresentesAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<Presente> mPresentes;
    /**
     * Read only when a gift's nalista is null; it then decides between a Remove button and no
     * button.
     */
    private boolean mIsMyList = false;
    private OnClickListener mClickLstn;
    /**
     * Must be an Activity, because showFragmentImage casts it to get the fragment manager.
     */
    private Context mContext;

    public ListaPresentesAdapter(Context context, List<Presente> presentes) {
        mInflater = LayoutInflater.from(context);
        mPresentes = presentes;
        mContext = context;
    }

    public void setPresentes(List<Presente> presentes) {
        mPresentes = presentes;
    }

    public void setIsMyList(boolean isMyList) {
        mIsMyList = isMyList;
    }

    public void setOnClickListener(OnClickListener clickLstn) {
        mClickLstn = clickLstn;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, while getItem and getView assume it is set.
        return mPresentes != null ? mPresentes.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mPresentes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lista_presentes_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.wciv_picture = convertView.findViewById(R.id.wciv_picture);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_description = convertView.findViewById(R.id.tv_description);
            holder.tv_price = convertView.findViewById(R.id.tv_price);
            holder.tv_store = convertView.findViewById(R.id.tv_store);
            holder.tv_phone = convertView.findViewById(R.id.tv_phone);
            holder.tv_add = convertView.findViewById(R.id.tv_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Presente prs = mPresentes.get(i);
        ImageLoader.newInstance(viewGroup.getContext()).loadImagePath(prs.pro_imagem, holder.wciv_picture, true);
        holder.tv_name.setText(prs.pro_nome);
        holder.tv_description.setText(prs.pro_descricao);
        // Prefixes the raw value, so pro_valorCheio "49,90" shows as "R$ 49,90".
        holder.tv_price.setText(String.format("R$ %s", prs.pro_valorCheio));
        holder.tv_store.setText(prs.loj_descricao);
        // Hyphens become spaces, so "3333-4444" shows as "3333 4444"; a null contato throws here.
        holder.tv_phone.setText(prs.contato.replace("-", " "));
        // Updated on every bind; the listeners read holder.position when tapped, so a recycled row
        // reports the gift it shows now rather than the one it was created for.
        holder.position = i;

        // Listeners are replaced on each bind, so each one captures the current gift and holder.
        holder.tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickLstn != null)
                    mClickLstn.onClickPhone(holder.position);
            }
        });
        holder.wciv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragmentImage(prs.pro_imagem);
            }
        });
        // Clears the listener and enabled state left by whichever gift used this view before; only
        // the not-added branch sets a new listener, so "Adicionado" buttons do nothing.
        holder.tv_add.setOnClickListener(null);
        holder.tv_add.setEnabled(true);
        if (prs.nalista != null) {
            holder.tv_add.setVisibility(View.VISIBLE);
            // "S" marks a gift already in the list, and any other non-null value offers adding it.
            if (prs.nalista.equals("S")) {
                holder.tv_add.setBackgroundResource(R.drawable.gifts_bt_added);
                holder.tv_add.setText("Adicionado");
            } else {
                holder.tv_add.setBackgroundResource(R.drawable.gifts_bt_add);
                holder.tv_add.setText("Adicionar");
                holder.tv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mClickLstn != null) {
                            mClickLstn.onClickAdd(holder.position);
                            // Disabled after reporting so the gift is not added twice; the next
                            // bind re-enables it.
                            holder.tv_add.setEnabled(false);
                        }
                    }
                });
            }
        } else if (mIsMyList) {
            // Reached only when nalista is null and the adapter is in my-list mode.
            holder.tv_add.setVisibility(View.VISIBLE);
            holder.tv_add.setBackgroundResource(R.drawable.gifts_bt_delete);
            holder.tv_add.setText("Remover");
            holder.tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mClickLstn != null)
                        mClickLstn.onClickRemove(holder.position);
                }
            });
        } else {
            // With nalista null outside my-list mode there is no action button.
            holder.tv_add.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void showFragmentImage(String pro_imagem) {
        Bundle arguments = new Bundle();
        arguments.putString(ImageDialogFragment.IMAGE, pro_imagem);
        // Throws ClassCastException if the adapter was built with a non-Activity context.
        FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
        ImageDialogFragment newFragment = new ImageDialogFragment();
        newFragment.setArguments(arguments);
        newFragment.show(fragmentManager.beginTransaction(), ImageDialogFragment.KEY);
    }

    static class ViewHolder {
        ImageView wciv_picture;
        TextView tv_name;
        TextView tv_description;
        TextView tv_price;
        TextView tv_store;
        TextView tv_phone;
        TextView tv_add;
        int position;
    }

    /**
     * Callbacks receive list positions, which the caller resolves through getItem.
     */
    public interface OnClickListener {
        void onClickAdd(int position);
        void onClickRemove(int position);
        void onClickPhone(int position);
    }

}
