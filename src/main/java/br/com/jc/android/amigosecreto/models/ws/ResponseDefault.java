/*
 * Common reply envelope with a message text and a numeric status; typed replies extend it to add
 * dados.
 */
package br.com.jc.android.amigosecreto.models.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseDefault implements Serializable {
    @SerializedName("msn")
    @Expose
    public String msn;
    @SerializedName("status")
    @Expose
    public Integer status;
}
