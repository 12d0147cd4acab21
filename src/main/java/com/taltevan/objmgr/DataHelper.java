package com.taltevan.objmgr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.core.CoService;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.HashKeys;
import com.taltevan.protocol.TokenProtocol;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import im.taltevan.R;

/**
 * The service's status bar notifications, by id and tag (a chat key, a file id ...):
 * 10 unread summary, 11 an object, 12 push, 13 new message, 14 file transfer, 20 call.
 * Every notification shown is kept, so it can be looked up, cancelled or shown again; the main and
 * the network thread both show and cancel (a call's end may run on both at once).
 */
public final class DataHelper {
    private static final String CHANNEL = "messages";
    private static final Map<String, Notification> shown = new ConcurrentHashMap<>();
    private static Context appContext;

    private DataHelper() {
    }

    public static void init(CoService service) {
        initialize(service);
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 26) {
            manager(appContext).createNotificationChannel(new NotificationChannel(CHANNEL,
                    appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String key(int id, String tag) {
        return id + "#" + (tag == null ? "" : tag);
    }

    private static void show(Context context, int id, String tag, String title, String text) {
        if (appContext == null) {
            initialize(context);
        }
        Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL)
                : new Notification.Builder(context);
        Notification n = b.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text)
                .setAutoCancel(true).build();
        shown.put(key(id, tag), n);
        manager(context).notify(tag, id, n);
    }

    /** The notification shown under id and tag (any tag when tag is null), or null. */
    public static Notification getNotification(int id, Object tag) {
        if (tag != null) {
            return shown.get(key(id, tag.toString()));
        }
        for (Map.Entry<String, Notification> e : shown.entrySet()) {
            if (e.getKey().startsWith(id + "#")) {
                return e.getValue();
            }
        }
        return null;
    }

    public static void cancelNotification(CoService service, int id, String tag) {
        shown.remove(key(id, tag));
        manager(service).cancel(tag, id);
    }

    /** Cancels every notification of id, whatever its tag. */
    public static void cancelNotifications(CoService service, int id) {
        Iterator<String> it = shown.keySet().iterator();
        while (it.hasNext()) {
            String k = it.next();
            if (k.startsWith(id + "#")) {
                String tag = k.substring(k.indexOf('#') + 1);
                manager(service).cancel(tag.isEmpty() ? null : tag, id);
                it.remove();
            }
        }
    }

    /** Chooses the notifications clearAll removes: those whose tag and id it accepts. */
    public interface Filter {
        boolean accept(String obj, int eventCode);
    }

    /** Removes the notifications the filter accepts, or all of them when it is null. */
    public static void clearAll(CoService service, Filter filter) {
        if (filter == null) {
            shown.clear();
            manager(service).cancelAll();
            return;
        }
        Iterator<String> it = shown.keySet().iterator();
        while (it.hasNext()) {
            String k = it.next();
            int id = Integer.parseInt(k.substring(0, k.indexOf('#')));
            String tag = k.substring(k.indexOf('#') + 1);
            if (filter.accept(tag, id)) {
                manager(service).cancel(tag.isEmpty() ? null : tag, id);
                it.remove();
            }
        }
    }

    /** Shows every kept notification again (after the service restarts). */
    public static void refresh(CoService service) {
        for (Map.Entry<String, Notification> e : shown.entrySet()) {
            String k = e.getKey();
            int id = Integer.parseInt(k.substring(0, k.indexOf('#')));
            String tag = k.substring(k.indexOf('#') + 1);
            manager(service).notify(tag.isEmpty() ? null : tag, id, e.getValue());
        }
    }

    /** A notice of the given kind with data as its text; without data the kind's notices go. */
    public static void dispatch(CoService service, int type, Object data) {
        if (data == null) {
            cancelNotifications(service, type);
            return;
        }
        show(service, type, null, service.getString(R.string.app_name), data.toString());
    }

    /** A message push, "chat key:text", shows under its chat's name; the device token goes on to the server. */
    public static void dispatchPush(CoService service, String msg, String deviceToken) {
        int colon = msg.indexOf(':');
        String key = colon < 0 ? msg : msg.substring(0, colon);
        show(service, 12, null, nameOf(service, key), colon < 0 ? "" : msg.substring(colon + 1));
        if (!TextUtils.isEmpty(deviceToken)) {
            TokenProtocol.sendDeviceToken(service, deviceToken);
        }
    }

    public static void sendEventWithMsg(CoService service, ChatObject chat, ChatMessage msg) {
        show(service, 13, chat.getKey(), chat.getName(), msg.getParsedContent().getSummaryText(service));
    }

    public static void sendEventWithMsgCopy(CoService service, ChatObject chat, ChatMessage msg) {
        sendEventWithMsg(service, chat, msg);
    }

    public static void sendEventWithCount(CoService service, String hashKey, int sessions, int total) {
        show(service, 10, null, service.getString(R.string.app_name),
                service.getString(R.string.notify_unread_count, total, sessions));
    }

    public static void sendEventWithSessions(CoService service, ChatObject first, int sessions, int total) {
        sendEventWithCount(service, first == null ? null : first.getKey(), sessions, total);
    }

    public static void showObjectNotify(CoService service, HashKeys object, int id) {
        show(service, id, object.getKey(), object.getName(), "");
    }

    public static void updateFile(CoService service, ChatMsgBase file, boolean done) {
        show(service, 14, String.valueOf(file.getMsgType()), file.getTitle(),
                service.getString(done ? R.string.notify_file_done : R.string.notify_file_sending));
    }

    public static void notifyCallState(CoService service, int state, Object data) {
        if (state == 3) {
            cancelNotifications(service, 20);
        } else {
            show(service, 20, null, service.getString(R.string.app_name), data == null ? "" : data.toString());
        }
    }

    public static void notifyInvite(CoService service, String name, int state) {
        show(service, 20, null, nameOf(service, name), service.getString(R.string.notify_call_invite));
    }

    public static void notifyCaller(CoService service, String name, int state) {
        show(service, 20, null, nameOf(service, name), service.getString(R.string.notify_call_calling));
    }

    public static void notifyCallee(CoService service, String name, int state) {
        show(service, 20, null, nameOf(service, name), service.getString(R.string.notify_call_incoming));
    }

    /** The name of the user or group a call names by its key; the key when nothing is known of it. */
    private static String nameOf(CoService service, String key) {
        HashKeys object = service.getObjectManager().getBaseObject(key);
        return object == null || TextUtils.isEmpty(object.getName()) ? key : object.getName();
    }

    public static void notifyVoiceCall(CoService service, String name, int state) {
        notifyCallee(service, name, state);
    }

    public static void updateCallInfo(CoService service, String peer, String elapsed, int type) {
        // a conference's timer names the meeting records' key (0/23), no one's: it shows as a voice conference
        show(service, 20, null, type == 1 ? service.getString(R.string.rtv_conference) : nameOf(service, peer), elapsed);
    }
}
