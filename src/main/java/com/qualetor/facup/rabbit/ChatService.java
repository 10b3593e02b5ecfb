/*
 * Owns one ChatRabbitMQConnector and, each time it builds one, shares it with Do7HDRabbit and
 * MainGlobals, so those classes publish and bind through the same connection. Messages come in on
 * the broker client's thread and move to the main thread. There they go first to Do7HDRabbit and
 * then, if the flag set by setNotificationsEnabled allows, replace the single chat notification.
 * Callers reach the running service through getInstance or through the binder.
 */
package com.qualetor.facup.rabbit;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.qualetor.facup.R;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;

/**
 * Carries the live game's messages over the broker. Started, it connects; bound, it hands out
 * itself. Each message received goes to Do7HDRabbit's handler on the main thread, and shows as a
 * notification while notifications are enabled (no game screen in front).
 */
public class ChatService extends Service implements ChatRabbitMQConnector.OnReceiveMessageHandler {
    private static final String TAG = "ChatService";
    private static final String EXCHANGE = "facup.exchange.topic";
    private static final String CHANNEL_ID = "facup_chat";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running.
     */
    private static ChatService instance;

    private final IBinder mBinder = new ChatServiceBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ChatRabbitMQConnector mConnector;
    private boolean mNotificationsEnabled = true;

    public class ChatServiceBinder extends Binder {
        public ChatService getService() {
            return ChatService.this;
        }
    }

    public static ChatService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start reuses a connected connector. Otherwise the old one, if any, is closed along
        // with its thread and a fresh one is built.
        if (mConnector == null || !mConnector.isConnected()) {
            if (mConnector != null) mConnector.dispose(true);
            // The broker's address is the setting facup.broker, this machine by default.
            mConnector = new ChatRabbitMQConnector(System.getProperty("facup.broker", "127.0.0.1"), EXCHANGE, this);
            // Handed out before connect, so those holders queue their binds and publishes behind
            // the connect task.
            Do7HDRabbit.getInstance().set_MessageConsumerDirect(mConnector);
            MainGlobals.getInstance().set_MessageConsumer(mConnector);
            mConnector.connect();
        }
        // Asks the system to recreate the service after it is killed; the restart comes back
        // through here and reconnects.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mConnector != null) mConnector.dispose(true);
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onReceiveMessage(final byte[] message) {
        // Posting to the main looper keeps Do7HDRabbit and the notification code on the UI thread,
        // in delivery order.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Do7HDRabbit.getInstance().Do7RabbitOnReceiveMessage(message);
                if (mNotificationsEnabled) notifyMessage(message);
            }
        });
    }

    private void notifyMessage(byte[] message) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating one that already exists only
        // updates its settings.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id makes each message replace the previous notification rather than add
        // another; the body is decoded with the platform's default charset.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(new String(message))
                .setAutoCancel(true)
                .build());
    }

    public boolean isConnectedToChat() {
        return mConnector != null && mConnector.isConnected();
    }

    public void publish(String exchange, String key, String text) {
        Logger.i(TAG, "publish " + key + " " + text);
        if (mConnector != null) mConnector.publish(exchange, key, text);
    }

    public void addBindingKey(String key) {
        if (mConnector != null) mConnector.addBindingKey(key);
    }

    public void setNotificationsEnabled(boolean enabled) {
        mNotificationsEnabled = enabled;
    }

    /**
     * Removes the one notification that notifyMessage keeps up to date.
     */
    public void clearChatNotifications() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
