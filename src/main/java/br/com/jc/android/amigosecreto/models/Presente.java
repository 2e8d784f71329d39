/*
 * Gson-mapped gift: product id, name, description, image, reference, full and discounted prices as
 * strings, the nalista field, and the store's id, description, email and contact. toString returns
 * the store description loj_descricao, not the product name.
 */
package br.com.jc.android.amigosecreto.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Presente implements Serializable
{
    @Expose
    @SerializedName("pro_id")
    public String pro_id;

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

    @Expose
    @SerializedName("pro_nome")
    public String pro_nome;

    @Expose
    @SerializedName("pro_descricao")
    public String pro_descricao;

    @Expose
    @SerializedName("pro_imagem")
    public String pro_imagem;

    /**
     * Prices stay strings, so they must be parsed before any arithmetic.
     */
    @Expose
    @SerializedName("pro_valorCheio")
    public String pro_valorCheio;

    @Expose
    @SerializedName("pro_valorDesconto")
    public String pro_valorDesconto;

    @Expose
    @SerializedName("nalista")
    public String nalista;

    @Expose
    @SerializedName("pro_referencia")
    public String pro_referencia;

    @Override
    public String toString()
    {
        return loj_descricao;
    }
}
