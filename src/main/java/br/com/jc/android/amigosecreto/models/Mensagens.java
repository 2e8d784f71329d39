/*
 * Reply that extends ResponseDefault with a dados list of Mensagem entries.
 */
package br.com.jc.android.amigosecreto.models;

import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Mensagens extends ResponseDefault
{
    @Expose
    @SerializedName("dados")
    public List<Mensagem> dados;
}
