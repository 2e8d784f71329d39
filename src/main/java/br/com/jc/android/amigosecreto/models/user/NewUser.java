/*
 * JSON request body for registering or editing a user, copied from a User through its getters.
 */
package br.com.jc.android.amigosecreto.models.user;

import br.com.jc.android.amigosecreto.models.User;

public class NewUser {
    public String str_nome;
    public String str_email;
    public String str_data_nascimento;
    public String str_sexo;
    public String str_senha;
    public String int_id_facebook;
    public String access_token;
    public String device;

    public NewUser() {
    }

    /**
     * Only a non-null user fills the fields, including the fixed device value "android"; otherwise
     * every field stays null.
     */
    public NewUser(User mUser) {
        if (mUser != null) {
            this.access_token = mUser.getAccessToken();
            this.str_nome = mUser.getNome();
            this.str_data_nascimento = mUser.getNascimento();
            this.str_email = mUser.getEmail();
            this.int_id_facebook = mUser.getFacebook();
            this.str_sexo = mUser.getSexo();
            this.str_senha = mUser.getPassword();
            this.device = "android";
        }
    }
}
