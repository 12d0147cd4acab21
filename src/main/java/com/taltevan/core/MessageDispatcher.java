package com.taltevan.core;

import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.BaseMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * UI <-> service messaging, decided here once. UI and CoService run in one process and talk
 * through android.os.Messenger, as if remote:
 * - A process message (PM) travels as an android.os.Message with what = the PM command
 *   (BaseMessage.getCMD()) and data = the PM's Bundle (getBundle()); receivers decode it with
 *   XxxPM.fromBundle(msg.getData()).
 * - UI -> service: the client starts CoService (startService, so that it outlives the screens
 *   and runs onStartCommand) and binds it (explicit Intent, BIND_AUTO_CREATE); onBind hands out
 *   getBinder(). The client wraps it in a Messenger and sends
 *   each PM as above with replyTo = its own Messenger (a Handler on the main looper). Code with no
 *   activity sends through MainApp.getMessageRouter().send(pm). The service runs the handlers
 *   registered for the command (addHandler; several per command run in order) on the main thread.
 * - Bind handshake (PM 50001): right after connecting, the client sends
 *   ActivityMessage.create(0, Process.myPid(), code, activityClassName) with replyTo set, where
 *   code is an int unique per client (the activity's hashCode). CoService then calls
 *   bindClient(code, replyTo), answers ActivityMessage sub 0 and a sync (sub 2), and flushes its
 *   queued PMs. Before unbinding, the client sends the same message with sub-command 1.
 * - Service -> UI: send(pm, force) posts one Message per bound client (what = command, data = a
 *   copy of the Bundle). The client calls every handler it registered for msg.what, then
 *   CloseNotifyMessage (PM 50004) closes the client whose code it names. PM 12 (StateMessage)
 *   carries the process state (0 idle, 1 logging in, 2 logged in and loading, 3 online); the
 *   client keeps it in MainApp.getNetworkStatus().setStatus(..) before its own handlers run.
 * - force: with no client bound, a forced PM waits in CoService's deferred list and goes out at
 *   the next bind; an unforced one is dropped (clients ask for the current state when they bind).
 * - Handlers: every handler is a MessageHandlers.MessageHandler (MessageHub.MessageHandler and
 *   MessageDispatcher.Handler extend it); register methods on both sides take that type.
 */
public class MessageDispatcher {

    /** Service-side handler, the same type as MessageHub.MessageHandler. */
    public abstract static class Handler extends MessageHub.MessageHandler {
    }

    private final CoService service;
    private final SparseArray<List<MessageHandlers.MessageHandler>> handlers = new SparseArray<>();
    private final Map<Integer, Messenger> clients = new LinkedHashMap<>();
    private final Messenger messenger;

    public MessageDispatcher(CoService service) {
        this.service = service;
        this.messenger = new Messenger(new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatch(msg);
            }
        });
    }

    public IBinder getBinder() {
        return messenger.getBinder();
    }

    public synchronized void addHandler(int cmd, MessageHandlers.MessageHandler handler) {
        List<MessageHandlers.MessageHandler> list = handlers.get(cmd);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(cmd, list);
        }
        list.add(handler);
    }

    private void dispatch(Message msg) {
        List<MessageHandlers.MessageHandler> list;
        synchronized (this) {
            List<MessageHandlers.MessageHandler> found = handlers.get(msg.what);
            list = found == null ? null : new ArrayList<>(found);
        }
        if (list == null) {
            TaltevanLog.warn("MessageDispatcher: no handler for " + BaseMessage.getCMDString(msg.what));
            return;
        }
        for (MessageHandlers.MessageHandler handler : list) {
            handler.handleMessage(msg);
        }
    }

    public synchronized void bindClient(int code, Messenger replyTo) {
        if (replyTo != null) {
            clients.put(code, replyTo);
        }
    }

    public synchronized void unbindClient(int code) {
        clients.remove(code);
    }

    public synchronized Iterable<Integer> getClientIds() {
        return new ArrayList<>(clients.keySet());
    }

    public synchronized int getClientCount() {
        return clients.size();
    }

    public void send(BaseMessage pm, boolean force) {
        List<Map.Entry<Integer, Messenger>> targets;
        synchronized (this) {
            targets = new ArrayList<>(clients.entrySet());
        }
        if (targets.isEmpty()) {
            if (force) {
                service.addDeferredPM(pm);
            }
            return;
        }
        for (Map.Entry<Integer, Messenger> client : targets) {
            Message msg = Message.obtain(null, pm.getCMD());
            msg.setData(new android.os.Bundle(pm.getBundle()));
            try {
                client.getValue().send(msg);
            } catch (RemoteException e) {
                TaltevanLog.error("MessageDispatcher: client " + client.getKey() + " is gone");
                unbindClient(client.getKey());
            }
        }
    }
}
