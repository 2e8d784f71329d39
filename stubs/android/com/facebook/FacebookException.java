// Stand-in for the Facebook login SDK (sign-in service, not available here): its exception.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
