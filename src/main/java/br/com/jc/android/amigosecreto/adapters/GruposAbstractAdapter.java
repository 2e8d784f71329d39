/*
 * Shared row drawing for group lists. Subclasses supply count and items and map each position to a
 * GruposItem, and getView draws the name, an enter/leave button and a colored subtitle from the
 * item's "S"/"N" flags. The checks run in order, so a finished draw overrides both the moderator
 * text and the pending-approval text.
 */
package br.com.jc.android.amigosecreto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.R;

abstract class GruposAbstractAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    public GruposAbstractAdapter(Context context) {
        super();

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.busca_grupos_list_item, parent, false);

            holder = new ViewHolder();

            holder.title = view.findViewById(R.id.tv_title);
            holder.subtitle = view.findViewById(R.id.tv_subtitle);
            holder.button = view.findViewById(R.id.tv_button);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        GruposItem item = getGruposItem(position);

        holder.title.setText(item.nome);

        // Approved members get no button. A null aprovado shows "entrar", and any other value
        // shows "sair", the same split SearchGroupsActivity.onItemClick uses to choose entry or
        // leave.
        if ("S".equals(item.aprovado)) {
            holder.button.setVisibility(View.INVISIBLE);
        } else {
            holder.button.setText(item.aprovado == null ? "entrar" : "sair");
            holder.button.setVisibility(View.VISIBLE);
        }

        String textoSub = "Moderador: " + item.nome_moderador;
        int colorSub = Color.rgb(128, 128, 128);

        // The user's own moderation beats pending approval. For example, moderador "S" with
        // aprovado "N" shows "Moderador: Você" in orange.
        if ("S".equals(item.moderador)) {
            textoSub = "Moderador: Você";
            colorSub = Color.rgb(238, 90, 0);
        } else if ("N".equals(item.aprovado)) {
            textoSub = "Aguardando moderação";
            colorSub = Color.rgb(197, 26, 27);
        }

        // A finished draw hides the button in every case and resets the subtitle to grey, adding a
        // draw-done suffix.
        if ("S".equals(item.sorteado)) {
            holder.button.setVisibility(View.INVISIBLE);

            textoSub = "Moderador: " + item.nome_moderador + " (Sorteio já realizado)";
            colorSub = Color.rgb(128, 128, 128);
        }

        if (textoSub != null) {
            holder.subtitle.setText(textoSub);
            holder.subtitle.setTextColor(colorSub);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Called on every bind. It converts the subclass's item at position into the common GruposItem
     * fields.
     */
    abstract GruposItem getGruposItem(int position);

    static class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView button;
    }

    /**
     * Flag fields hold "S" for yes. getView compares them only as strings.
     */
    static class GruposItem {
        String nome_moderador;
        String aprovado;
        String moderador;
        String nome;
        String total_participantes;
        String sorteado;
    }

}
