package br.com.jc.android.amigosecreto.models;

import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;

import java.util.List;

/**
 * Model para resposta de buscar grupo
 */
public class GruposBusca extends ResponseDefault
{
    public List<Grupo.GrupoDados> dados;
}
