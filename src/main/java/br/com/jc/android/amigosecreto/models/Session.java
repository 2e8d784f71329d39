/*
 * Keeps the signed-in credentials (an access token and a user id copied from a User.UserDados) and
 * stores them in SharedPreferences under two fixed keys. On a later launch, loadFromPreferences
 * rebuilds the session from those same keys.
 */
package br.com.jc.android.amigosecreto.models;

import android.content.SharedPreferences;

import java.io.Serializable;

public class Session {

    private static final String PREFS_KEY_ACCESS_TOKEN = "bkjbxjxexexkmxwbndtudeuokug";
    private static final String PREFS_KEY_USER_ID = "xkbxeiuhidnhwmvwstlgcihiwkldht";

    public Dados dados;

    /**
     * Copies only the token and id into a new Dados object, so the session does not hold the
     * caller's UserDados record.
     */
    public void setDados(User.UserDados dados) {

        Dados dadosSessao = new Dados();
        dadosSessao.access_token = dados.access_token;
        dadosSessao.user_id = dados.id;

        this.dados = dadosSessao;
    }

    /**
     * dados starts null, so both getters need setDados or a successful load to have run first.
     */
    public String getAccessToken() {
        return this.dados.access_token;
    }

    public String getUserId() {
        return this.dados.user_id;
    }

    public void saveToPreferences(SharedPreferences prefs) {
        prefs.edit()
                .putString(PREFS_KEY_ACCESS_TOKEN, this.dados.access_token)
                .putString(PREFS_KEY_USER_ID, this.dados.user_id)
                .commit();
    }

    public static Session loadFromPreferences(SharedPreferences prefs) {
        // Only the token key decides whether a session exists; if the id key is absent, user_id
        // loads as null.
        if (prefs.contains(PREFS_KEY_ACCESS_TOKEN)) {
            Session session = new Session();
            session.dados = new Dados();
            session.dados.access_token = prefs.getString(PREFS_KEY_ACCESS_TOKEN, null);
            session.dados.user_id = prefs.getString(PREFS_KEY_USER_ID, null);
            return session;
        }
        return null;
    }

    public static class Dados implements Serializable {
        public String access_token;
        public String user_id;
    }
}
