package com.taltevan.bus;

import android.os.Handler;
import android.os.Looper;

import com.taltevan.misc.TaltevanLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app event bus: post(label, args) calls, on the main thread, every method of the registered
 * objects annotated @Subscriber(label = label), with args as its parameters.
 */
public class EventBus {
    private static EventBus instance;

    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final int label, final Object... args) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (final Object target : targets) {
            for (final Method method : target.getClass().getMethods()) {
                Subscriber subscriber = method.getAnnotation(Subscriber.class);
                if (subscriber == null || subscriber.label() != label
                        || method.getParameterTypes().length != args.length) {
                    continue;
                }
                Runnable call = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(target, args);
                        } catch (Exception e) {
                            TaltevanLog.error("EventBus", e);
                        }
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    call.run();
                } else {
                    mainHandler.post(call);
                }
            }
        }
    }
}
