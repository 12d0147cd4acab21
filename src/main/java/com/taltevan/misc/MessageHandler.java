package com.taltevan.misc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Hands messages from any thread to callbacks on the main thread: a message with what = n goes to
 * the n-th callback added.
 */
public class MessageHandler extends Handler {
    private final ArrayList<MessageCallback> callbacks = new ArrayList<>();

    public MessageHandler() {
        super(Looper.getMainLooper());
    }

    public synchronized void addCallback(MessageCallback callback) {
        callbacks.add(callback);
    }

    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        sendMessage(obtainMessage(what, arg1, arg2, obj));
    }

    @Override
    public void handleMessage(Message msg) {
        MessageCallback callback;
        synchronized (this) {
            callback = msg.what >= 0 && msg.what < callbacks.size() ? callbacks.get(msg.what) : null;
        }
        if (callback != null) {
            callback.handleMessage(msg.arg1, msg.arg2, msg.obj);
        }
    }
}
