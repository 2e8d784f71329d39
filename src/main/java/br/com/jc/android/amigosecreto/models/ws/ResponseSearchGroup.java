/*
 * Search reply that parses the dados array into a list of group data; the list is null when the
 * key is missing.
 */
package br.com.jc.android.amigosecreto.models.ws;

import br.com.jc.android.amigosecreto.models.Grupo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseSearchGroup extends ResponseDefault {
    @SerializedName("dados")
    @Expose
    public List<Grupo.GrupoDados> dados;
}
