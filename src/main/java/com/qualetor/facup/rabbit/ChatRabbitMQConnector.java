/*
 * Wraps one RabbitMQ client connection and channel behind a single-thread executor. connect,
 * addBindingKey, publish and dispose each queue a task, so they run one after another in call
 * order, and only that thread changes the connection, channel, queue name and key set. Deliveries
 * arrive on the client's consumer thread and go straight to the handler given at construction.
 * Keys added while disconnected are remembered and bound on the next connect.
 */
package com.qualetor.facup.rabbit;

import com.qualetor.facup.utils.Logger;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's connection to the broker: a topic exchange, one queue of the app's own bound to the
 * routing keys it is given, and publishing. Broker work runs in order on one background thread.
 */
public class ChatRabbitMQConnector {
    private static final String TAG = "ChatRabbitMQConnector";

    public interface OnReceiveMessageHandler {
        void onReceiveMessage(byte[] message);
    }

    private final String mServer;
    private final String mExchange;
    private final OnReceiveMessageHandler mHandler;
    /**
     * Insertion-ordered and free of duplicates, so adding a key twice binds it once; keys stay
     * here across reconnects so that connect can bind them again.
     */
    private final Set<String> mBindingKeys = new LinkedHashSet<String>();
    /**
     * The one worker thread that orders all broker work: a publish queued after connect runs only
     * once connect has finished or failed.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Connection mConnection;
    private Channel mChannel;
    private String mQueue;

    public ChatRabbitMQConnector(String server, String exchange, OnReceiveMessageHandler handler) {
        mServer = server;
        mExchange = exchange;
        mHandler = handler;
    }

    /** Connects in the background; the keys added before are bound once the queue exists. */
    public void connect() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ConnectionFactory factory = new ConnectionFactory();
                    factory.setHost(mServer);
                    // Lets the client reopen the connection and channel by itself after a network
                    // drop.
                    factory.setAutomaticRecoveryEnabled(true);
                    mConnection = factory.newConnection();
                    mChannel = mConnection.createChannel();
                    mChannel.exchangeDeclare(mExchange, "topic", true);
                    // A server-named, exclusive, auto-deleted queue, so each connection gets a
                    // fresh queue whose bindings must be redone, hence the loop.
                    mQueue = mChannel.queueDeclare().getQueue();
                    for (String key : mBindingKeys) {
                        mChannel.queueBind(mQueue, mExchange, key);
                    }
                    // Auto-acknowledge is on, so each message counts as handled the moment it is
                    // delivered.
                    mChannel.basicConsume(mQueue, true, new DefaultConsumer(mChannel) {
                        @Override
                        public void handleDelivery(String tag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                            mHandler.onReceiveMessage(body);
                        }
                    });
                    Logger.i(TAG, "connected to " + mServer);
                } catch (Exception e) {
                    Logger.e(TAG, "connect " + e);
                }
            }
        });
    }

    public boolean isConnected() {
        return mChannel != null && mChannel.isOpen();
    }

    public void addBindingKey(final String key) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Binds at once only if the key is new and the channel is open; otherwise the
                    // set keeps it for the next connect.
                    if (mBindingKeys.add(key) && isConnected()) mChannel.queueBind(mQueue, mExchange, key);
                } catch (IOException e) {
                    Logger.e(TAG, "addBindingKey " + e);
                }
            }
        });
    }

    public void publish(final String exchange, final String key, final String text) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // While not connected, the text is dropped rather than queued.
                    if (isConnected()) mChannel.basicPublish(exchange, key, null, text.getBytes("UTF-8"));
                } catch (IOException e) {
                    Logger.e(TAG, "publish " + e);
                }
            }
        });
    }

    /** Closes the connection; with shutdown, also ends the background thread. */
    public void dispose(final boolean shutdown) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnection != null) mConnection.close();
                } catch (Exception e) {
                    Logger.e(TAG, "dispose " + e);
                }
                // Clears the channel so that isConnected turns false even if close failed.
                mChannel = null;
            }
        });
        // shutdown still lets the close task queued above run, but tasks submitted later are
        // rejected, so a shut-down connector cannot be reused.
        if (shutdown) mExecutor.shutdown();
    }
}
