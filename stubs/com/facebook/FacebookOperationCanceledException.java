// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
