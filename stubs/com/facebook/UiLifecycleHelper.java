// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Passes the session's state changes to the activity's callback while it lives, and the Facebook
 * app's result for the tracked share dialog to its dialog callback.
 */
public class UiLifecycleHelper {
    private final Session.StatusCallback callback;
    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session.addCallback(callback);
    }

    public void onResume() {
        Session.addCallback(callback);
    }

    public void onPause() {
    }

    public void onDestroy() {
        Session.removeCallback(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
        if (pendingCall == null || pendingCall.getRequestCode() != requestCode) {
            return;
        }
        FacebookDialog.PendingCall call = pendingCall;
        pendingCall = null;
        Bundle result = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        if (resultCode == Activity.RESULT_OK) {
            dialogCallback.onComplete(call, result);
        } else {
            dialogCallback.onError(call, new FacebookException("the share dialog ended with result " + resultCode), result);
        }
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }
}
