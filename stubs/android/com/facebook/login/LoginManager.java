// Stand-in for the Facebook login SDK (sign-in service, not available here): signs in the local
// identity of system property facebook.id (read at call time), or cancels when it is not set,
// reporting on the main Looper to the callback registered by then.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static LoginManager sInstance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * callbackManager is ignored; the real SDK delivers the login result through it in
     * onActivityResult, not by posting to the main Looper.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String id = System.getProperty("facebook.id");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(new AccessToken(id)));
            }
        });
    }

    public void logOut() {
        // No session is kept here.
    }
}
