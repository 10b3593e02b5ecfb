/*
 * Keeps one process-wide relay that receives raw message bytes, logs them decoded as UTF-8, and
 * passes the same array to a single registered handler. It also stores a ChatRabbitMQConnector
 * reference through plain accessors, which the relay path does not use. A message that arrives
 * before a handler is set is logged and then dropped.
 */
package com.qualetor.facup.rabbit;

import com.qualetor.facup.utils.Logger;

import java.io.UnsupportedEncodingException;

public class Do7HDRabbit {
	private static final String TAG = "ChatRabbitMQConnector_Rabbit";
	private byte[] mMessage;
	private static Do7HDRabbit instance;

	private Do7HDRabbit() {
	}

	private ChatRabbitMQConnector MessageConsumerDirect;

	public ChatRabbitMQConnector get_MessageConsumerDirect() {
		return MessageConsumerDirect;
	}

	public void set_MessageConsumerDirect(ChatRabbitMQConnector _direct) {
		MessageConsumerDirect = _direct;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized Do7HDRabbit getInstance() {
		if (instance == null) {
			instance = new Do7HDRabbit();
		}
		return instance;
	}

	// --- Do7ReceiveMessage
	public interface OnDo7ReceiveMessageHandler {
		void onDo7ReceiveMessage(byte[] message);
	}

	private OnDo7ReceiveMessageHandler mOnDo7ReceiveMessageHandler = null;

	public void setOnDo7ReceiveMessageHandler(
			final OnDo7ReceiveMessageHandler handler) {
		this.mOnDo7ReceiveMessageHandler = handler;
	}

	public void Do7RabbitOnReceiveMessage(byte[] message) {
		// Each call overwrites the previous message, so only the latest is kept.
		this.mMessage = message;
		try {
			String _message = new String(mMessage, "UTF-8");
			Logger.i(TAG, "### mMessage=" + _message);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (mOnDo7ReceiveMessageHandler != null)
			mOnDo7ReceiveMessageHandler.onDo7ReceiveMessage(this.mMessage);

	}
}
