// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
