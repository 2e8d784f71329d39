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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Static wrappers that each build a service, create one call and enqueue it. Results arrive
 * asynchronously through the given Callback; on Android, Retrofit delivers them on the main
 * thread.
 */
public class RequestManager {

    private static RequestManager instance;

    private RequestManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance. The instance
     * holds no state.
     */
    public synchronized static RequestManager getInstance() {
        if (instance == null)
            instance = new RequestManager();
        return instance;
    }

    /**
     * Builds a fresh OkHttpClient, Gson and Retrofit on every call. Nothing is cached, so every
     * wrapper call gets its own client.
     */
    public WSInterface getApiService() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // The interceptor logs at whatever level BuildConfig.LOG_LEVEL sets. At BODY it prints
        // every form field of each request and reply.
        logging.setLevel(BuildConfig.LOG_LEVEL);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        OkHttpClient client = httpClient.build();

        // Lenient parsing accepts replies that strict JSON would reject, such as unquoted names or
        // single-quoted strings.
        Gson gson = new GsonBuilder().setLenient().create();

        // The base URL must end with a slash or Retrofit throws. The relative paths in WSInterface
        // resolve beneath it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", BuildConfig.API_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        return retrofit.create(WSInterface.class);
    }

    /**
     * Each wrapper passes its arguments straight through without checks. A non-2xx reply still
     * reaches onResponse; onFailure only sees network or conversion errors.
     */
    public static void autenticationWithEmailAndPassword(String email, String senha, Callback<ResponseUser> mCallBack){
        Call<ResponseUser> mResponse = RequestManager.getInstance().getApiService().autenticationWithEmailAndPassword(email, senha);
        mResponse.enqueue(mCallBack);
    }

    /**
     * device is passed through as given; nothing here fills it in.
     */
    public static void autenticationWithFacebookToken(String tokenFacebook, String device, Callback<ResponseUser> mCallBack){
        Call<ResponseUser> mResponse = RequestManager.getInstance().getApiService().autenticationWithFacebookToken(tokenFacebook, device);
        mResponse.enqueue(mCallBack);
    }

    /**
     * Sent form-encoded to editar. Every map key and value must be non-null, or Retrofit throws
     * while building the request.
     */
    public static void completeDataUser(Map<String, String> data, Callback<ResponseUser> mCallBack){
        Call<ResponseUser> mResponse = RequestManager.getInstance().getApiService().completeDataUser(data);
        mResponse.enqueue(mCallBack);
    }

    /**
     * Serialized as a JSON body using NewUser's field names.
     */
    public static void cadastrarUsuario(NewUser mNewUser, Callback<ResponseUser> mCallBack){
        Call<ResponseUser> mResponse = RequestManager.getInstance().getApiService().cadastrarUsuario(mNewUser);
        mResponse.enqueue(mCallBack);
    }

    public static void subscribeToPush(String tokenAutenticacao, String idNotificacao, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().subscribeToPush(tokenAutenticacao, idNotificacao);
        mResponse.enqueue(mCallBack);
    }

    /**
     * Uses the same editar path as completeDataUser, but sends a JSON body instead of form fields.
     */
    public static void editarUsuario(NewUser data, Callback<ResponseUser> mCallBack){
        Call<ResponseUser> mResponse = RequestManager.getInstance().getApiService().editarUsuario(data);
        mResponse.enqueue(mCallBack);
    }

    public static void forgotPassword(String email, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().forgotPassword(email);
        mResponse.enqueue(mCallBack);
    }

    /**
     * The only call that sends the token in the Authorization header instead of an access_token
     * field.
     */
    public static void postImage(String token, MultipartBody.Part img, RequestBody descriptionBody, Callback<ResponseUser> mCallBack){
        Call<ResponseUser> mResponse = RequestManager.getInstance().getApiService().postImage(token, img, descriptionBody);
        mResponse.enqueue(mCallBack);
    }

    /**
     * The reply carries the created group in dados; editGroup's reply carries no group data.
     */
    public static void createGroup(NewGroup mNewGroup, Callback<ResponseGroup> mCallBack){
        Call<ResponseGroup> mResponse = RequestManager.getInstance().getApiService().createGroup(mNewGroup);
        mResponse.enqueue(mCallBack);
    }

    public static void editGroup(NewGroup mNewGroup, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().editGroup(mNewGroup);
        mResponse.enqueue(mCallBack);
    }

    public static void getGroups(String tokenAutenticacao, Callback<Grupos> mCallBack){
        Call<Grupos> mResponse = RequestManager.getInstance().getApiService().getGroups(tokenAutenticacao);
        mResponse.enqueue(mCallBack);
    }

    public static void getInfoGroup(String tokenAutenticacao, String idGrupo, Callback<ResponseGroup> mCallBack){
        Call<ResponseGroup> mResponse = RequestManager.getInstance().getApiService().getInfoGroup(tokenAutenticacao, idGrupo);
        mResponse.enqueue(mCallBack);
    }

    /**
     * termo is sent under the str_info key.
     */
    public static void searchGroups(String tokenAutenticacao, String termo, Callback<ResponseSearchGroup> mCallBack){
        Call<ResponseSearchGroup> mResponse = RequestManager.getInstance().getApiService().searchGroups(tokenAutenticacao, termo);
        mResponse.enqueue(mCallBack);
    }

    public static void loadPeopleGroup(String tokenAutenticacao, String idGrupo, Callback<Convidados> mCallBack){
        Call<Convidados> mResponse = RequestManager.getInstance().getApiService().loadPeopleGroup(tokenAutenticacao, idGrupo);
        mResponse.enqueue(mCallBack);
    }

    public static void getMeuAmigoSecreto(String tokenAutenticacao, String idGrupo, Callback<ResponseUser> mCallBack){
        Call<ResponseUser> mResponse = RequestManager.getInstance().getApiService().getMeuAmigoSecreto(tokenAutenticacao, idGrupo);
        mResponse.enqueue(mCallBack);
    }

    public static void acceptInviteGroup(String tokenAutenticacao, String idGrupo, String idUsuario, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().acceptInviteGroup(tokenAutenticacao, idGrupo, idUsuario);
        mResponse.enqueue(mCallBack);
    }

    /**
     * Sends the same id_usuario key as acceptInviteGroup, but to excluirconvidado. deleteUser uses
     * excluirconvite instead.
     */
    public static void rejectInviteGroup(String tokenAutenticacao, String idGrupo, String idUsuario, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().rejectInviteGroup(tokenAutenticacao, idGrupo, idUsuario);
        mResponse.enqueue(mCallBack);
    }

    public static void deleteGroup(String tokenAutenticacao, String idGrupo, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().deleteGroup(tokenAutenticacao, idGrupo);
        mResponse.enqueue(mCallBack);
    }

    public static void sairGrupo(String tokenAutenticacao, String idGrupo, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().sairGrupo(tokenAutenticacao, idGrupo);
        mResponse.enqueue(mCallBack);
    }

    /**
     * Only forwards the request. The outcome must be read from the status and msn of the
     * ResponseDefault.
     */
    public static void raffleGroup(String tokenAutenticacao, String idGrupo, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().raffleGroup(tokenAutenticacao, idGrupo);
        mResponse.enqueue(mCallBack);
    }

    /**
     * idConvidado is sent as id_user, unlike the id_usuario key used elsewhere.
     */
    public static void addModerator(String tokenAutenticacao, String idGrupo, String idConvidado, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().addModerator(tokenAutenticacao, idGrupo, idConvidado);
        mResponse.enqueue(mCallBack);
    }

    public static void convidarGrupo(String tokenAutenticacao, String idGrupo, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().convidarGrupo(tokenAutenticacao, idGrupo);
        mResponse.enqueue(mCallBack);
    }

    public static void deleteUser(String tokenAutenticacao, String idGrupo, String idConvidado, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().deleteUser(tokenAutenticacao, idGrupo, idConvidado);
        mResponse.enqueue(mCallBack);
    }

    public static void loadMessages(String tokenAutenticacao, String idGrupo, Callback<Mensagens> mCallBack){
        Call<Mensagens> mResponse = RequestManager.getInstance().getApiService().loadMessages(tokenAutenticacao, idGrupo);
        mResponse.enqueue(mCallBack);
    }

    /**
     * The reply holds only status and msn, not the updated wall, so loadMessages must run again to
     * show the new entry.
     */
    public static void sendMessage(String tokenAutenticacao, String idGrupo, String mMensagem, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().sendMessage(tokenAutenticacao, idGrupo, mMensagem);
        mResponse.enqueue(mCallBack);
    }

    public static void loadTopGifts(String tokenAutenticacao, Callback<Presentes> mCallBack){
        Call<Presentes> mResponse = RequestManager.getInstance().getApiService().loadTopGifts(tokenAutenticacao);
        mResponse.enqueue(mCallBack);
    }

    public static void loadStoreGifts(String tokenAutenticacao, String loja, Callback<Presentes> mCallBack){
        Call<Presentes> mResponse = RequestManager.getInstance().getApiService().loadStoreGifts(tokenAutenticacao, loja);
        mResponse.enqueue(mCallBack);
    }

    public static void addGift(String tokenAutenticacao, String mIdPresente, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().addGift(tokenAutenticacao, mIdPresente);
        mResponse.enqueue(mCallBack);
    }

    public static void removeGift(String tokenAutenticacao, String mIdPresente, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().removeGift(tokenAutenticacao, mIdPresente);
        mResponse.enqueue(mCallBack);
    }

    public static void loadMyGifts(String tokenAutenticacao, Callback<Presentes> mCallBack){
        Call<Presentes> mResponse = RequestManager.getInstance().getApiService().loadMyGifts(tokenAutenticacao);
        mResponse.enqueue(mCallBack);
    }

    public static void updateGiftMessage(String tokenAutenticacao, String mMensagem, Callback<ResponseDefault> mCallBack){
        Call<ResponseDefault> mResponse = RequestManager.getInstance().getApiService().updateGiftMessage(tokenAutenticacao, mMensagem);
        mResponse.enqueue(mCallBack);
    }

    public static void loadCategoryGifts(String tokenAutenticacao, String mIdCategoria, Callback<Presentes> mCallBack){
        Call<Presentes> mResponse = RequestManager.getInstance().getApiService().loadCategoryGifts(tokenAutenticacao, mIdCategoria);
        mResponse.enqueue(mCallBack);
    }

    /**
     * mIdUsuario is sent under user_id.
     */
    public static void loadUserGifts(String tokenAutenticacao, String mIdUsuario, Callback<Presentes> mCallBack){
        Call<Presentes> mResponse = RequestManager.getInstance().getApiService().loadUserGifts(tokenAutenticacao, mIdUsuario);
        mResponse.enqueue(mCallBack);
    }

    /**
     * Both bounds are sent as strings, with no check on order or number before sending.
     */
    public static void loadCurrentPriceRangeGifts(String tokenAutenticacao, String mValorInicio, String mValorFim, Callback<Presentes> mCallBack){
        Call<Presentes> mResponse = RequestManager.getInstance().getApiService().loadCurrentPriceRangeGifts(tokenAutenticacao, mValorInicio, mValorFim);
        mResponse.enqueue(mCallBack);
    }

    public static void loadStores(String tokenAutenticacao, Callback<Lojas> mCallBack){
        Call<Lojas> mResponse = RequestManager.getInstance().getApiService().loadStores(tokenAutenticacao);
        mResponse.enqueue(mCallBack);
    }

    public static void loadCategories(String tokenAutenticacao, Callback<Categorias> mCallBack){
        Call<Categorias> mResponse = RequestManager.getInstance().getApiService().loadCategories(tokenAutenticacao);
        mResponse.enqueue(mCallBack);
    }
}
