// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

/**
 * Facebook's login button. A tap with no open session signs in (Session.openActiveSession) and
 * hands the UserInfoChangedCallback the user read from stubs/facebook/user.json, or from the file
 * the setting facebook.user names, as Facebook would after a login; a tap with an open session
 * logs out.
 */
public class LoginButton extends Button implements View.OnClickListener {
    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private UserInfoChangedCallback userInfoChangedCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x3b, 0x59, 0x98));
        setTextColor(Color.WHITE);
        setOnClickListener(this);
        showState();
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    private void showState() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
    }

    @Override
    public void onClick(View v) {
        Session session = Session.getActiveSession();
        GraphUser user = null;
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
        } else {
            Session.openActiveSession((Activity) getContext(), true, null);
            user = readUser();
        }
        showState();
        if (userInfoChangedCallback != null) userInfoChangedCallback.onUserInfoFetched(user);
    }

    private static GraphUser readUser() {
        File file = new File(System.getProperty("facebook.user", "stubs/facebook/user.json"));
        try (InputStream in = new FileInputStream(file)) {
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return GraphObject.Factory.create(new JSONObject(text), GraphUser.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the stand-in user " + file, e);
        }
    }
}
