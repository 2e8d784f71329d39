/*
 * Lists a group's participants taken from Convidados, leaving out every participant whose id
 * equals userTo's id, and shows each one with a photo and name.
 */
package br.com.jc.android.amigosecreto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.Convidados;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.util.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SairDoGrupoAdapter extends BaseAdapter {

    private List<User.UserDados> mUsers;

    private final LayoutInflater mInflater;

    public SairDoGrupoAdapter(Context context, Convidados participantes, User userTo) {
        mInflater = LayoutInflater.from(context);
        // Filtered once into a new list, so later changes to participantes.dados do not appear; a
        // participant with a null id throws at equals.
        mUsers = new ArrayList<>(participantes.dados.size());
        for (User.UserDados participante : participantes.dados) {
            if (participante.id.equals(userTo.dados.id)) continue;
            mUsers.add(participante);
        }
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int i) {
        return mUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.sair_do_grupo_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.wciv_profile = view.findViewById(R.id.wciv_profile);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.v_checked = view.findViewById(R.id.iv_check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        User.UserDados userDados = mUsers.get(i);
        holder.tv_name.setText(userDados.nome);
        // Participants without a photo get the placeholder, so a recycled row never shows the
        // previous person's image.
        if (userDados.foto != null)
            ImageLoader.newInstance(viewGroup.getContext())
                    .loadImagePath(userDados.foto, holder.wciv_profile);
        else
            holder.wciv_profile.setImageResource(R.drawable.placeholder_man);

        return view;
    }

    static class ViewHolder {
        CircleImageView wciv_profile;
        TextView tv_name;
        View v_checked;
    }

}
