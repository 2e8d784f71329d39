/*
 * Reply whose dados list holds User.UserDados entries.
 */
package br.com.jc.android.amigosecreto.models;

import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;

import java.util.List;

public class Convidados extends ResponseDefault
{
    public List<User.UserDados> dados;
}
