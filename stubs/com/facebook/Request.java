// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * A Graph API request. A photo upload with an open session that holds publish_actions gets a new
 * post id; without that permission it fails as Facebook would.
 */
public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final Callback callback;

    private Request(Session session, Callback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response response;
                if (session != null && session.isOpened() && session.getPermissions().contains("publish_actions")) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", UUID.randomUUID().toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    response = new Response(GraphObject.Factory.create(json, GraphObject.class), null);
                } else {
                    response = new Response(null, new FacebookRequestError("(#200) Requires extended permission: publish_actions"));
                }
                if (callback != null) callback.onCompleted(response);
            }
        });
    }
}
