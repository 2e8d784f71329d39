/*
 * Adapts group search results from GruposBusca to GruposAbstractAdapter, copying each GrupoDados
 * into the GruposItem that getGruposItem returns for a row.
 */
package br.com.jc.android.amigosecreto.adapters;

import android.content.Context;

import br.com.jc.android.amigosecreto.models.Grupo;
import br.com.jc.android.amigosecreto.models.GruposBusca;

public class SearchGroupsAdapter extends GruposAbstractAdapter
{
    // region Fields
    private GruposBusca mGruposBusca;
    // endregion

    // region Ctors
    public SearchGroupsAdapter(Context context, GruposBusca gruposBusca)
    {
        super(context);
        mGruposBusca = gruposBusca;
    }
    // endregion

    // region Listview implementation
    @Override
    public int getCount()
    {
        // A null dados gives 0 rows, and getItem then returns null.
        return mGruposBusca.dados != null ? mGruposBusca.dados.size() : 0;
    }

    @Override
    public Object getItem(int i)
    {
        return mGruposBusca.dados != null ? mGruposBusca.dados.get(i) : null;
    }

    @Override
    GruposItem getGruposItem(int i)
    {
        // Copies every field, including sorteado and total_participantes, which MeusGruposAdapter
        // leaves unset.
        GruposItem item = new GruposItem();

        Grupo.GrupoDados grupo = mGruposBusca.dados.get(i);
        item.nome = grupo.nome;
        item.aprovado = grupo.aprovado;
        item.moderador = grupo.moderador;
        item.sorteado = grupo.sorteado;
        item.nome_moderador = grupo.nome_moderador;
        item.total_participantes = grupo.total_participantes;

        return item;
    }
    // endregion
}
