/*
 * Reply that extends ResponseDefault with a dados list of Presente items, each carrying its own
 * store details.
 */
package br.com.jc.android.amigosecreto.models;

import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Modelo para recuperar a lista de presentes
 */
public class Presentes extends ResponseDefault
{
    @Expose
    @SerializedName("dados")
    public List<Presente> dados;
}
