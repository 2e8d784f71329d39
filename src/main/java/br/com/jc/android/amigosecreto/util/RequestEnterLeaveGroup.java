/*
 * Sends either the enter request or the leave request for one group and reports the outcome to a
 * GroupCallback. doInBackground reads its four params, stores the callback and calls
 * publishProgress, which leads to onPreLoad before the request goes out. It then runs the call
 * synchronously, and onPostExecute maps the reply to onSucess or onError.
 */
package br.com.jc.android.amigosecreto.util;

import br.com.jc.android.amigosecreto.models.grupo.GroupCallback;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.ws.RequestManager;
import br.com.jc.android.amigosecreto.ws.WSInterface;

import com.crashlytics.android.Crashlytics;

import retrofit2.Call;

/**
 * Asks to enter a group (grupo/convidar) or to leave it (grupo/sair).
 * Params: isEntry (Boolean), idGrupo, accessToken, GroupCallback.
 */
public class RequestEnterLeaveGroup extends AsyncTaskParallel<Object, Void, ResponseDefault> {

    /**
     * Filled from params[3] at the start of doInBackground. It must be set before publishProgress,
     * because both later hooks read it.
     */
    private GroupCallback mCallback;

    @Override
    protected ResponseDefault doInBackground(Object... params) {
        // Params must come in exactly this order. A missing entry or one of the wrong type throws
        // here, before any request is made.
        boolean isEntry = (Boolean) params[0];
        String idGrupo = (String) params[1];
        String accessToken = (String) params[2];
        mCallback = (GroupCallback) params[3];

        publishProgress();

        WSInterface service = RequestManager.getInstance().getApiService();
        Call<ResponseDefault> call = isEntry
                ? service.convidarGrupo(accessToken, idGrupo)
                : service.sairGrupo(accessToken, idGrupo);
        try {
            // Runs on the current thread and waits for the reply. Retrofit's body() is null for a
            // non-success HTTP reply, so that case reaches onPostExecute as null, the same as a
            // thrown failure.
            return call.execute().body();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        mCallback.onPreLoad();
    }

    @Override
    protected void onPostExecute(ResponseDefault response) {
        // Only status 0 counts as success. A null reply gets the fixed message, and any other
        // reply passes its own msn through.
        if (response != null && response.status != null && response.status == 0) {
            mCallback.onSucess();
        } else {
            mCallback.onError(response == null ? "Não foi possível completar a solicitação." : response.msn);
        }
    }
}
