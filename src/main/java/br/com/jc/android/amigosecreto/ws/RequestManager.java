/*
 * Static entry points for every backend call. Each builds a Retrofit service for WSInterface,
 * creates the call with its arguments and enqueues it. The request then runs off the calling
 * thread, and the parsed reply or the failure reaches the given Callback. The singleton holds no
 * state, and getApiService builds a fresh OkHttp client, lenient Gson and Retrofit on every call.
 */
package br.com.jc.android.amigosecreto.ws;

import br.com.jc.android.amigosecreto.BuildConfig;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestManager {

    /**
     * Created lazily by getInstance; it has no fields, so sharing it carries no state.
     */
    private static RequestManager instance;

    private RequestManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and create separate
     * instances.
     */
    public synchronized static RequestManager getInstance() {
        if (instance == null)
            instance = new RequestManager();
        return instance;
    }

    /**
     * Nothing is cached: each call builds new logging, client, Gson and Retrofit objects. A change
     * to the api.base.url system property therefore takes effect on the next request.
     */
    public WSInterface getApiService() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Log detail comes from BuildConfig.LOG_LEVEL for the build type.
        logging.setLevel(BuildConfig.LOG_LEVEL);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        OkHttpClient client = httpClient.build();

        // Lenient parsing accepts malformed JSON, such as unquoted names, instead of failing the
        // call.
        Gson gson = new GsonBuilder().setLenient().create();

        // The api.base.url system property, when set, overrides the built-in base URL. Retrofit
        // requires the URL to end with a slash, and WSInterface paths resolve relative to it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", BuildConfig.API_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        return retrofit.create(WSInterface.class);
    }

    /**
     * Email and password go as the form fields str_email and str_senha; the reply dados holds the
     * user.
     */
    public static void autenticationWithEmailAndPassword(String email, String senha, Callback<ResponseUser> mCallBack){
        RequestManager.getInstance().getApiService().autenticationWithEmailAndPassword(email, senha).enqueue(mCallBack);
    }

    /**
     * Sends the Facebook token with the device label supplied by the caller, unchanged.
     */
    public static void autenticationWithFacebookToken(String tokenFacebook, String device, Callback<ResponseUser> mCallBack){
        RequestManager.getInstance().getApiService().autenticationWithFacebookToken(tokenFacebook, device).enqueue(mCallBack);
    }

    /**
     * Each map entry becomes a form field of the same name, posted to editar.
     */
    public static void completeDataUser(Map<String, String> data, Callback<ResponseUser> mCallBack){
        RequestManager.getInstance().getApiService().completeDataUser(data).enqueue(mCallBack);
    }

    /**
     * Gson serializes NewUser as a JSON body. Its field names become the JSON keys, and null
     * fields are left out.
     */
    public static void cadastrarUsuario(NewUser mNewUser, Callback<ResponseUser> mCallBack){
        RequestManager.getInstance().getApiService().cadastrarUsuario(mNewUser).enqueue(mCallBack);
    }

    /**
     * Registers the push id under push_token for the user identified by the access token.
     */
    public static void subscribeToPush(String tokenAutenticacao, String idNotificacao, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().subscribeToPush(tokenAutenticacao, idNotificacao).enqueue(mCallBack);
    }

    /**
     * Same editar endpoint as completeDataUser, but sends a JSON body instead of form fields.
     */
    public static void editarUsuario(NewUser data, Callback<ResponseUser> mCallBack){
        RequestManager.getInstance().getApiService().editarUsuario(data).enqueue(mCallBack);
    }

    public static void forgotPassword(String email, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().forgotPassword(email).enqueue(mCallBack);
    }

    /**
     * Unlike the other calls, the token goes in the Authorization header, not an access_token
     * field, and is passed exactly as given.
     */
    public static void postImage(String token, MultipartBody.Part img, RequestBody descriptionBody, Callback<ResponseUser> mCallBack){
        RequestManager.getInstance().getApiService().postImage(token, img, descriptionBody).enqueue(mCallBack);
    }

    /**
     * JSON body from NewGroup; the int price bounds are always sent, as 0 when unset.
     */
    public static void createGroup(NewGroup mNewGroup, Callback<ResponseGroup> mCallBack){
        RequestManager.getInstance().getApiService().createGroup(mNewGroup).enqueue(mCallBack);
    }

    /**
     * The reply carries only message and status, so the edited data is not returned; getInfoGroup
     * fetches it.
     */
    public static void editGroup(NewGroup mNewGroup, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().editGroup(mNewGroup).enqueue(mCallBack);
    }

    /**
     * Group list for the token's user, parsed as Grupos rather than a Response wrapper.
     */
    public static void getGroups(String tokenAutenticacao, Callback<Grupos> mCallBack){
        RequestManager.getInstance().getApiService().getGroups(tokenAutenticacao).enqueue(mCallBack);
    }

    public static void getInfoGroup(String tokenAutenticacao, String idGrupo, Callback<ResponseGroup> mCallBack){
        RequestManager.getInstance().getApiService().getInfoGroup(tokenAutenticacao, idGrupo).enqueue(mCallBack);
    }

    /**
     * The search term is posted as str_info.
     */
    public static void searchGroups(String tokenAutenticacao, String termo, Callback<ResponseSearchGroup> mCallBack){
        RequestManager.getInstance().getApiService().searchGroups(tokenAutenticacao, termo).enqueue(mCallBack);
    }

    public static void loadPeopleGroup(String tokenAutenticacao, String idGrupo, Callback<Convidados> mCallBack){
        RequestManager.getInstance().getApiService().loadPeopleGroup(tokenAutenticacao, idGrupo).enqueue(mCallBack);
    }

    public static void getMeuAmigoSecreto(String tokenAutenticacao, String idGrupo, Callback<ResponseUser> mCallBack){
        RequestManager.getInstance().getApiService().getMeuAmigoSecreto(tokenAutenticacao, idGrupo).enqueue(mCallBack);
    }

    /**
     * idUsuario names the user whose invitation is accepted, sent as id_usuario.
     */
    public static void acceptInviteGroup(String tokenAutenticacao, String idGrupo, String idUsuario, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().acceptInviteGroup(tokenAutenticacao, idGrupo, idUsuario).enqueue(mCallBack);
    }

    /**
     * Posts to grupo/excluirconvidado, not the grupo/excluirconvite path that deleteUser uses;
     * both send id_usuario.
     */
    public static void rejectInviteGroup(String tokenAutenticacao, String idGrupo, String idUsuario, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().rejectInviteGroup(tokenAutenticacao, idGrupo, idUsuario).enqueue(mCallBack);
    }

    public static void deleteGroup(String tokenAutenticacao, String idGrupo, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().deleteGroup(tokenAutenticacao, idGrupo).enqueue(mCallBack);
    }

    public static void sairGrupo(String tokenAutenticacao, String idGrupo, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().sairGrupo(tokenAutenticacao, idGrupo).enqueue(mCallBack);
    }

    /**
     * Posts the raffle to grupo/sortear; the reply has only message and status.
     */
    public static void raffleGroup(String tokenAutenticacao, String idGrupo, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().raffleGroup(tokenAutenticacao, idGrupo).enqueue(mCallBack);
    }

    /**
     * idConvidado is sent as id_user, the only group call that uses that field name.
     */
    public static void addModerator(String tokenAutenticacao, String idGrupo, String idConvidado, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().addModerator(tokenAutenticacao, idGrupo, idConvidado).enqueue(mCallBack);
    }

    /**
     * Only the group id and token are sent; no invitee is named.
     */
    public static void convidarGrupo(String tokenAutenticacao, String idGrupo, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().convidarGrupo(tokenAutenticacao, idGrupo).enqueue(mCallBack);
    }

    /**
     * Posts to grupo/excluirconvite with idConvidado as id_usuario.
     */
    public static void deleteUser(String tokenAutenticacao, String idGrupo, String idConvidado, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().deleteUser(tokenAutenticacao, idGrupo, idConvidado).enqueue(mCallBack);
    }

    public static void loadMessages(String tokenAutenticacao, String idGrupo, Callback<Mensagens> mCallBack){
        RequestManager.getInstance().getApiService().loadMessages(tokenAutenticacao, idGrupo).enqueue(mCallBack);
    }

    /**
     * The message text goes as str_mensagem to grupo/mural/escrever.
     */
    public static void sendMessage(String tokenAutenticacao, String idGrupo, String mMensagem, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().sendMessage(tokenAutenticacao, idGrupo, mMensagem).enqueue(mCallBack);
    }

    public static void loadTopGifts(String tokenAutenticacao, Callback<Presentes> mCallBack){
        RequestManager.getInstance().getApiService().loadTopGifts(tokenAutenticacao).enqueue(mCallBack);
    }

    /**
     * The loja argument is the store id, sent as id_loja.
     */
    public static void loadStoreGifts(String tokenAutenticacao, String loja, Callback<Presentes> mCallBack){
        RequestManager.getInstance().getApiService().loadStoreGifts(tokenAutenticacao, loja).enqueue(mCallBack);
    }

    /**
     * addGift and removeGift both identify the gift by id_presente and answer with message and
     * status only.
     */
    public static void addGift(String tokenAutenticacao, String mIdPresente, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().addGift(tokenAutenticacao, mIdPresente).enqueue(mCallBack);
    }

    public static void removeGift(String tokenAutenticacao, String mIdPresente, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().removeGift(tokenAutenticacao, mIdPresente).enqueue(mCallBack);
    }

    public static void loadMyGifts(String tokenAutenticacao, Callback<Presentes> mCallBack){
        RequestManager.getInstance().getApiService().loadMyGifts(tokenAutenticacao).enqueue(mCallBack);
    }

    public static void updateGiftMessage(String tokenAutenticacao, String mMensagem, Callback<ResponseDefault> mCallBack){
        RequestManager.getInstance().getApiService().updateGiftMessage(tokenAutenticacao, mMensagem).enqueue(mCallBack);
    }

    public static void loadCategoryGifts(String tokenAutenticacao, String mIdCategoria, Callback<Presentes> mCallBack){
        RequestManager.getInstance().getApiService().loadCategoryGifts(tokenAutenticacao, mIdCategoria).enqueue(mCallBack);
    }

    /**
     * mIdUsuario is sent as user_id, unlike the id_usuario field used by the group calls.
     */
    public static void loadUserGifts(String tokenAutenticacao, String mIdUsuario, Callback<Presentes> mCallBack){
        RequestManager.getInstance().getApiService().loadUserGifts(tokenAutenticacao, mIdUsuario).enqueue(mCallBack);
    }

    /**
     * The range bounds are passed as strings in val_inicio and val_fim; no numeric check happens
     * here.
     */
    public static void loadCurrentPriceRangeGifts(String tokenAutenticacao, String mValorInicio, String mValorFim, Callback<Presentes> mCallBack){
        RequestManager.getInstance().getApiService().loadCurrentPriceRangeGifts(tokenAutenticacao, mValorInicio, mValorFim).enqueue(mCallBack);
    }

    public static void loadStores(String tokenAutenticacao, Callback<Lojas> mCallBack){
        RequestManager.getInstance().getApiService().loadStores(tokenAutenticacao).enqueue(mCallBack);
    }

    public static void loadCategories(String tokenAutenticacao, Callback<Categorias> mCallBack){
        RequestManager.getInstance().getApiService().loadCategories(tokenAutenticacao).enqueue(mCallBack);
    }
}
