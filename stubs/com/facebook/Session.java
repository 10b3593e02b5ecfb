// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The signed-in session. Opening one signs in at once as the user of stubs/facebook/user.json (the
 * setting facebook.user names another file); publish permission is granted when asked for.
 */
public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = Arrays.asList(permissions);
        }
    }

    private static Session activeSession;
    private static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();
    private String accessToken = "";

    public static Session getActiveSession() {
        return activeSession;
    }

    static void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    static void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens a session for the stand-in user and tells the callbacks, as after a login. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        addCallback(callback);
        activeSession = new Session();
        activeSession.permissions.add("public_profile");
        activeSession.accessToken = UUID.randomUUID().toString();
        activeSession.setState(SessionState.OPENED);
        return activeSession;
    }

    private void setState(final SessionState newState) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        permissions.addAll(request.permissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        permissions.clear();
        accessToken = "";
        if (!state.isClosed()) setState(SessionState.CLOSED);
    }
}
