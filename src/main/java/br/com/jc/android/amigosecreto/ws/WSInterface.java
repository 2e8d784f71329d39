/*
 * Declares the backend HTTP API for Retrofit. Each method maps to one POST path relative to the
 * base URL and returns an unstarted Call whose reply Gson parses into the given type. Most calls
 * are form-encoded and carry the token in an access_token field. Sign-in, registration and
 * password reset send no token, and the NewUser, NewGroup and map calls carry whatever those
 * objects hold. The photo upload uses an Authorization header.
 */
package br.com.jc.android.amigosecreto.ws;

import br.com.jc.android.amigosecreto.models.Categorias;
import br.com.jc.android.amigosecreto.models.Convidados;
import br.com.jc.android.amigosecreto.models.Grupos;
import br.com.jc.android.amigosecreto.models.Lojas;
import br.com.jc.android.amigosecreto.models.Mensagens;
import br.com.jc.android.amigosecreto.models.Presentes;
import br.com.jc.android.amigosecreto.models.grupo.NewGroup;
import br.com.jc.android.amigosecreto.models.user.NewUser;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.models.ws.ResponseGroup;
import br.com.jc.android.amigosecreto.models.ws.ResponseSearchGroup;
import br.com.jc.android.amigosecreto.models.ws.ResponseUser;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Every method is a POST; no GET endpoints are declared.
 */
public interface WSInterface {

    /**
     * U s u a r i o   S E R V E R
     */

    @FormUrlEncoded
    @POST("internauta/authenticate")
    Call<ResponseUser> autenticationWithEmailAndPassword(@Field("str_email") String email,
                                                         @Field("str_senha") String senha);

    /**
     * device is sent as given; RequestManager passes the caller's value through unchanged.
     */
    @FormUrlEncoded
    @POST("internauta/facebook")
    Call<ResponseUser> autenticationWithFacebookToken(@Field("token_facebook") String tokenFacebook,
                                                      @Field("device") String device);

    /**
     * FieldMap turns each entry into a form field; Retrofit rejects a null key or value with an
     * exception.
     */
    @FormUrlEncoded
    @POST("editar")
    Call<ResponseUser> completeDataUser(@FieldMap Map<String, String> data);

    @POST("internauta")
    Call<ResponseUser> cadastrarUsuario(@Body NewUser data);

    /**
     * push_token holds the push service id; the reply carries no user data.
     */
    @FormUrlEncoded
    @POST("push")
    Call<ResponseDefault> subscribeToPush(@Field("access_token") String tokenAutenticacao,
                                          @Field("push_token") String idNotificacao);

    /**
     * Shares the editar path with completeDataUser but sends JSON, so the server receives a
     * different content type on the same path.
     */
    @POST("editar")
    Call<ResponseUser> editarUsuario(@Body NewUser data);

    /**
     * Needs only the email; no token is sent.
     */
    @FormUrlEncoded
    @POST("esquecisenha")
    Call<ResponseDefault> forgotPassword(@Field("str_email") String email);

    /**
     * img must be a complete Part built with its own name and filename, while descriptionBody is
     * sent under the part name photo.
     */
    @Multipart
    @POST("internauta/photo")
    Call<ResponseUser> postImage(@Header("Authorization") String token,
                                 @Part MultipartBody.Part img,
                                 @Part("photo") RequestBody descriptionBody);

    /**
     * G R U P O   S E R V E R
     */

    @POST("grupo/cadastrar")
    Call<ResponseGroup> createGroup(@Body NewGroup data);

    /**
     * Same body type as createGroup, but the reply is only message and status.
     */
    @POST("grupo/editar")
    Call<ResponseDefault> editGroup(@Body NewGroup data);

    /**
     * Returns the raw Grupos model instead of a Response wrapper.
     */
    @FormUrlEncoded
    @POST("grupos")
    Call<Grupos> getGroups(@Field("access_token") String tokenAutenticacao);

    /**
     * id_grupo selects the group; the reply dados is a single group.
     */
    @FormUrlEncoded
    @POST("grupo")
    Call<ResponseGroup> getInfoGroup(@Field("access_token") String tokenAutenticacao,
                                     @Field("id_grupo") String idGrupo);

    /**
     * busca is sent as str_info.
     */
    @FormUrlEncoded
    @POST("grupo/pesquisar")
    Call<ResponseSearchGroup> searchGroups(@Field("access_token") String tokenAutenticacao,
                                           @Field("str_info") String busca);

    /**
     * Guest list for id_grupo, parsed as Convidados.
     */
    @FormUrlEncoded
    @POST("grupo/convidados")
    Call<Convidados> loadPeopleGroup(@Field("access_token") String tokenAutenticacao,
                                     @Field("id_grupo") String idGrupo);

    /**
     * Returns the result as user data for the given group.
     */
    @FormUrlEncoded
    @POST("meuamigosecreto")
    Call<ResponseUser> getMeuAmigoSecreto(@Field("access_token") String tokenAutenticacao,
                                          @Field("id_grupo") String idGrupo);

    /**
     * Accept and reject both send the token, id_grupo and id_usuario; only the path differs.
     */
    @FormUrlEncoded
    @POST("grupo/aceitar")
    Call<ResponseDefault> acceptInviteGroup(@Field("access_token") String tokenAutenticacao,
                                            @Field("id_grupo") String idGrupo,
                                            @Field("id_usuario") String idUsuario);

    /**
     * The path is excluirconvidado, distinct from the excluirconvite path used by deleteUser.
     */
    @FormUrlEncoded
    @POST("grupo/excluirconvidado")
    Call<ResponseDefault> rejectInviteGroup(@Field("access_token") String tokenAutenticacao,
                                            @Field("id_grupo") String idGrupo,
                                            @Field("id_usuario") String idUsuario);

    /**
     * deleteGroup and sairGrupo send the same two fields to different paths.
     */
    @FormUrlEncoded
    @POST("grupo/excluir")
    Call<ResponseDefault> deleteGroup(@Field("access_token") String tokenAutenticacao,
                                      @Field("id_grupo") String idGrupo);

    @FormUrlEncoded
    @POST("grupo/sair")
    Call<ResponseDefault> sairGrupo(@Field("access_token") String tokenAutenticacao,
                                    @Field("id_grupo") String idGrupo);

    /**
     * Raffle request; the outcome is only message and status.
     */
    @FormUrlEncoded
    @POST("grupo/sortear")
    Call<ResponseDefault> raffleGroup(@Field("access_token") String tokenAutenticacao,
                                      @Field("id_grupo") String idGrupo);

    /**
     * The target user goes in id_user here, not id_usuario.
     */
    @FormUrlEncoded
    @POST("grupo/addmoderador")
    Call<ResponseDefault> addModerator(@Field("access_token") String tokenAutenticacao,
                                       @Field("id_grupo") String idGrupo,
                                       @Field("id_user") String idConvidado);

    /**
     * Sends no invitee field, only the token and the group.
     */
    @FormUrlEncoded
    @POST("grupo/convidar")
    Call<ResponseDefault> convidarGrupo(@Field("access_token") String tokenAutenticacao,
                                        @Field("id_grupo") String idGrupo);

    /**
     * Same three fields as rejectInviteGroup, but sent to excluirconvite.
     */
    @FormUrlEncoded
    @POST("grupo/excluirconvite")
    Call<ResponseDefault> deleteUser(@Field("access_token") String tokenAutenticacao,
                                     @Field("id_grupo") String idGrupo,
                                     @Field("id_usuario") String idConvidado);

    /**
     * Group messages from grupo/mural, parsed as Mensagens.
     */
    @FormUrlEncoded
    @POST("grupo/mural")
    Call<Mensagens> loadMessages(@Field("access_token") String tokenAutenticacao,
                                 @Field("id_grupo") String idGrupo);

    /**
     * str_mensagem carries the text; updateGiftMessage uses the same field name.
     */
    @FormUrlEncoded
    @POST("grupo/mural/escrever")
    Call<ResponseDefault> sendMessage(@Field("access_token") String tokenAutenticacao,
                                      @Field("id_grupo") String idGrupo,
                                      @Field("str_mensagem") String mensagem);

    /**
     * P R E S E N T E S   S E R V E R
     */

    @FormUrlEncoded
    @POST("produtos/top50")
    Call<Presentes> loadTopGifts(@Field("access_token") String tokenAutenticacao);

    /**
     * The store id goes in id_loja.
     */
    @FormUrlEncoded
    @POST("produtos/loja")
    Call<Presentes> loadStoreGifts(@Field("access_token") String tokenAutenticacao,
                                   @Field("id_loja") String loja);

    /**
     * addGift and removeGift differ only in path; both take id_presente.
     */
    @FormUrlEncoded
    @POST("minhalista/add")
    Call<ResponseDefault> addGift(@Field("access_token") String tokenAutenticacao,
                                  @Field("id_presente") String idPresente);

    @FormUrlEncoded
    @POST("minhalista/rem")
    Call<ResponseDefault> removeGift(@Field("access_token") String tokenAutenticacao,
                                     @Field("id_presente") String idPresente);

    /**
     * The current user's list, identified only by the token.
     */
    @FormUrlEncoded
    @POST("minhalista")
    Call<Presentes> loadMyGifts(@Field("access_token") String tokenAutenticacao);

    /**
     * Sets the list's extras text through str_mensagem.
     */
    @FormUrlEncoded
    @POST("minhalista/extras")
    Call<ResponseDefault> updateGiftMessage(@Field("access_token") String tokenAutenticacao,
                                            @Field("str_mensagem") String mensagem);

    /**
     * The category id goes in id_categoria.
     */
    @FormUrlEncoded
    @POST("produtos/categoria")
    Call<Presentes> loadCategoryGifts(@Field("access_token") String tokenAutenticacao,
                                      @Field("id_categoria") String idCategoria);

    /**
     * Another user's list; the id is sent as user_id.
     */
    @FormUrlEncoded
    @POST("listapresente")
    Call<Presentes> loadUserGifts(@Field("access_token") String tokenAutenticacao,
                                  @Field("user_id") String idUsuario);

    /**
     * Both bounds are strings, so their formatting is left to the caller and the server.
     */
    @FormUrlEncoded
    @POST("produtos/preco")
    Call<Presentes> loadCurrentPriceRangeGifts(@Field("access_token") String tokenAutenticacao,
                                               @Field("val_inicio") String valorInicio,
                                               @Field("val_fim") String valorFim);

    /**
     * L O J A   S E R V E R
     */
    @FormUrlEncoded
    @POST("produtos/lojas")
    Call<Lojas> loadStores(@Field("access_token") String tokenAutenticacao);

    /**
     * C A T E G O R I A  S E R V E R
     */

    @FormUrlEncoded
    @POST("produtos/categorias")
    Call<Categorias> loadCategories(@Field("access_token") String tokenAutenticacao);
}
