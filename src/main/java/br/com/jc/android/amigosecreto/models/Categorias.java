/*
 * Gson-mapped reply with a dados list of categories, each a seg_id and seg_descricao string, on
 * top of whatever ResponseDefault holds.
 */
package br.com.jc.android.amigosecreto.models;

import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Categorias extends ResponseDefault
{
    public static class Categoria implements Serializable
    {
        @Expose
        @SerializedName("seg_id")
        public String seg_id;

        @Expose
        @SerializedName("seg_descricao")
        public String seg_descricao;
    }

    @Expose
    @SerializedName("dados")
    public List<Categoria> dados;
}
