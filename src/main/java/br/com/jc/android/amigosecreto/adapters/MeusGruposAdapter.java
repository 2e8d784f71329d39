/*
 * Feeds the user's own groups from Grupos.dados to GruposAbstractAdapter, turning each GrupoShort
 * into the GruposItem that getGruposItem returns for a row.
 */
package br.com.jc.android.amigosecreto.adapters;

import android.content.Context;

import br.com.jc.android.amigosecreto.models.Grupos;

import java.util.List;

public class MeusGruposAdapter extends GruposAbstractAdapter
{
    // region Fields

    private List<Grupos.GrupoShort> mGruposList;

    // endregion

    // region Ctors

    public MeusGruposAdapter(Context context, Grupos gruposList) {
        super(context);
        // Keeps a reference to dados, so a null dados makes getCount throw.
        mGruposList = gruposList.dados;
    }

    // endregion

    // region Listview implementation

    @Override
    public int getCount() {
        return mGruposList.size();
    }

    @Override
    public Object getItem(int i) {
        return mGruposList.get(i);
    }

    @Override
    GruposItem getGruposItem(int i) {
        // Copies only name, approval and moderator data; sorteado and total_participantes keep
        // GruposItem's defaults, unlike in SearchGroupsAdapter.
        GruposItem item = new GruposItem();

        Grupos.GrupoShort grupo = mGruposList.get(i);
        item.nome = grupo.nome_grupo;
        item.aprovado = grupo.aprovado;
        item.moderador = grupo.moderador;
        item.nome_moderador = grupo.nome_moderador;

        return item;
    }

    // endregion

}
