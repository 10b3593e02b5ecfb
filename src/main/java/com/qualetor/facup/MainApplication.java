package com.qualetor.facup;

import android.app.Application;
import android.content.Intent;

import com.androidquery.util.AQUtility;
import com.qualetor.facup.rabbit.ChatService;
import com.qualetor.facup.utils.PrefUtility;

/** The app's Application: hands its context to PrefUtility and AQuery, and starts ChatService. */
public class MainApplication extends Application {
    private static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PrefUtility.init(this);
        AQUtility.setContext(this);
    }

    public static void startChatService() {
        instance.startService(new Intent(instance, ChatService.class));
    }
}
