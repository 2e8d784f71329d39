// Stand-in for the Facebook login SDK (sign-in service, not available here): the "me" request
// answers, on the main Looper, the token's id and the system properties facebook.name,
// facebook.email and facebook.gender that are set (read at executeAsync).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * These parameters are never read: executeAsync answers the same fields whatever is set, while
     * the real SDK requests the fields named in them.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getToken());
            for (String field : new String[] {"name", "email", "gender"}) {
                me.putOpt(field, System.getProperty("facebook." + field));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse(me)));
    }
}
