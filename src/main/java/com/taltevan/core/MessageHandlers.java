package com.taltevan.core;

import android.os.Message;

/**
 * Holder of the one handler type for process messages, on both sides (see MessageDispatcher).
 */
public class MessageHandlers {

    /**
     * Handles one process message; msg.what is the PM command and msg.getData() its Bundle.
     * Callers override one of handleMessage, handle or onMessage; the dispatchers call
     * handleMessage, which reaches the others.
     */
    public abstract static class MessageHandler {
        public void handleMessage(Message msg) {
            handle(msg);
        }

        public void handle(Message msg) {
            onMessage(msg);
        }

        public void onMessage(Message msg) {
        }
    }
}
