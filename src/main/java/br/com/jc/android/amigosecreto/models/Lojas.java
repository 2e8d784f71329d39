/*
 * Gson-mapped reply with a dados list of stores. Each Loja has id, description, email and contact
 * strings, and its toString returns loj_descricao, so converting a Loja to text shows its
 * description.
 */
package br.com.jc.android.amigosecreto.models;

import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Modelo para recuperar lojas
 */
public class Lojas extends ResponseDefault
{
    public static class Loja implements Serializable
    {
        @Expose
        @SerializedName("loj_id")
        public String loj_id;

        @Expose
        @SerializedName("loj_descricao")
        public String loj_descricao;

        @Expose
        @SerializedName("loj_email")
        public String loj_email;

        @Expose
        @SerializedName("contato")
        public String contato;

        @Override
        public String toString()
        {
            // Yields null when the reply had no loj_descricao.
            return loj_descricao;
        }
    }

    @Expose
    @SerializedName("dados")
    public List<Loja> dados;
}
