/*
 * Gson-mapped chat message: sender nome, id and photo, the message id, text, date and a facebook
 * field, all kept as strings.
 */
package br.com.jc.android.amigosecreto.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Mensagem implements Serializable
{
    @Expose
    @SerializedName("nome")
    public String nome;

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("id_mensagem")
    public String id_mensagem;

    @Expose
    @SerializedName("fotoPessoa")
    public String fotoPessoa;

    @Expose
    @SerializedName("mensagem")
    public String mensagem;

    @Expose
    @SerializedName("data_mensagem")
    public String data_mensagem;

    @Expose
    @SerializedName("facebook")
    public String facebook;
}
