/*
 * Reply whose dados field is parsed into a single group's data, beside the inherited message and
 * status.
 */
package br.com.jc.android.amigosecreto.models.ws;

import br.com.jc.android.amigosecreto.models.Grupo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseGroup extends ResponseDefault {
    @SerializedName("dados")
    @Expose
    public Grupo.GrupoDados dados;
}
