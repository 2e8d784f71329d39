// Stand-in for the Facebook login SDK (sign-in service, not available here): the login callback.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
