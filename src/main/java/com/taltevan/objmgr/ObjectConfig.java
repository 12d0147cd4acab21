/*
 * Settings persist by reflection over every public instance field, each of them boolean or int.
 * load resets all fields to the initial values of a fresh instance, then copies in only the names
 * the stored JSON holds. save writes all fields under the key that load last set, and clear
 * removes that key. Before any load the key is empty, so save and clear act on the empty key.
 * AtMsgStore is a separate in-memory map from a chat key to its pinned @-message ids.
 */
package com.taltevan.objmgr;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltevan.core.CoService;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The account's client settings (sounds, vibration, invitations, department options ...), as the
 * server and the settings screens set them. Kept per account key in the "object_config"
 * preferences as JSON of the public fields.
 */
public class ObjectConfig {
    public boolean voiceEnabled = true;
    public boolean vibrateEnabled = true;
    public boolean onlyCentral = false;
    public boolean centralDepartSelectOnStart = false;
    public boolean subDepartLive = false;
    public boolean subDepartLife = false;
    public boolean receiveGroupInvite = true;
    public boolean receiveFriendInvite = true;
    public boolean chatSetting = false;
    public boolean chatSound = true;
    public boolean followCharm = false;
    public boolean imageBackup = false;
    public boolean earphoneEnabled = false;
    public int earphoneMode = 0;
    public int schoolDepartment = 0;
    public int callVibrate = 0;
    public int userFlag = 0;
    public int liveMsgOption = 0;
    /** Do-not-disturb: new messages make no sound unless silentSoundAllowed. */
    public boolean silentMode = false;
    public boolean silentSoundAllowed = true;
    /** Notifications show the message text. */
    public boolean showMsgDetail = true;
    /** Incoming calls ring. */
    public boolean ringEnabled = true;
    /** The account is locked by the server (lock state 0x796). */
    public boolean locked = false;
    /** The server's period for scheduled messages (seconds). */
    public int msgPeriod = 0;

    private final CoService service;
    private String key = "";

    public ObjectConfig(CoService service) {
        this.service = service;
    }

    private SharedPreferences prefs() {
        return service.getSharedPreferences("object_config", Context.MODE_PRIVATE);
    }

    /** Reads the settings stored for this account key; the defaults and false when there are none. */
    public boolean load(String key) {
        // A null key becomes the empty key, and later calls to save and clear use it too.
        this.key = key == null ? "" : key;
        String text = prefs().getString(this.key, null);
        // Resetting comes before the missing-text check, so an account with nothing stored gets
        // the defaults and not the values the previous account left in these fields.
        reset();
        if (text == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(text);
            for (Field f : getClass().getFields()) {
                // A name missing from the stored JSON is skipped and keeps its default, so text
                // saved with fewer fields still loads.
                if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName())) {
                    continue;
                }
                if (f.getType() == boolean.class) {
                    f.setBoolean(this, json.getBoolean(f.getName()));
                } else {
                    // Any field that is not boolean is taken as an int. If a value has the wrong
                    // JSON type, a JSONException is thrown partway through, and load returns
                    // false. The fields set before that point keep their stored values, and the
                    // rest keep their defaults.
                    f.setInt(this, json.getInt(f.getName()));
                }
            }
            return true;
        } catch (JSONException | IllegalAccessException e) {
            return false;
        }
    }

    public void save() {
        JSONObject json = new JSONObject();
        try {
            for (Field f : getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    // Reading a field boxes its primitive value, so the JSON holds true or false
                    // and plain numbers, the same forms that load reads back with getBoolean and
                    // getInt.
                    json.put(f.getName(), f.get(this));
                }
            }
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // apply stores the text in memory at once and writes it to disk in the background, so save
        // returns before the write is done.
        prefs().edit().putString(key, json.toString()).apply();
    }

    /** Forgets the stored settings of this account and goes back to the defaults. */
    public void clear() {
        prefs().edit().remove(key).apply();
        reset();
    }

    private void reset() {
        // A new instance gets its defaults from the field initialisers above. Its constructor only
        // keeps the service, so this copy touches no preferences.
        ObjectConfig defaults = new ObjectConfig(service);
        try {
            for (Field f : getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    // Copying every public instance field, int and boolean alike, brings back all
                    // the defaults, including msgPeriod and locked, which the server sets.
                    f.set(this, f.get(defaults));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPeriod(int period) {
        msgPeriod = period;
    }

    /** The @-messages of each chat that were pinned (not persisted). */
    public static class AtMsgStore {
        /**
         * Each chat's set keeps its ids in the order they were first added and drops repeats. For
         * example, adding [3, 5] and then [5, 7] leaves 3, 5, 7.
         */
        private final java.util.HashMap<String, java.util.LinkedHashSet<Integer>> atMsgs = new java.util.HashMap<>();

        public synchronized void addAtMsgs(String hashKey, java.util.List<Integer> msgIds) {
            java.util.LinkedHashSet<Integer> ids = atMsgs.get(hashKey);
            // The first ids for a chat create its set. An empty list still leaves an empty set
            // under that key.
            if (ids == null) {
                ids = new java.util.LinkedHashSet<>();
                atMsgs.put(hashKey, ids);
            }
            ids.addAll(msgIds);
        }
    }

    private final AtMsgStore atMsgStore = new AtMsgStore();

    public AtMsgStore getAtMsgStore(CoService service) {
        return atMsgStore;
    }

    public void setVoiceEnabled(boolean enabled) {
        voiceEnabled = enabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public void setReceiveGroupInvite(boolean receive) {
        receiveGroupInvite = receive;
    }

    public void setReceiveFriendInvite(boolean receive) {
        receiveFriendInvite = receive;
    }

    public void setChatSetting(boolean value) {
        chatSetting = value;
    }

    public void setFollowCharm(boolean value) {
        followCharm = value;
    }

    public void setImageBackup(boolean value) {
        imageBackup = value;
    }

    public void setEarphoneEnabled(boolean value) {
        earphoneEnabled = value;
    }

    public void setEarphoneMode(int mode) {
        earphoneMode = mode;
    }

    public void setSchoolDepartment(int value) {
        schoolDepartment = value;
    }

    public void setCallVibrate(int value) {
        callVibrate = value;
    }

    public void setUserFlag(int value) {
        userFlag = value;
    }

    public void setLiveMsgOption(int value) {
        liveMsgOption = value;
    }
}
