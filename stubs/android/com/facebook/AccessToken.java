// Stand-in for the Facebook login SDK (sign-in service, not available here): the token is the
// local identity's id (system property facebook.id), all the API server replacement knows of it.
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
