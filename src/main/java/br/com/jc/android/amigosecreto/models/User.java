/*
 * Holds a user's profile as a single UserDados record whose fields Gson maps to JSON keys. Getters
 * and setters read and write that record directly. saveToPreferences writes ten of its fields to
 * SharedPreferences under fixed keys, and loadFromPreferences rebuilds a User from the same keys.
 * Each field must therefore keep the same key in both methods. The access token, password and
 * badge are not persisted.
 */
package br.com.jc.android.amigosecreto.models;

import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable{

    private static final String PREFS_KEY_ID = "0473067a2459397f40f033e6e68b47fd";
    private static final String PREFS_KEY_NOME = "cf644e40a3bc81d6446c7037121c7e7b";
    private static final String PREFS_KEY_NASCIMENTO = "a7956e2f91c0fe41be41b5ae9d461a59";
    private static final String PREFS_KEY_EMAIL = "af73fc02f8fe3702aca00ee785f9895d";
    private static final String PREFS_KEY_SEXO = "cbb9a0bfde8453b7107ddcf2b252a5ae";
    private static final String PREFS_KEY_MENSAGEM_LISTA = "1ec13e4ce1c988f6c68538ec52a7c229";
    private static final String PREFS_KEY_FACEBOOK = "4e8dc5c3ebfd4f5cda8a26578d581b5a";
    private static final String PREFS_KEY_MODERADOR = "cb835d32e4a2d73c79acc0e852fc6af2";
    private static final String PREFS_KEY_APROVADO = "d3bfafb488cc8f7f4cf21951c47c44e8";
    private static final String PREFS_KEY_FOTO = "38420df56e4c06e1e67473738cc2d734";


    /**
     * Starts as an empty record, so getters on a new User return null fields instead of failing
     * before setDados is called.
     */
    public UserDados dados = new UserDados();

    /**
     * Keeps the caller's object itself, so later changes made through either reference are seen by
     * both.
     */
    public void setDados(UserDados dados) {
        this.dados = dados;
    }

    public UserDados getDados() {
        return dados;
    }

    public String getId() {
        return this.dados.id;
    }

    public void setSexo(String sexo){
        this.dados.sexo = sexo;
    }

    public void setEmail(String email){
        this.dados.email = email;
    }

    public void setAcessToken(String token){
        this.dados.access_token = token;
    }

    public void setNome(String nome){
        this.dados.nome = nome;
    }

    public void setNascimento(String nascimento){
        this.dados.nascimento = nascimento;
    }

    public void setIdFacebook(String id){
        this.dados.facebook = id;
    }

    public String getFacebook(){
        return this.dados.facebook;
    }

    public String getSexo(){
        return this.dados.sexo;
    }

    public String getAccessToken(){
        return this.dados.access_token;
    }

    public String getNome(){
        return this.dados.nome;
    }

    public String getNascimento(){
        return this.dados.nascimento;
    }

    public String getEmail(){
        return this.dados.email;
    }

    /**
     * Turns an unset password into an empty string, while the other getters pass null through
     * unchanged.
     */
    public String getPassword(){
        return this.dados.senha == null ? "" : this.dados.senha;
    }

    public void setPassword(String password){
        this.dados.senha = password;
    }

    public String getFoto(){
        return this.dados.foto;
    }

    /**
     * commit writes synchronously. Under SharedPreferences rules, putting a null value removes
     * that key. Saving a User whose id is null therefore erases the stored id, and the next
     * loadFromPreferences returns null. access_token, senha and badge are not written here, so
     * they are null after a reload.
     */
    public void saveToPreferences(SharedPreferences prefs) {
        prefs.edit()
                .putString(PREFS_KEY_ID, this.dados.id)
                .putString(PREFS_KEY_NOME, this.dados.nome)
                .putString(PREFS_KEY_NASCIMENTO, this.dados.nascimento)
                .putString(PREFS_KEY_EMAIL, this.dados.email)
                .putString(PREFS_KEY_SEXO, this.dados.sexo)
                .putString(PREFS_KEY_MENSAGEM_LISTA, this.dados.mensagemLista)
                .putString(PREFS_KEY_FACEBOOK, this.dados.facebook)
                .putString(PREFS_KEY_MODERADOR, this.dados.moderador)
                .putString(PREFS_KEY_APROVADO, this.dados.aprovado)
                .putString(PREFS_KEY_FOTO, this.dados.foto)
                .commit();
    }

    public static User loadFromPreferences(SharedPreferences prefs) {
        // Only the id key decides whether a stored user exists; any other key that is missing
        // loads as a null field.
        if (prefs.contains(PREFS_KEY_ID)) {
            User user = new User();
            user.dados = new UserDados();
            user.dados.id = prefs.getString(PREFS_KEY_ID, null);
            user.dados.nome = prefs.getString(PREFS_KEY_NOME, null);
            user.dados.nascimento = prefs.getString(PREFS_KEY_NASCIMENTO, null);
            user.dados.email = prefs.getString(PREFS_KEY_EMAIL, null);
            user.dados.sexo = prefs.getString(PREFS_KEY_SEXO, null);
            user.dados.mensagemLista = prefs.getString(PREFS_KEY_MENSAGEM_LISTA, null);
            user.dados.facebook = prefs.getString(PREFS_KEY_FACEBOOK, null);
            user.dados.moderador = prefs.getString(PREFS_KEY_MODERADOR, null);
            user.dados.aprovado = prefs.getString(PREFS_KEY_APROVADO, null);
            user.dados.foto = prefs.getString(PREFS_KEY_FOTO, null);
            return user;
        }
        return null;
    }

    public static class UserDados implements Serializable {
        @Expose @SerializedName("access_token") public String access_token;
        @Expose @SerializedName("id") public String id;
        @Expose @SerializedName("nome") public String nome;
        @Expose @SerializedName("nascimento") public String nascimento;
        @Expose @SerializedName("email") public String email;
        public String senha;
        @Expose @SerializedName("sexo") public String sexo;
        @Expose @SerializedName("mensagemLista") public String mensagemLista;
        @Expose @SerializedName("facebook") public String facebook;
        @Expose @SerializedName("badge") public String badge;
        /**
         * The JSON key fotoPessoa fills this field, and getFoto returns it.
         */
        @Expose @SerializedName("fotoPessoa") public String foto;
        public String moderador;
        public String aprovado;
    }
}
