/*
 * Declares a callback taking raw message bytes, with the same signature as Do7HDRabbit's handler.
 */
package com.qualetor.facup.rabbit;

public interface ICustomCallback {
    void onDo7ReceiveMessage(byte[] message);
}
