/*
 * Reply whose dados field carries one user's data, beside the inherited message and status.
 */
package br.com.jc.android.amigosecreto.models.ws;

import br.com.jc.android.amigosecreto.models.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseUser extends ResponseDefault {
    @SerializedName("dados")
    @Expose
    public User.UserDados dados;
}
