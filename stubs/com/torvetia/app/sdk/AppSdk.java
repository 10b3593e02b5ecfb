// Stand-in for the com.torvetia.app.sdk audience measurement SDK (not served here): a plain replacement
// that logs each call under the tag "AppSdk" and reports to no measurement server.
package com.torvetia.app.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AppSdk {
    private static final String TAG = "AppSdk";
    private final JSONObject config;
    private final String id = UUID.randomUUID().toString();

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        this.config = config;
        Log.i(TAG, "init " + config);
    }

    public AppSdk(Context context, String config, IAppNotifier notifier) {
        this(context, parse(config), notifier);
    }

    private static JSONObject parse(String config) {
        try {
            return new JSONObject(config);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getMeterVersion() {
        return "aa.5.1.0.0";
    }

    /** Valid with a config that names an appid. */
    public boolean isValid() {
        return config != null && config.has("appid");
    }

    public String getNielsenId() {
        return id;
    }

    public String getDeviceId() {
        return "";
    }

    public String userOptOutURLString() {
        return "";
    }

    public void userOptOut(String value) {
        Log.i(TAG, "userOptOut " + value);
    }

    public void appDisableApi(boolean disable) {
        Log.i(TAG, "appDisableApi " + disable);
    }

    public void play(String channel) {
        Log.i(TAG, "play " + channel);
    }

    public void loadMetadata(String metadata) {
        Log.i(TAG, "loadMetadata " + metadata);
    }

    public void setPlayheadPosition(long position) {
        Log.i(TAG, "setPlayheadPosition " + position);
    }

    public void sendID3(String tag) {
        Log.i(TAG, "sendID3 " + tag);
    }

    public void stop() {
        Log.i(TAG, "stop");
    }

    public void end() {
        Log.i(TAG, "end");
    }
}
