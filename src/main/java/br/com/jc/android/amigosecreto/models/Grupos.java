/*
 * Gson-mapped list of the user's groups in a shorter form than Grupo.GrupoDados. Each GrupoShort
 * carries the group's id, name and token under id_grupo, nome_grupo and token_grupo, plus the
 * moderator's id and name, the participant count and aprovado, all as strings.
 */
package br.com.jc.android.amigosecreto.models;

import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Classe que descreve todos grupos do usuario
 */
public class Grupos extends ResponseDefault
{
    public static class GrupoShort implements Serializable
    {
        @Expose
        @SerializedName("id_grupo")
        public String id_grupo;

        @Expose
        @SerializedName("nome_grupo")
        public String nome_grupo;

        @Expose
        @SerializedName("token_grupo")
        public String token_grupo;

        @Expose
        @SerializedName("moderador")
        public String moderador;

        @Expose
        @SerializedName("nome_moderador")
        public String nome_moderador;

        @Expose
        @SerializedName("total_participantes")
        public String total_participantes;

        @Expose
        @SerializedName("aprovado")
        public String aprovado;
    }

    @Expose
    @SerializedName("dados")
    public List<GrupoShort> dados;
}
