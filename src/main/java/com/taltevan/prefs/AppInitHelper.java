package com.taltevan.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taltevan.core.FileUtils;
import com.taltevan.core.MainApp;
import com.taltevan.misc.ObjectList;
import com.taltevan.objmgr.AccountObject;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Which accounts were set up on this device, kept in the "app_init" preferences: the keys an
 * initialised account is known by (its digit id and uid), the accounts removed from the login
 * history, and whether the history accounts of older versions were imported (import state 1).
 * init(app, fileUtils) must run first (MainApp.onCreate).
 */
public class AppInitHelper {
    private static final String PREFS = "app_init";
    private static final String KEY_INITED = "inited_keys";
    private static final String KEY_CLEARED = "cleared_accounts";
    private static final String KEY_IMPORT = "import_state";

    private static AppInitHelper instance = null;

    private final SharedPreferences prefs;

    private AppInitHelper(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** fileUtils is not kept: importHistoryData is handed it again. */
    public static synchronized void init(MainApp app, FileUtils fileUtils) {
        instance = new AppInitHelper(app);
    }

    public static AppInitHelper getInstance() {
        return instance;
    }

    /** 0 until importHistoryData ran, then 1. */
    public int getImportState() {
        return prefs.getInt(KEY_IMPORT, 0);
    }

    private Set<String> read(String key) {
        return new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
    }

    private void write(String key, Set<String> values) {
        prefs.edit().putStringSet(key, values).apply();
    }

    private void addKeys(String... keys) {
        Set<String> inited = read(KEY_INITED);
        for (String key : keys) {
            if (!TextUtils.isEmpty(key)) {
                inited.add(key);
            }
        }
        write(KEY_INITED, inited);
    }

    /**
     * Marks every account found in the user directories (their U_MISC record) as initialised,
     * then sets the import state to 1.
     */
    public static void importHistoryData(MainApp app, FileUtils fu) {
        String path = fu.getDirectory("USER");
        String[] dirs = path == null ? null : new File(path).list();
        if (dirs != null) {
            for (String dir : dirs) {
                AccountObject account = AccountObject.load(path + dir + File.separator + fu.getName("U_MISC"));
                if (account != null) {
                    instance.addKeys(account.getUid(), account.getDigitId());
                }
            }
        }
        instance.prefs.edit().putInt(KEY_IMPORT, 1).apply();
    }

    /** The keys (uids and digit ids) of the accounts set up on this device. */
    public static ObjectList<String> getInitedKeys() {
        ObjectList<String> keys = new ObjectList<String>();
        keys.addAll(instance.read(KEY_INITED));
        return keys;
    }

    /** The account of digitId was set up: it and the current history user's uid are recorded. */
    public static void initUserCache(MainApp app, String digitId) {
        AccountObject user = app.getHistoryUser();
        String uid = user != null && TextUtils.equals(digitId, user.getDigitId()) ? user.getUid() : null;
        instance.addKeys(digitId, uid);
        if (user != null) {
            Set<String> cleared = instance.read(KEY_CLEARED);
            if (cleared.remove(user.getAccount())) {
                instance.write(KEY_CLEARED, cleared);
            }
        }
    }

    /** The login went through with digitId (the phone verification login). */
    public static void updateDigitId(MainApp app, String digitId) {
        initUserCache(app, digitId);
    }

    /** The account of digitId was removed from this device. */
    public static void clearUserCache(MainApp app, String digitId) {
        Set<String> inited = instance.read(KEY_INITED);
        inited.remove(digitId);
        AccountObject user = app.getHistoryUser();
        if (user != null && TextUtils.equals(digitId, user.getDigitId())) {
            inited.remove(user.getUid());
        }
        instance.write(KEY_INITED, inited);
    }

    /** The account was logged out and dropped from the login history. */
    public static void clearAccount(MainApp app, String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        Set<String> cleared = instance.read(KEY_CLEARED);
        cleared.add(account);
        instance.write(KEY_CLEARED, cleared);
    }

    /** A stored history account may be used: it has a name and was not dropped since. */
    public static boolean isAccountValid(String account) {
        return !TextUtils.isEmpty(account) && !instance.read(KEY_CLEARED).contains(account);
    }
}
