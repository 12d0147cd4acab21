/*
 * Maps notification tags to integer ids and persists the whole map as one text value under "data"
 * in "notification_key_ID". The map lives in a static field that is loaded lazily from
 * preferences, and every public method calls ensureLoaded before touching it. Each change rewrites
 * the full map through save, and getId consumes the entry it reads.
 */
package com.taltevan.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.taltevan.misc.IndexedMap;

import java.util.List;

public class NotificationKeyPrefs extends BasePrefs {


    private static NotificationKeyPrefs instance = null;
    /**
     * Null until the first load. After that, the in-memory map is what all methods read, and
     * preferences are only written.
     */
    private static IndexedMap<String, Integer> idMap = null;

    public static IndexedMap<String, Integer> getIdMap(Context context) {
        ensureLoaded(context);
        return NotificationKeyPrefs.idMap;
    }

    public static void putId(Context context, String tag, int id) {
        ensureLoaded(context);
        // Saves only when the tag is new or its id has changed, so repeating the same put does not
        // touch storage.
        if ((!NotificationKeyPrefs.idMap.containsKey(tag))
                || (NotificationKeyPrefs.idMap.get(tag).intValue() != id)) {
            NotificationKeyPrefs.idMap.put(tag, id);
            NotificationKeyPrefs.getInstance(context).save();
        }
    }

    /**
     * Reading removes the mapping and saves, so a second getId for the same tag returns null.
     */
    public static Integer getId(Context context, String tag) {
        ensureLoaded(context);
        Integer result = null;
        if (!NotificationKeyPrefs.idMap.containsKey(tag)) {
            return null;
        } else {
            result = NotificationKeyPrefs.idMap.remove(tag).intValue();
            NotificationKeyPrefs.getInstance(context).save();
        }
        return result;
    }

    public static void removeIds(Context context, List<String> tagList) {
        // A null or empty list returns before anything is loaded or saved.
        if (tagList == null || 0 == tagList.size())
            return;
        ensureLoaded(context);
        for (String tag : tagList) {
            NotificationKeyPrefs.idMap.remove(tag);
        }
        NotificationKeyPrefs.getInstance(context).save();
    }

    public static void clearIds(Context context) {
        ensureLoaded(context);
        NotificationKeyPrefs.idMap.clear();
        NotificationKeyPrefs.getInstance(context).save();
    }

    private static void ensureLoaded(Context context) {
        if (null == NotificationKeyPrefs.idMap) {
            // load assigns idMap as a side effect of fetching the single wrapper.
            NotificationKeyPrefs.getInstance(context).load();
        }
    }

    /**
     * Builds the single preferences wrapper on the first call and returns the same one afterwards.
     */
    private static synchronized NotificationKeyPrefs getInstance(Context context) {
        if (null == NotificationKeyPrefs.instance) {
            NotificationKeyPrefs.instance = new NotificationKeyPrefs(context);
        }
        return NotificationKeyPrefs.instance;
    }

    private NotificationKeyPrefs(Context context) {
        super(context, "notification_key_ID");
    }

    private void save() {
        // An empty map serializes to "", which putString3 still writes because it is not null, so
        // clearIds does overwrite the stored data.
        this.putString3("data", serialize(NotificationKeyPrefs.idMap));
    }

    private void load() {
        NotificationKeyPrefs.idMap = parse(this.getStringOrDefault("data", null));
    }

    // one "key\tvalue" entry per line
    private static String serialize(IndexedMap<String, Integer> map) {
        String data = "";
        if ((null == map) || (0 == map.size()))
            return data;
        StringBuilder dataBuilder = new StringBuilder();
        // The first entry is written without a leading newline, so newlines separate entries
        // rather than ending them; for example {a:1, b:2} gives "a\t1\nb\t2".
        String key = map.keyAt(0);
        Integer value = map.valueAt(0);
        dataBuilder.append(key + "\t" + String.valueOf(value));
        for (int i = 1; i < map.size(); ++i) {
            key = map.keyAt(i);
            value = map.valueAt(i);
            dataBuilder.append("\n" + key + "\t" + String.valueOf(value));
        }
        data = dataBuilder.toString();
        return data;
    }

    private static IndexedMap<String, Integer> parse(String data) {
        IndexedMap<String, Integer> map = new IndexedMap<String, Integer>();
        if (TextUtils.isEmpty(data))
            return map;
        try {
            String[] tmp = data.split("\n");
            for (String str: tmp) {
                String[] strs = str.split("\t");
                // A line that does not split into exactly two fields is skipped, for example one
                // whose tag contains a tab.
                if (strs == null || strs.length != 2) continue;
                // A non-numeric id throws NumberFormatException. It is caught outside the loop, so
                // parsing stops there and only the entries read before it are kept.
                map.put(strs[0], Integer.valueOf(strs[1]));
            }
        } catch (Exception ex) {
            // ignore
        }
        return map;
    }
}
