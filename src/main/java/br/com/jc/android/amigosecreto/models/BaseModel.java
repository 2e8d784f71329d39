/*
 * Serializable base holding an access_token string for subclasses.
 */
package br.com.jc.android.amigosecreto.models;

import java.io.Serializable;

public class BaseModel implements Serializable
{
    public String access_token;
}
